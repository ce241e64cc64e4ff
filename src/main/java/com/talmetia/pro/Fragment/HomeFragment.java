/*
 * Builds the home screen, which fetches a game list from a remote home endpoint into an
 * auto-advancing slider and a horizontal top-games list. A merged list with duplicate ids removed
 * is kept in allGames for search, and it is cached in SharedPreferences with a ten-minute
 * lifetime. onCreateView wires views, adapters, listeners, search and the slider timer, then calls
 * loadData. loadData shows cached games first, checks connectivity, then requests fresh data, with
 * isLoading preventing overlapping loads. Search waits 300 ms after typing stops, tries allGames
 * first and falls back to a remote search whose results are merged into the saved cache. Two
 * main-looper handlers drive the slider and the search delay, and onPause and onDestroyView remove
 * their pending runnables.
 */
package com.talmetia.pro.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.talmetia.pro.Game.GameDetailsActivity;
import com.talmetia.pro.Offline.OfflineGamesActivity;
import com.talmetia.pro.R;
import com.talmetia.pro.RecyFrag.Game;
import com.talmetia.pro.RecyFrag.SearchResultsAdapter;
import com.talmetia.pro.RecyFrag.SliderAdapter;
import com.talmetia.pro.RecyFrag.TopGamesAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    private static final String TAG = "HomeFragment";
    private static final String PREFS_NAME = "HomeDataCache";
    private static final String CACHE_KEY = "all_games_cache";
    /**
     * 10 * 60 * 1000 = 600,000 ms; loadAllGamesFromCache returns an empty list once the saved
     * cache_time is older than this.
     */
    private static final long CACHE_EXPIRY = 10 * 60 * 1000; // 10 دقیقه

    private ViewPager2 sliderViewPager;
    private RecyclerView topGamesRecyclerView;

    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout contentContainer;
    private RequestQueue requestQueue;

    private EditText searchEditText;
    private RecyclerView searchResultsRecyclerView;
    private ProgressBar searchProgressBar;
    private TextView searchEmptyText;

    private SliderAdapter sliderAdapter;
    private TopGamesAdapter topGamesAdapter;
    private SearchResultsAdapter searchResultsAdapter;

    private List<Game> sliderGames = new ArrayList<>();
    private List<Game> topGames = new ArrayList<>();
    /**
     * processHomeData replaces this from the cache and a successful home response rebuilds it;
     * results from the remote search are written to the saved cache but not added to this
     * in-memory list.
     */
    private List<Game> allGames = new ArrayList<>(); // همه بازی‌ها برای جستجو
    /**
     * Always refilled in place, followed by notifyDataSetChanged; hideSearchResults empties it.
     */
    private List<Game> searchResults = new ArrayList<>();

    /**
     * Both handlers run on the main looper so their runnables can touch views directly.
     */
    private Handler sliderHandler = new Handler(Looper.getMainLooper());
    private Handler searchHandler = new Handler(Looper.getMainLooper());
    private Runnable sliderRunnable;
    private Runnable searchRunnable;

    /**
     * Set when loadData starts and cleared by its response, error and no-network paths and by
     * onDestroyView; while true, further loadData calls return at once.
     */
    private boolean isLoading = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: setupAdapters calls methods on views that initViews finds,
        // setupAutoSlider creates sliderRunnable before onResume can post it, and loadData runs
        // last because its callbacks notify the adapters.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // A new queue is made for each view; onDestroyView stops it.
        requestQueue = Volley.newRequestQueue(requireContext());

        initViews(view);
        setupAdapters();
        setupListeners(view);
        setupSearch(view);
        setupAutoSlider();
        loadData(view);

        return view;
    }

    private void initViews(View view) {
        sliderViewPager = view.findViewById(R.id.slider_view_pager);
        topGamesRecyclerView = view.findViewById(R.id.top_games_recycler_view);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        contentContainer = view.findViewById(R.id.content_container);
        searchEditText = view.findViewById(R.id.search_edit_text);
        searchResultsRecyclerView = view.findViewById(R.id.search_results_recycler_view);
        searchProgressBar = view.findViewById(R.id.search_progress);
        searchEmptyText = view.findViewById(R.id.search_empty_text);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
    }

    private void setupAdapters() {
        sliderAdapter = new SliderAdapter(sliderGames);
        sliderViewPager.setAdapter(sliderAdapter);
        // Keeps up to three pages on each side of the current slide built ahead of time.
        sliderViewPager.setOffscreenPageLimit(3);

        topGamesAdapter = new TopGamesAdapter(requireContext(), topGames);
        topGamesRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        topGamesRecyclerView.setAdapter(topGamesAdapter);
        topGamesRecyclerView.setNestedScrollingEnabled(false);

        searchResultsAdapter = new SearchResultsAdapter(searchResults);
        // A tap on a search result goes through openGame.
        searchResultsAdapter.setOnGameClickListener(this::openGame);

        searchResultsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        searchResultsRecyclerView.setAdapter(searchResultsAdapter);
    }

    private void setupListeners(View view) {
        Button btnWebsite = view.findViewById(R.id.btn_website);
        Button btnRetry = view.findViewById(R.id.btn_retry);
        Button btnOfflineGames = view.findViewById(R.id.btn_offline_games);
        Button btnFeedback = view.findViewById(R.id.btn_feedback);

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // loadData would return early without turning the spinner off, so this branch stops
            // the refresh animation itself.
            if (!isLoading) {
                loadData(view);
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        });


        btnWebsite.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://arcade-hub.example/"));
            startActivity(intent);
        });

        btnOfflineGames.setOnClickListener(v -> {
            startActivity(new Intent(requireContext(), OfflineGamesActivity.class));
        });

        // Retry reuses loadData, so a click during a load in flight does nothing.
        btnRetry.setOnClickListener(v -> loadData(view));
        btnFeedback.setOnClickListener(v -> {
            openFeedback();
        });
    }

    private void setupSearch(View view) {
        // مخفی کردن ابتدایی
        searchResultsRecyclerView.setVisibility(View.GONE);
        searchProgressBar.setVisibility(View.GONE);
        searchEmptyText.setVisibility(View.GONE);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String query = s.toString().trim();
                // Dropping the pending search on every keystroke means only the last text held for
                // 300 ms is searched; typing "ab" then "abc" within 300 ms searches just "abc".
                searchHandler.removeCallbacks(searchRunnable);

                if (query.isEmpty()) {
                    hideSearchResults();
                } else if (query.length() >= 2) {
                    // Each keystroke builds a new runnable that captures its own query string.
                    searchRunnable = () -> performSearch(query);
                    searchHandler.postDelayed(searchRunnable, 300);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // کلیک روی پس‌زمینه برای بستن
        view.setOnClickListener(v -> {
            // A tap on the fragment's root view dismisses both the keyboard and the result list.
            hideKeyboard();
            hideSearchResults();
        });
    }

    private void performSearch(String query) {
        // جستجو در لیست فعلی
        List<Game> localResults = searchInLocalData(query);

        // A local hit skips the network; for example, "ra" matching two cached names shows those
        // two and sends no request.
        if (!localResults.isEmpty()) {
            searchResults.clear();
            searchResults.addAll(localResults);
            searchResultsAdapter.notifyDataSetChanged();
            showSearchResults();
            return;
        }

        // اگر نتیجه محلی نبود، از API جستجو کن
        searchFromAPI(query);
    }

    private List<Game> searchInLocalData(String query) {
        List<Game> results = new ArrayList<>();
        // The query is normalised and lowercased once, and matchesSearch applies the same steps to
        // each field, so letter forms and case match on both sides.
        String searchQuery = normalizePersian(query).toLowerCase();

        for (Game game : allGames) {
            if (matchesSearch(game, searchQuery)) {
                results.add(game);
            }
        }
        return results;
    }

    /**
     * Checks name, description, then category, and returns on the first field that contains the
     * query; normalizePersian turns a null field into "", so a null name never throws.
     */
    private boolean matchesSearch(Game game, String query) {
        // جستجو در نام
        if (normalizePersian(game.getName()).toLowerCase().contains(query)) return true;
        // جستجو در توضیحات
        if (game.getDescription() != null && normalizePersian(game.getDescription()).toLowerCase().contains(query)) return true;
        // جستجو در دسته‌بندی
        if (game.getCategory() != null && normalizePersian(game.getCategory()).toLowerCase().contains(query)) return true;

        return false;
    }

    /**
     * Folds Arabic letter variants into one form each (kaf, yeh, teh marbuta to heh, hamza-on-waw
     * to waw, alef with hamza or madda to plain alef), so text typed with either variant matches.
     * None of these characters is a regex metacharacter, so replaceAll matches them literally.
     */
    private String normalizePersian(String text) {
        if (text == null) return "";
        return text.replaceAll("ك", "ک")
                .replaceAll("ي", "ی")
                .replaceAll("ة", "ه")
                .replaceAll("ؤ", "و")
                .replaceAll("أ", "ا")
                .replaceAll("إ", "ا")
                .replaceAll("آ", "ا")
                .trim();
    }

    private void searchFromAPI(String query) {
        // The spinner replaces both the list and the empty message until the response or error
        // arrives.
        searchProgressBar.setVisibility(View.VISIBLE);
        searchResultsRecyclerView.setVisibility(View.GONE);
        searchEmptyText.setVisibility(View.GONE);

        // The query is URI-encoded and the server is asked for at most 10 results.
        String url = "https://arcade-hub.example/api/v2/search?q=" + Uri.encode(query) + "&limit=10";

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET, url, null,
                response -> {
                    searchProgressBar.setVisibility(View.GONE);
                    try {
                        // A false status is shown as no results.
                        if (response.getBoolean("status")) {
                            JSONArray dataArray = response.getJSONArray("data");
                            searchResults.clear();

                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject gameJson = dataArray.getJSONObject(i);
                                searchResults.add(parseGame(gameJson));
                            }

                            if (searchResults.isEmpty()) {
                                showNoResults();
                            } else {
                                searchResultsAdapter.notifyDataSetChanged();
                                showSearchResults();
                                // ذخیره نتایج جستجو در کش
                                // They join the games already cached, once each, rather than
                                // replacing them.
                                List<Game> cached = new ArrayList<>(allGames);
                                // New ids are appended after the ones already there; for example,
                                // allGames ids [1, 2] and results [2, 5] are saved as [1, 2, 5].
                                Set<Integer> cachedIds = new HashSet<>();
                                for (Game g : cached) cachedIds.add(g.getId());
                                for (Game g : searchResults) {
                                    if (cachedIds.add(g.getId())) cached.add(g);
                                }
                                saveAllGamesToCache(cached);
                            }
                        } else {
                            showNoResults();
                        }
                    } catch (JSONException e) {
                        showNoResults();
                    }
                },
                error -> {
                    searchProgressBar.setVisibility(View.GONE);
                    // خطا - جستجوی محلی
                    List<Game> localResults = searchInLocalData(query);
                    if (localResults.isEmpty()) {
                        showNoResults();
                    } else {
                        searchResults.clear();
                        searchResults.addAll(localResults);
                        searchResultsAdapter.notifyDataSetChanged();
                        showSearchResults();
                    }
                }
        );

        requestQueue.add(request);
    }

    private void showSearchResults() {
        searchResultsRecyclerView.setVisibility(View.VISIBLE);
        searchEmptyText.setVisibility(View.GONE);
    }

    private void showNoResults() {
        searchResultsRecyclerView.setVisibility(View.GONE);
        searchEmptyText.setVisibility(View.VISIBLE);
    }

    /**
     * Besides hiding every search view, this empties the result list so a stale list is never
     * shown again.
     */
    private void hideSearchResults() {
        searchResultsRecyclerView.setVisibility(View.GONE);
        searchEmptyText.setVisibility(View.GONE);
        searchProgressBar.setVisibility(View.GONE);
        searchResults.clear();
        searchResultsAdapter.notifyDataSetChanged();
    }

    private void hideKeyboard() {
        // The fragment's root view supplies the window token; if the view is gone, nothing is
        // hidden.
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getView() != null) {
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    private void openGame(Game game) {
        hideKeyboard();
        hideSearchResults();
        // Clearing the text fires onTextChanged with an empty query, which calls hideSearchResults
        // a second time with no further effect.
        searchEditText.setText("");

        Intent intent = new Intent(requireContext(), GameDetailsActivity.class);
        // GameDetailsActivity receives the id, slug and name; games read from the cache carry an
        // empty slug.
        intent.putExtra("game_id", game.getId());
        intent.putExtra("game_slug", game.getSlug());
        intent.putExtra("game_name", game.getName());
        startActivity(intent);
    }
    private void openFeedback() {
            // A view intent with a custom-scheme URI carrying the app's package id is handed to
            // whichever app handles that scheme.
            String url = "melderel://comment?id=com.talmetia.pro";
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
    }



    private void loadData(View view) {
        // The guard also covers the refresh and retry buttons, which both come here.
        if (isLoading) return;
        isLoading = true;

        // 1. بارگذاری از کش فوری (قبل از چک اینترنت)
        List<Game> cachedGames = loadAllGamesFromCache();

        if (cachedGames != null && !cachedGames.isEmpty()) {
            // Cached games fill allGames at once, so search works before the network answers.
            processHomeData(cachedGames);
        }

        // 2. شروع لودینگ SwipeRefresh
        swipeRefreshLayout.setRefreshing(true);

        // 3. بررسی اینترنت
        if (!isNetworkAvailable()) {
            swipeRefreshLayout.setRefreshing(false);

            // اگر کش خالی داریم، صفحه آفلاین رو نشون بده
            if (cachedGames == null || cachedGames.isEmpty()) {
                showOfflineState(view);
            }
            isLoading = false;
            return;
        }

        // 4. اینترنت هست، صفحه آفلاین رو پنهان کن
        hidenOfflineState(view);

        String url = "https://arcade-hub.example/api/v2/home";

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET, url, null,
                response -> {
                    Log.d(TAG, "پاسخ API: " + response.toString());
                    // Loading state is cleared before parsing, so a JSON failure below still
                    // allows the next refresh.
                    swipeRefreshLayout.setRefreshing(false);
                    isLoading = false;

                    try {
                        if (response.getBoolean("status")) {
                            JSONObject data = response.getJSONObject("data");

                            // پردازش داده‌ها
                            sliderGames.clear();
                            // getJSONArray throws if "slider" or "top_games" is missing, which
                            // ends in the JSONException toast.
                            JSONArray sliderArray = data.getJSONArray("slider");
                            for (int i = 0; i < sliderArray.length(); i++) {
                                sliderGames.add(parseGame(sliderArray.getJSONObject(i)));
                            }
                            sliderAdapter.notifyDataSetChanged();

                            topGames.clear();
                            JSONArray topArray = data.getJSONArray("top_games");
                            for (int i = 0; i < topArray.length(); i++) {
                                topGames.add(parseGame(topArray.getJSONObject(i)));
                            }
                            topGamesAdapter.notifyDataSetChanged();

                            // ترکیب همه بازی‌ها
                            allGames.clear();
                            allGames.addAll(sliderGames);
                            allGames.addAll(topGames);
                            // حذف تکراری‌ها
                            Set<Integer> seenIds = new HashSet<>();
                            List<Game> unique = new ArrayList<>();
                            for (Game g : allGames) {
                                // Set.add returns false for an id already seen, so slider entries
                                // come first and win; slider ids [3, 7] with top ids [7, 9] give
                                // [3, 7, 9].
                                if (seenIds.add(g.getId())) {
                                    unique.add(g);
                                }
                            }
                            allGames = unique;

                            // 5. ذخیره در کش
                            saveAllGamesToCache(allGames);

                            // 6. نمایش محتوا
                            updateVisibility(view, true);

                        } else {
                            // When status is false, the server's message field is shown as a long
                            // toast.
                            Toast.makeText(requireContext(), response.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(requireContext(), "خطا", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    swipeRefreshLayout.setRefreshing(false);
                    isLoading = false;

                    // 5. خطا در API، اگر کش داریم از آن استفاده کن
                    if (cachedGames != null && !cachedGames.isEmpty()) {
                        processHomeData(cachedGames);
                    } else {
                        showOfflineState(view);
                    }
                });

        requestQueue.add(request);
    }

    /**
     * Only allGames is replaced; the slider and top-games lists are untouched.
     */
    private void processHomeData(List<Game> games) {
        allGames.clear();
        allGames.addAll(games);

    }

    private void parseGame(String string){
    }

    /**
     * Only "id" and "name" are required, and a missing one throws JSONException; every other field
     * falls back to a default such as "fa", "published", "young", level 1 or rating 0.0.
     */
    private Game parseGame(JSONObject gameJson) throws JSONException {
        String imageUrl = gameJson.optString("image", "");
        // A bare file name is prefixed with the logo image path, for example "chess.png" becomes
        // that path plus "chess.png". Values starting with "http" (https too) are kept, and an
        // empty value stays empty.
        if (!imageUrl.isEmpty() && !imageUrl.startsWith("http")) {
            imageUrl = "https://arcade-hub.example/assets/images/logo/" + imageUrl;
        }

        return new Game(
                gameJson.getInt("id"),
                gameJson.optString("lang", "fa"),
                gameJson.optString("status", "published"),
                gameJson.getString("name"),
                gameJson.optString("slug", ""),
                gameJson.optString("description", ""),
                imageUrl,
                gameJson.optString("url", ""),
                gameJson.optString("category", ""),
                gameJson.optString("subcategory", ""),
                gameJson.optString("age_category", "young"),
                gameJson.optInt("level", 1),
                gameJson.optDouble("average_rating", 0.0)
        );
    }

    // ذخیره همه بازی‌ها در یک JSON
    private void saveAllGamesToCache(List<Game> games) {
        // Stores only id, name, image, url, category and description, and stamps cache_time with
        // the current time. apply writes asynchronously, and any exception is logged and dropped.
        try {
            SharedPreferences prefs = requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            JSONArray jsonArray = new JSONArray();

            for (Game game : games) {
                JSONObject obj = new JSONObject();
                obj.put("id", game.getId());
                obj.put("name", game.getName());
                obj.put("image", game.getImage());
                obj.put("url", game.getUrl());
                obj.put("category", game.getCategory() != null ? game.getCategory() : "");
                obj.put("description", game.getDescription() != null ? game.getDescription() : "");
                jsonArray.put(obj);
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(CACHE_KEY, jsonArray.toString());
            editor.putLong("cache_time", System.currentTimeMillis());
            editor.apply();

        } catch (Exception e) {
            Log.e(TAG, "خطا در ذخیره کش: " + e.getMessage());
        }
    }

    // خواندن بازی‌ها از کش
    private List<Game> loadAllGamesFromCache() {
        // Never returns null; an expired, absent or unreadable cache gives an empty or partly
        // filled list.
        List<Game> games = new ArrayList<>();
        try {
            SharedPreferences prefs = requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            long cacheTime = prefs.getLong("cache_time", 0);

            // بررسی انقضای کش (10 دقیقه)
            if (System.currentTimeMillis() - cacheTime > CACHE_EXPIRY) {
                return games;
            }

            String jsonString = prefs.getString(CACHE_KEY, null);
            if (jsonString != null) {
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    // استفاده از نسخه ساده‌تر برای جستجو
                    games.add(new Game(
                            obj.getInt("id"),
                            "fa",
                            "published",
                            obj.getString("name"),
                            "",
                            obj.optString("description", ""),
                            obj.optString("image", ""),
                            obj.optString("url", ""),
                            obj.optString("category", ""),
                            "",
                            "young",
                            1,
                            0.0
                    ));
                }
            }
        } catch (Exception e) {
            // Games parsed before the exception are still returned.
            Log.e(TAG, "خطا در خواندن کش: " + e.getMessage());
        }
        return games;
    }
    /**
     * Each section is shown only when show is true and its list has items; a missing container
     * view is skipped.
     */
    private void updateVisibility(View view, boolean show) {
        FrameLayout sliderContainer = view.findViewById(R.id.slider_container);
        LinearLayout topGamesContainer = view.findViewById(R.id.top_games_container);

        if (sliderContainer != null) {
            sliderContainer.setVisibility(show && !sliderGames.isEmpty() ? View.VISIBLE : View.GONE);
        }

        if (topGamesContainer != null) {
            topGamesContainer.setVisibility(show && !topGames.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void showOfflineState(View view) {
        LinearLayout offlineContainer = view.findViewById(R.id.offline_container);

        if (offlineContainer != null) {
            offlineContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hidenOfflineState(View view) {
        LinearLayout offlineContainer = view.findViewById(R.id.offline_container);

        if (offlineContainer != null) {
            offlineContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Reports whether the active network is connected; no active network counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private void setupAutoSlider() {
        sliderRunnable = () -> {
            // Returning without reposting stops the cycle when there are no slides.
            if (sliderGames.isEmpty()) return;
            int currentItem = sliderViewPager.getCurrentItem();
            // Wraps from the last slide back to the first; with 3 slides, item 2 moves to 0.
            int nextItem = (currentItem + 1) % sliderGames.size();
            sliderViewPager.setCurrentItem(nextItem, true);
            sliderHandler.postDelayed(sliderRunnable, 4000);
        };

        // Any page change, whether automatic or a user swipe, restarts the 4000 ms countdown, so a
        // manual swipe delays the next automatic move.
        sliderViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                sliderHandler.removeCallbacks(sliderRunnable);
                sliderHandler.postDelayed(sliderRunnable, 4000);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops slide advancing and any pending search while the fragment is not in the
        // foreground.
        sliderHandler.removeCallbacks(sliderRunnable);
        searchHandler.removeCallbacks(searchRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the slider only when there are slides to show.
        if (!sliderGames.isEmpty()) {
            sliderHandler.postDelayed(sliderRunnable, 4000);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are about to be released, so no posted runnable or request may touch them after
        // this. A cancelled load delivers no callback, so isLoading is cleared here for the next
        // view's load.
        sliderHandler.removeCallbacks(sliderRunnable);
        searchHandler.removeCallbacks(searchRunnable);
        // A filter that accepts every request cancels all of them; stop then halts the queue, and
        // the next onCreateView builds a new one.
        requestQueue.cancelAll(request -> true);
        requestQueue.stop();
        isLoading = false;
    }
}
