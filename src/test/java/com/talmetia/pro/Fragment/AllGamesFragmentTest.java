/*
 * Tests the paged game grid that AllGamesFragment shows after a player-mode button on
 * MainActivity's games tab. start() starts the backend and sets isFirstRun false before the
 * activity is built. tapMode switches tabs and clicks a mode, and mode() waits until the grid is
 * visible. Host.answer overrides the reply for one URL, and passing null restores the normal
 * reply, as the retry test's 20-item assertion shows. tap drains earlier started intents, so it
 * returns only what its own click launched, or null.
 */
package com.talmetia.pro.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.talmetia.pro.Game.GameDetailsActivity;
import com.talmetia.pro.Game.GamePanelActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AllGamesFragmentTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Single-player first-page request; its limit of 20 is why a loaded first page holds 20 cards.
     */
    private static final String SINGLE = "https://games-portal.example/api/v2/all_games?page=1&limit=20&category=single";
    private MainActivity a;

    @Before
    public void start() throws Exception {
        Host.startBackend();
        // Committed synchronously before the activity is built, so MainActivity reads the flag as
        // already false.
        app.getSharedPreferences("MyPrefs", 0).edit().putBoolean("isFirstRun", false).commit();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment current() {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Games tab, then a player-mode button. */
    private void tapMode(int button) {
        ((BottomNavigationView) a.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.nav_games);
        // The mode buttons belong to the games tab's view, so they only exist after the tab switch
        // has been processed.
        Host.idleUntil(() -> a.findViewById(button) != null);
        a.findViewById(button).performClick();
    }

    /** AllGamesFragment's grid for a player mode, once it has loaded. */
    private RecyclerView mode(int button) {
        tapMode(button);
        // Waits for both the fragment swap and the grid becoming visible, which only happens once
        // its first page has arrived.
        Host.idleUntil(() -> current() instanceof AllGamesFragment && current().getView().findViewById(R.id.recyclerView).isShown());
        return current().getView().findViewById(R.id.recyclerView);
    }

    private Intent tap(View view) {
        while (shadowOf(a).getNextStartedActivity() != null) ;
        view.performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void twoColumnGridLoadsPageTwoOnScroll() throws Exception {
        // 21 single-player games: page 1 has 20, page 2 (total_pages) the last one.
        RecyclerView grid = mode(R.id.singlePlayerButton);
        Host.screenshot(a, "all-games");
        assertEquals(20, grid.getAdapter().getItemCount());
        // Two columns: the first two cards share a top edge, and the third starts a new row lower
        // down at the first card's left edge.
        View first = grid.getChildAt(0), second = grid.getChildAt(1), third = grid.getChildAt(2);
        assertEquals(first.getTop(), second.getTop());
        assertTrue(third.getTop() > first.getTop() && third.getLeft() == first.getLeft());
        // Scrolling far past the end makes the fragment ask for page 2, which adds the single
        // remaining game: 20 + 1 = 21.
        grid.scrollBy(0, 10_000);
        Host.idleUntil(() -> grid.getAdapter().getItemCount() == 21);
        // A second scroll at the end, with page 2 the last page; the log check below proves no
        // page 3 was asked for.
        grid.scrollBy(0, 10_000);
        // Back reloads the categories, answered after any page that this scroll asked for.
        a.onBackPressed();
        Host.idleUntil(() -> a.findViewById(R.id.categoryRecyclerView).isShown());
        // The backend's request log; the trailing space after category=single makes the match end
        // exactly at the query string.
        String log = Files.readString(Path.of("target/backend.log"));
        assertTrue(log.contains("all_games?page=2&limit=20&category=single "));
        assertFalse(log.contains("all_games?page=3"));
    }

    @Test
    public void refusedFirstPageShowsTheMessageAndRetryLoads() {
        // The first page is refused with a server message, which the error layout must show.
        Host.answer(SINGLE, "{status:false,message:'سرور مشغول است'}");
        tapMode(R.id.singlePlayerButton);
        Host.idleUntil(() -> current() instanceof AllGamesFragment && a.findViewById(R.id.errorLayout).isShown());
        assertFalse(a.findViewById(R.id.loadingLayout).isShown());
        assertEquals("سرور مشغول است", ((TextView) a.findViewById(R.id.errorMessage)).getText().toString());
        // null removes the override, so the retry receives the normal 20-game first page.
        Host.answer(SINGLE, null);
        a.findViewById(R.id.retryButton).performClick();
        Host.idleUntil(() -> a.findViewById(R.id.recyclerView).isShown());
        assertEquals(20, ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void backBeforeTheFirstPageLeavesQuietly() {
        Host.answer(SINGLE, "{status:false,message:'سرور مشغول است'}");
        tapMode(R.id.singlePlayerButton);
        // Puts AllGamesFragment in place before back is pressed, so back lands while its first
        // request is still outstanding.
        a.getSupportFragmentManager().executePendingTransactions();
        a.onBackPressed();
        // Two seconds of idling let the refused answer arrive after the fragment is gone; that
        // late answer must not move the screen away from GamesFragment.
        Host.idleFor(2000);
        assertTrue(current() instanceof GamesFragment);
    }

    @Test
    public void statusGatesBothTapsAndStylesTheButton() {
        RecyclerView grid = mode(R.id.multiPlayerButton);
        // Multi-player games: ludo published, quiz published, laugh testing, archery pending.
        card(grid, 0, "بیشتر", R.color.colorPrimary, R.color.white, "ludo");
        card(grid, 2, "آزمایشی", R.color.colorPrimary2, R.color.colorAccent, "laugh");
        card(grid, 3, "بزودی..", R.color.grey_200, R.color.grey_500, null);
    }

    /**
     * Asserts one card's button label and colours, then taps the image and the button. With a null
     * slug, neither tap starts anything and each shows one toast, so the count rises by 2.
     * Otherwise, the image opens GamePanelActivity with a play URL ending in the slug, and the
     * button opens GameDetailsActivity with the same slug.
     */
    private void card(RecyclerView grid, int position, String label, int background, int text, String slug) {
        View card = grid.findViewHolderForAdapterPosition(position).itemView;
        MaterialButton more = card.findViewById(R.id.moreButton);
        assertEquals(label, more.getText().toString());
        // The button's tint default colour is compared with the resolved colour resource, not the
        // resource id.
        assertEquals(app.getColor(background), more.getBackgroundTintList().getDefaultColor());
        assertEquals(app.getColor(text), more.getCurrentTextColor());
        // Counted before the taps, so the two toasts from a blocked card can be told from earlier
        // ones.
        int toasts = ShadowToast.shownToastCount();
        Intent play = tap(card.findViewById(R.id.gameImageContainer)), details = tap(more);
        if (slug == null) {
            assertNull(play);
            assertNull(details);
            assertEquals(toasts + 2, ShadowToast.shownToastCount());
            assertEquals("موجود نیست..!", ShadowToast.getTextOfLatestToast());
            return;
        }
        assertEquals(GamePanelActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://gamehub.example/play/" + slug + "/", play.getStringExtra("game_url"));
        assertEquals(slug, play.getStringExtra("game_slug"));
        assertEquals(GameDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(slug, details.getStringExtra("game_slug"));
    }
}
