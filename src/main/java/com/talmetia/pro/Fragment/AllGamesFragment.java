/*
 * Shows a two-column grid of games loaded page by page from a web API, filtered by the category
 * and subcategory handed to newInstance. onCreateView builds the grid, starts the shimmer and asks
 * for page 1. The scroll listener asks for the next page once the last row is on screen, but only
 * while no request is in flight and the last reported total_pages is not yet reached. fetchPage
 * checks connectivity and queues a Volley GET. Success goes to processResponse; failure shows the
 * error layout for page 1, or steps currentPage back for a later page. The listener and these
 * callbacks share isLoading, currentPage and totalPages, and the offline path and every callback
 * path set isLoading back to false.
 */
package com.talmetia.pro.Fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.talmetia.pro.R;
import com.talmetia.pro.RecyFrag.Game;
import com.talmetia.pro.RecyFrag.GameAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllGamesFragment extends Fragment {
    private RecyclerView recyclerView;
    private List<Game> gameList;
    private GameAdapter adapter;
    private RequestQueue requestQueue;
    private ShimmerFrameLayout shimmerLayout;
    private LinearLayout loadingLayout, errorLayout;
    private TextView errorMessage;
    private Button retryButton;
    private String TAG = "AllGamesFragment";
    /**
     * The last page requested. It starts at 1 because onCreateView fetches page 1 directly, not
     * through the scroll listener.
     */
    private int currentPage = 1;
    /**
     * Stays 1 until a response carries pagination, so the test currentPage < totalPages (1 < 1)
     * blocks scroll loading until page 1 has answered.
     */
    private int totalPages = 1;
    /**
     * Set by fetchPage and cleared once the result is handled, so a burst of scroll events starts
     * one request instead of several for consecutive pages.
     */
    private boolean isLoading = false;
    /**
     * An empty filter adds no query parameter, so the unfiltered list is requested.
     */
    private String filterCategory = "";
    private String filterSubcategory = "";

    /**
     * The filters go through the arguments Bundle, which the fragment keeps across recreation, and
     * onCreate reads them back.
     */
    public static AllGamesFragment newInstance(String category, String subcategory) {
        AllGamesFragment fragment = new AllGamesFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        args.putString("subcategory", subcategory);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is created without newInstance; the filters then
        // stay empty.
        if (getArguments() != null) {
            // The default also replaces a null value put by newInstance, so isEmpty in fetchPage
            // never meets null.
            filterCategory = getArguments().getString("category", "");
            filterSubcategory = getArguments().getString("subcategory", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_games, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The adapter keeps this list object. processResponse changes it in place and then
        // notifies, so it must not be swapped for a new list.
        gameList = new ArrayList<>();
        adapter = new GameAdapter(getContext(), gameList);
        recyclerView.setAdapter(adapter);

        // Load the next page when scrolled to the end of the list
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can trigger a load; upward scrolls and the initial layout
                // pass with dy 0 are ignored.
                if (dy > 0) {
                    GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                        if (!isLoading && currentPage < totalPages) {
                            // Example: 20 items loaded, first visible position 14 and 6 children
                            // on screen gives 14 + 6 >= 20, so page 2 is requested.
                            if ((firstVisibleItemPosition + visibleItemCount) >= totalItemCount) {
                                // The page number goes up before the request. Every failure path
                                // decrements it again, so the same page is retried on the next
                                // scroll.
                                currentPage++;
                                fetchPage(currentPage);
                            }
                        }
                    }
                }
            }
        });

        shimmerLayout = view.findViewById(R.id.shimmerLayout);
        loadingLayout = view.findViewById(R.id.loadingLayout);
        errorLayout = view.findViewById(R.id.errorLayout);
        errorMessage = view.findViewById(R.id.errorMessage);
        retryButton = view.findViewById(R.id.retryButton);

        // Each view gets its own queue, which onDestroyView cancels and stops.
        requestQueue = Volley.newRequestQueue(requireContext());
        showLoading();
        fetchPage(1);

        return view;
    }

    /**
     * Used for the first load and for page-1 retries. Later pages load while the grid stays
     * visible.
     */
    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
    }

    /**
     * Does not show the grid again; each caller decides whether the grid or the error layout
     * becomes visible.
     */
    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        shimmerLayout.stopShimmer();
    }

    /**
     * Page 1 failures replace the screen with the error layout, while later pages only toast and
     * roll currentPage back.
     */
    private void fetchPage(int page) {
        isLoading = true;
        if (!isNetworkAvailable()) {
            hideLoading();
            if (page == 1) {
                recyclerView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorMessage.setText(getString(R.string.check_internet));
                // The retry always restarts from page 1 with the full-screen shimmer.
                retryButton.setOnClickListener(v -> {
                    errorLayout.setVisibility(View.GONE);
                    showLoading();
                    fetchPage(1);
                });
            } else {
                Toast.makeText(getContext(), "خطا در اتصال", Toast.LENGTH_SHORT).show();
                currentPage--;
            }
            isLoading = false;
            return;
        }

        // Pages hold 20 games. The filters are URL-encoded, so a space or & in a category cannot
        // split the query; category "single" adds &category=single.
        String url = "https://games-portal.example/api/v2/all_games?page=" + page + "&limit=20";
        if (!filterCategory.isEmpty()) {
            url += "&category=" + Uri.encode(filterCategory);
        }
        if (!filterSubcategory.isEmpty()) {
            url += "&subcategory=" + Uri.encode(filterSubcategory);
        }

        Log.d(TAG, "URL: " + url);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    Log.d(TAG, "Response: " + response.toString());
                    // The page captured from this call is passed on, not currentPage, so the
                    // response is handled as the page it asked for.
                    processResponse(response, page);
                },
                error -> {
                    Log.e(TAG, "خطا: " + error.getMessage());
                    hideLoading();
                    if (page == 1) {
                        recyclerView.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        errorMessage.setText(getString(R.string.check_internet));
                        retryButton.setOnClickListener(v -> {
                            errorLayout.setVisibility(View.GONE);
                            showLoading();
                            fetchPage(1);
                        });
                    } else {
                        Toast.makeText(getContext(), "خطا در بارگذاری", Toast.LENGTH_SHORT).show();
                        currentPage--;
                    }
                    isLoading = false;
                });

        requestQueue.add(request);
    }

    private void processResponse(JSONObject response, int page) {
        // Games of a page that fails part way are taken out again, so its retry adds them once.
        int before = gameList.size();
        try {
            // A missing status key throws and ends in the catch below, like any other malformed
            // answer.
            boolean status = response.getBoolean("status");
            if (status) {
                hideLoading();
                // Page 1 clears the list, so a retry of page 1 replaces the grid instead of
                // appending to it.
                if (page == 1) {
                    gameList.clear();
                }
                JSONArray data = response.getJSONArray("data");
                Log.d(TAG, "تعداد بازی‌ها: " + data.length());

                for (int i = 0; i < data.length(); i++) {
                    JSONObject gameJson = data.getJSONObject(i);
                    String imageUrl = gameJson.getString("image");
                    // Bare file names get the logo base path. Anything starting with "http", https
                    // included, is kept as it is.
                    if (!imageUrl.startsWith("http")) {
                        imageUrl = "https://games-portal.example/assets/images/logo/" + imageUrl;
                    }

                    // Keys read with getString or getInt are required. A missing key throws
                    // JSONException and this page fails as a whole. Keys read with opt* fall back
                    // to "" or 0.0.
                    Game game = new Game(
                            gameJson.getInt("id"),
                            gameJson.optString("lang", ""),
                            gameJson.getString("status"),
                            gameJson.getString("name"),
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
                    gameList.add(game);
                }

                // Rebinds the whole grid, not just the appended range.
                adapter.notifyDataSetChanged();

                if (gameList.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "بازی‌ای یافت نشد", Toast.LENGTH_SHORT).show();
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                }

                // Each successful page refreshes totalPages. A response without pagination sets it
                // to 1, which stops further scroll loading.
                if (response.has("pagination")) {
                    totalPages = response.getJSONObject("pagination").getInt("total_pages");
                } else {
                    totalPages = 1;
                }

            } else {
                // A refused answer toasts the server message and routes through showPageError. A
                // missing message key throws into the catch instead.
                Toast.makeText(requireContext(), response.getString("message"), Toast.LENGTH_LONG).show();
                showPageError(page, response.getString("message"));
            }
        } catch (JSONException e) {
            Log.e(TAG, "خطای JSON: " + e.getMessage());
            Toast.makeText(requireContext(), "خطا در پردازش داده‌ها", Toast.LENGTH_LONG).show();
            gameList.subList(before, gameList.size()).clear();
            showPageError(page, "خطا در پردازش داده‌ها");
        }
        // Reached after success, refusal or a parse failure, so the next scroll can load again.
        isLoading = false;
    }

    /**
     * A page the server refused or that failed to parse: as in the error callback, page 1 gets the
     * error layout with its retry, and a later page is asked for again on the next scroll.
     */
    private void showPageError(int page, String message) {
        hideLoading();
        if (page == 1) {
            recyclerView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorMessage.setText(message);
            retryButton.setOnClickListener(v -> {
                errorLayout.setVisibility(View.GONE);
                showLoading();
                fetchPage(1);
            });
        } else {
            currentPage--;
        }
    }

    /**
     * Only a snapshot of the active network. A request can still fail afterwards, and the Volley
     * error callback handles that.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A cancelled request delivers no callback, so none reaches a fragment that has left its
        // activity. The next view makes its own queue and asks for page 1 again.
        requestQueue.cancelAll(request -> true);
        requestQueue.stop();
    }
}
