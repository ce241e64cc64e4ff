/*
 * Tests the games tab, where a category list shows rows of games with a see-all button and three
 * player-mode buttons that open AllGamesFragment. games() builds MainActivity, selects the tab and
 * waits until GamesFragment's view is inflated. Each test then waits for either the list or the
 * error layout. Loss of network is simulated by setting the shadow ConnectivityManager's active
 * network to null and later restoring the saved info. A refused server answer comes from
 * Host.answer on the categories URL, and null restores the normal answer.
 */
package com.talmetia.pro.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talmetia.pro.Host;
import com.talmetia.pro.MainActivity;
import com.talmetia.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamesFragmentTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * limit=10 matches the 10 games a row lists even when its category has more.
     */
    private static final String CATEGORIES = "https://games-portal.example/api/v2/game_list?lang=fa&limit=10";
    private MainActivity a;

    @Before
    public void start() throws Exception {
        Host.startBackend();
        app.getSharedPreferences("MyPrefs", 0).edit().putBoolean("isFirstRun", false).commit();
    }

    private void games() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) a.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.nav_games);
        // errorLayout being found only means the fragment's view is inflated, not that any data
        // has arrived.
        Host.idleUntil(() -> current() instanceof GamesFragment && v(R.id.errorLayout) != null);
    }

    private Fragment current() {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    private boolean shown(int id) {
        return v(id).getVisibility() == View.VISIBLE;
    }

    /** AllGamesFragment's grid, once it has loaded. */
    private RecyclerView allGames() {
        Host.idleUntil(() -> current() instanceof AllGamesFragment && current().getView().findViewById(R.id.recyclerView).isShown());
        return current().getView().findViewById(R.id.recyclerView);
    }

    private String firstName(RecyclerView grid) {
        return ((TextView) grid.getChildAt(0).findViewById(R.id.gameName)).getText().toString();
    }

    @Test
    public void categoriesShowAndModeButtonsOpenTheirGames() throws Exception {
        games();
        Host.idleUntil(() -> shown(R.id.categoryRecyclerView));
        Host.screenshot(a, "games");
        // The expected prefix is the visible texts joined by newlines: the first row's title, its
        // see-all text, then each game's name followed by its button label.
        assertTrue(Host.texts(v(R.id.categoryRecyclerView)).startsWith("فکری\nمشاهده همه\nسودوکو\nبیشتر\nحافظه\n"));
        // Parallel arrays: button i opens a grid of counts[i] games whose first card is first[i];
        // 20 single-player cards is one full page of the 21 the backend holds.
        int[] buttons = {R.id.singlePlayerButton, R.id.twoPlayerButton, R.id.multiPlayerButton}, counts = {20, 5, 6};
        String[] first = {"سودوکو", "شطرنج", "منچ"};
        for (int i = 0; i < 3; i++) {
            v(buttons[i]).performClick();
            RecyclerView grid = allGames();
            assertEquals(counts[i], grid.getAdapter().getItemCount());
            assertEquals(first[i], firstName(grid));
            // Back returns to GamesFragment so the next mode button exists again; the wait makes
            // sure the pop has been processed.
            a.onBackPressed();
            Host.idleUntil(() -> current() instanceof GamesFragment);
        }
    }

    @Test
    public void seeAllShowsForMoreGamesThanListedAndOpensTheSubcategory() {
        games();
        Host.idleUntil(() -> shown(R.id.categoryRecyclerView));
        RecyclerView list = (RecyclerView) v(R.id.categoryRecyclerView);
        // Puzzle lists 10 of its 12 Persian games, competitive (the next row) all 6 of its own.
        View puzzle = list.getChildAt(0), seeAll = puzzle.findViewById(R.id.seeMoreButton);
        assertEquals(10, ((RecyclerView) puzzle.findViewById(R.id.gamesRecyclerView)).getAdapter().getItemCount());
        assertTrue(seeAll.isShown());
        // Scrolling by one row's height puts the competitive row first, and its see-all stays
        // hidden because it lists all 6 of its games.
        list.scrollBy(0, puzzle.getHeight());
        assertFalse(list.getChildAt(0).findViewById(R.id.seeMoreButton).isShown());
        // Scrolls back, so puzzle is again the first child and seeAll is a visible button that can
        // be clicked.
        list.scrollBy(0, -puzzle.getHeight());
        seeAll.performClick();
        // The opened grid holds 13 games, more than the 10 cards in the row.
        assertEquals(13, allGames().getAdapter().getItemCount());
        // The puzzle row's views, recycled for competitive
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(puzzle), 1);
        assertEquals(View.GONE, seeAll.getVisibility());
    }

    @Test
    public void offlineShowsErrorAndRetryLoadsOnceOnline() {
        // Saved before going offline, so the same info can be restored later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        games();
        assertTrue(shown(R.id.errorLayout));
        assertFalse(shown(R.id.categoryRecyclerView));
        // The offline message comes from a string resource, so no request was answered.
        assertEquals(app.getString(R.string.check_internet), ((TextView) v(R.id.errorMessage)).getText().toString());
        shadowOf(cm).setActiveNetworkInfo(online);
        v(R.id.retryButton).performClick();
        Host.idleUntil(() -> shown(R.id.categoryRecyclerView));
        assertFalse(shown(R.id.errorLayout));
    }

    @Test
    public void refusedCategoriesShowTheMessageAndRetryLoads() {
        Host.answer(CATEGORIES, "{status:false,message:'سرور مشغول است'}");
        games();
        Host.idleUntil(() -> shown(R.id.errorLayout));
        assertEquals("سرور مشغول است", ((TextView) v(R.id.errorMessage)).getText().toString());
        Host.answer(CATEGORIES, null);
        v(R.id.retryButton).performClick();
        Host.idleUntil(() -> shown(R.id.categoryRecyclerView));
    }

    @Test
    public void backBeforeTheAnswerLeavesQuietly() {
        Host.answer(CATEGORIES, "{status:false,message:'سرور مشغول است'}");
        // Built without games(), because that waits, and back here has to be pressed before the
        // refused answer arrives.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) a.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.nav_games);
        a.getSupportFragmentManager().executePendingTransactions();
        a.onBackPressed();
        Host.idleFor(2000);
        // Back from the games tab leads to HomeFragment, and the late refused answer must not
        // change that.
        assertTrue(current() instanceof HomeFragment);
    }
}
