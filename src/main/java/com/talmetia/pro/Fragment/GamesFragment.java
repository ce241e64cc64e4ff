/*
 * Shows the games home screen. Three buttons open AllGamesFragment filtered by the category
 * strings "single", "two" and "multi", a fourth opens the offline games activity, and a vertical
 * list shows categories that each carry their own games. onCreateView wires the buttons, builds
 * the list with CategoryAdapter, then calls showLoading and fetchCategories. fetchCategories
 * checks connectivity and queues one Volley GET. processResponse turns the JSON into GameCategory
 * objects or shows the error layout, whose retry button starts the cycle again. There is no
 * paging, and each successful fetch replaces the whole list.
 */
package com.talmetia.pro.Fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.talmetia.pro.Offline.OfflineGamesActivity;
import com.talmetia.pro.R;
import com.talmetia.pro.RecyFrag.CategoryAdapter;
import com.talmetia.pro.RecyFrag.Game;
import com.talmetia.pro.RecyFrag.GameCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamesFragment extends Fragment {
    private RecyclerView categoryRecyclerView;
    private List<GameCategory> categoryList;
    private CategoryAdapter categoryAdapter;
    private RequestQueue requestQueue;
    private ShimmerFrameLayout shimmerLayout;
    private LinearLayout loadingLayout, errorLayout;
    private TextView errorMessage;
    private Button retryButton, offlineGamesButton;
    private String TAG = "GamesFragment_log";
    /**
     * Sent as the lang query parameter. Nothing in this class changes it.
     */
    private String currentLang = "fa"; // تنظیم زبان به صورت پیش‌فرض

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_games, container, false);

        Button singlePlayerButton = view.findViewById(R.id.singlePlayerButton);
        Button twoPlayerButton = view.findViewById(R.id.twoPlayerButton);
        Button multiPlayerButton = view.findViewById(R.id.multiPlayerButton);

        // Each button replaces this fragment in fragment_container and adds the change to the back
        // stack. That destroys this view, so onDestroyView stops its queue. Going back builds a
        // new view and fetches the categories again.
        singlePlayerButton.setOnClickListener(v -> {
            // An empty subcategory means AllGamesFragment adds no subcategory filter.
            AllGamesFragment fragment = AllGamesFragment.newInstance("single", "");
            getParentFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .addToBackStack(null)
                    .commit();
        });

        twoPlayerButton.setOnClickListener(v -> {
            AllGamesFragment fragment = AllGamesFragment.newInstance("two", "");
            getParentFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .addToBackStack(null)
                    .commit();
        });

        multiPlayerButton.setOnClickListener(v -> {
            AllGamesFragment fragment = AllGamesFragment.newInstance("multi", "");
            getParentFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .addToBackStack(null)
                    .commit();
        });

        categoryRecyclerView = view.findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        categoryList = new ArrayList<>();
        // The adapter gets the same parent fragment manager and container id that the buttons
        // above use.
        categoryAdapter = new CategoryAdapter(getContext(), categoryList, getParentFragmentManager(), R.id.fragment_container);
        categoryRecyclerView.setAdapter(categoryAdapter);

        shimmerLayout = view.findViewById(R.id.shimmerLayout);
        loadingLayout = view.findViewById(R.id.loadingLayout);
        errorLayout = view.findViewById(R.id.errorLayout);
        errorMessage = view.findViewById(R.id.errorMessage);
        retryButton = view.findViewById(R.id.retryButton);
        offlineGamesButton = view.findViewById(R.id.offlineGamesButton);

        // Opens the offline screen with no connectivity check, so it works while the error layout
        // is showing.
        offlineGamesButton.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), OfflineGamesActivity.class);
            startActivity(intent);
        });
        // A refused or unreadable answer shows the error layout too, with this same retry.
        retryButton.setOnClickListener(v -> {
            errorLayout.setVisibility(View.GONE);
            showLoading();
            fetchCategories();
        });

        requestQueue = Volley.newRequestQueue(requireContext());
        showLoading();
        fetchCategories();

        return view;
    }

    /**
     * Hides the list and the error layout while the shimmer runs; used for the first load and for
     * every retry.
     */
    private void showLoading() {
        categoryRecyclerView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
    }

    /**
     * Does not show the list again; each caller sets the list or the error layout visible itself.
     */
    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        shimmerLayout.stopShimmer();
    }

    private void fetchCategories() {
        // With no active network no request is queued. The error layout shows at once, with the
        // same retry as in onCreateView.
        if (!isNetworkAvailable()) {
            hideLoading();
            categoryRecyclerView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorMessage.setText(getString(R.string.check_internet));
            retryButton.setOnClickListener(v -> {
                errorLayout.setVisibility(View.GONE);
                showLoading();
                fetchCategories();
            });
            return;
        }

        // currentLang is appended without encoding, and the request has no paging parameter.
        String url = "https://games-portal.example/api/v2/game_list?lang=" + currentLang + "&limit=10";
        Log.d(TAG, "URL: " + url);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    Log.d(TAG, "Response: " + response.toString());
                    // Both callbacks run on the main thread, where Volley delivers responses, so
                    // they can touch the views directly.
                    processResponse(response);
                },
                error -> {
                    // Any network or HTTP failure ends here and shows the generic connectivity
                    // message, not the server's text.
                    Log.e(TAG, "خطای شبکه: " + error.getMessage());
                    hideLoading();
                    categoryRecyclerView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    errorMessage.setText(getString(R.string.check_internet));
                    retryButton.setOnClickListener(v -> {
                        errorLayout.setVisibility(View.GONE);
                        showLoading();
                        fetchCategories();
                    });
                });

        requestQueue.add(request);
    }

    private void processResponse(JSONObject response) {
        try {
            // A missing status key throws and lands in the catch, which shows the error layout.
            boolean status = response.getBoolean("status");
            if (status) {
                hideLoading();
                // Clearing first makes a retry replace the list instead of appending a second
                // copy.
                categoryList.clear();
                JSONArray categoriesArray = response.getJSONArray("categories");
                Log.d(TAG, "تعداد دسته‌بندی‌ها: " + categoriesArray.length());

                for (int i = 0; i < categoriesArray.length(); i++) {
                    JSONObject categoryJson = categoriesArray.getJSONObject(i);
                    // subcategory, name, games_count and games are required. One missing key
                    // anywhere aborts the whole parse into the catch, which hides the list.
                    String subcategory = categoryJson.getString("subcategory");
                    String name = categoryJson.getString("name");
                    int gamesCount = categoryJson.getInt("games_count");

                    // Each category builds its own Game list from its nested games array.
                    JSONArray gamesArray = categoryJson.getJSONArray("games");
                    List<Game> games = new ArrayList<>();
                    for (int j = 0; j < gamesArray.length(); j++) {
                        JSONObject gameJson = gamesArray.getJSONObject(j);
                        String imageUrl = gameJson.getString("image");
                        if (!imageUrl.startsWith("http")) {
                            imageUrl = "https://games-portal.example/assets/images/logo/" + imageUrl;
                        }

                        // Games here take their name from display_name, where AllGamesFragment
                        // reads name. The required and optional keys otherwise match.
                        Game game = new Game(
                                gameJson.getInt("id"),
                                gameJson.optString("lang", ""),
                                gameJson.getString("status"),
                                gameJson.getString("display_name"),
                                gameJson.getString("slug"),
                                gameJson.optString("description", ""),
                                imageUrl,
                                gameJson.getString("url"),
                                gameJson.getString("category"),
                                gameJson.getString("subcategory"),
                                gameJson.getString("age_category"),
                                gameJson.getInt("level"),
                                gameJson.optDouble("average_rating", 0.0)
                        );
                        games.add(game);
                    }

                    // gamesCount comes from games_count as the server sent it and is read apart
                    // from the games array, so it need not equal games.size().
                    GameCategory gameCategory = new GameCategory(subcategory, name, gamesCount, games);
                    categoryList.add(gameCategory);
                }

                categoryAdapter.notifyDataSetChanged();
                // An empty categories array shows a toast and leaves both the list and the error
                // layout hidden.
                if (categoryList.isEmpty()) {
                    categoryRecyclerView.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "بازی‌ای یافت نشد", Toast.LENGTH_SHORT).show();
                } else {
                    categoryRecyclerView.setVisibility(View.VISIBLE);
                }
                // Clears any error layout left from an earlier failure once data is on screen.
                errorLayout.setVisibility(View.GONE);
            } else {
                // The message is read before the views change, so a missing message key sends
                // control to the catch with the views untouched.
                String message = response.getString("message");
                hideLoading();
                Toast.makeText(requireContext(), "خطا: " + message, Toast.LENGTH_LONG).show();
                categoryRecyclerView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorMessage.setText(message);
            }
        } catch (JSONException e) {
            Log.e(TAG, "خطای JSON: " + e.getMessage());
            hideLoading();
            // The toast carries the exception text, while the error layout shows a fixed message.
            Toast.makeText(requireContext(), "خطای پردازش داده‌ها: " + e.getMessage(), Toast.LENGTH_LONG).show();
            categoryRecyclerView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorMessage.setText("خطا در پردازش داده‌ها");
        }
    }

    /**
     * Only a snapshot of the active network. A request can still fail later, and the error
     * callback in fetchCategories handles that.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A cancelled request delivers no callback, so none reaches a fragment that has left its
        // activity. The next view makes its own queue and fetches the categories again.
        requestQueue.cancelAll(request -> true);
        requestQueue.stop();
    }
}
