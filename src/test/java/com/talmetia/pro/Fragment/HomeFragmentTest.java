/*
 * Tests HomeFragment inside MainActivity: the slider, top games and link buttons, the offline
 * state, and search. The online NetworkInfo is captured when the test object is built, so tests
 * can cut the shadow network and later restore it. home() switches tabs away and back, which makes
 * the fragment show the current network and cache state again. search() sets the text and advances
 * the main looper by 300 ms, so the search started by the text change can run.
 */
package com.talmetia.pro.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talmetia.pro.Game.GameDetailsActivity;
import com.talmetia.pro.Host;
import com.talmetia.pro.MainActivity;
import com.talmetia.pro.Offline.OfflineGamesActivity;
import com.talmetia.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeFragmentTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Read before any test sets the active network to null.
     */
    private final NetworkInfo online = cm.getActiveNetworkInfo();
    private MainActivity a;

    @Before
    public void start() throws Exception {
        Host.startBackend();
        app.getSharedPreferences("MyPrefs", 0).edit().putBoolean("isFirstRun", false).commit();
    }

    private void main() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    private boolean shown(int id) {
        return v(id).getVisibility() == View.VISIBLE;
    }

    private Intent tap(View view) {
        while (shadowOf(a).getNextStartedActivity() != null) ;
        view.performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private void home() {
        BottomNavigationView nav = (BottomNavigationView) v(R.id.bottomNavigation);
        // Selecting another tab first, so that selecting home again actually replaces the content.
        nav.setSelectedItemId(R.id.nav_games);
        nav.setSelectedItemId(R.id.nav_home);
        // offline_container existing means the home view is inflated again.
        Host.idleUntil(() -> v(R.id.offline_container) != null);
    }

    private void search(String text) {
        ((EditText) v(R.id.search_edit_text)).setText(text);
        // The clock is advanced by 300 ms instead of idling everything, which is enough for the
        // search started by the text change to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void homeShowsSliderTopGamesAndLinks() throws Exception {
        main();
        Host.idleUntil(() -> shown(R.id.top_games_container));
        assertTrue(shown(R.id.slider_container));
        assertFalse(shown(R.id.offline_container));
        assertEquals(5, ((ViewPager2) v(R.id.slider_view_pager)).getAdapter().getItemCount());
        RecyclerView top = (RecyclerView) v(R.id.top_games_recycler_view);
        // Only the cards currently laid out are checked, and each must carry a non-empty game
        // name.
        for (int i = 0; i < top.getChildCount(); i++) {
            assertFalse(((TextView) top.getChildAt(i).findViewById(R.id.gameName)).getText().toString().isEmpty());
        }
        ((NestedScrollView) v(R.id.content_container).getParent()).scrollTo(0, v(R.id.top_games_container).getTop());
        Host.screenshot(a, "home-top-games");
        // tap returns the launched intent, whose data string is the link the button opens.
        assertEquals("https://arcade-hub.example/", tap(v(R.id.btn_website)).getDataString());
        assertEquals("melderel://comment?id=com.talmetia.pro", tap(v(R.id.btn_feedback)).getDataString());
    }

    @Test
    public void offlineWithoutCacheShowsOfflineStateAndRetryLoads() {
        // Offline from the start, so no home data is cached and the offline state must show.
        shadowOf(cm).setActiveNetworkInfo(null);
        main();
        Host.idleUntil(() -> shown(R.id.offline_container));
        assertFalse(shown(R.id.top_games_container));
        assertEquals(OfflineGamesActivity.class.getName(), tap(v(R.id.btn_offline_games)).getComponent().getClassName());
        shadowOf(cm).setActiveNetworkInfo(online);
        v(R.id.btn_retry).performClick();
        Host.idleUntil(() -> shown(R.id.top_games_container));
        assertFalse(shown(R.id.offline_container));
    }

    @Test
    public void offlineSearchFindsCachedGamesForTenMinutes() {
        main();
        Host.idleUntil(() -> shown(R.id.top_games_container));
        // Going offline after a successful load leaves cached data, so the reloaded home still
        // shows content instead of the offline state.
        shadowOf(cm).setActiveNetworkInfo(null);
        home();
        assertFalse(shown(R.id.offline_container));
        // With an Arabic yeh: only the local search folds it to the Persian one, the server's does not.
        search("هانوي");
        Host.idleUntil(() -> shown(R.id.search_results_recycler_view));
        assertTrue(Host.texts(v(R.id.search_results_recycler_view)).contains("برج هانوی"));
        SharedPreferences cache = app.getSharedPreferences("HomeDataCache", 0);
        // Moves the cache time back 11 minutes, past the ten minutes in the test name; the next
        // reload, still offline, finds the cache too old and shows the offline state.
        cache.edit().putLong("cache_time", cache.getLong("cache_time", 0) - 11 * 60_000).commit();
        home();
        assertTrue(shown(R.id.offline_container));
    }

    @Test
    public void searchAsksServerWhenNothingLocalAndTapOpensDetails() {
        main();
        Host.idleUntil(() -> shown(R.id.top_games_container));
        // A single letter starts no search, and none of the results, progress or empty views
        // appear.
        search("ز");
        assertFalse(shown(R.id.search_results_recycler_view) || shown(R.id.search_progress) || shown(R.id.search_empty_text));
        // A query found neither locally nor by the server ends on the empty text.
        search("xyzq");
        Host.idleUntil(() -> shown(R.id.search_empty_text));
        // A pending game: not on the home screen, so only the server finds it.
        search("زامبی");
        RecyclerView results = (RecyclerView) v(R.id.search_results_recycler_view);
        Host.idleUntil(() -> results.isShown() && results.getChildCount() == 1);
        // The single result's visible texts: its name, then its mode label.
        assertEquals("زامبی\nتک نفره\n", Host.texts(results));
        Intent details = tap(results.getChildAt(0));
        assertEquals(GameDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("zombie", details.getStringExtra("game_slug"));
        // Opening a result also clears the search field and hides the results.
        assertEquals("", ((EditText) v(R.id.search_edit_text)).getText().toString());
        assertFalse(results.isShown());
    }
}
