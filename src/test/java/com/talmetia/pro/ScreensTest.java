/*
 * Smoke tests for every screen. Host.startBackend runs before each test. The open helper builds
 * the activity with optional string extras and drives it to resumed. It then asserts that the
 * activity has not finished and that a view it must show is present. mainAndEachTab also clears
 * the first-run flag, then selects each bottom-navigation item in turn and checks which fragment
 * sits in fragment_container.
 */
package com.talmetia.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talmetia.pro.Activity.ActivityPurchas;
import com.talmetia.pro.Activity.PrivacyPolicyActivity;
import com.talmetia.pro.Activity.WebViewZarinPal;
import com.talmetia.pro.Auth.LoginActivity;
import com.talmetia.pro.Auth.RegisterActivity;
import com.talmetia.pro.Auth.SubscriptionActivity;
import com.talmetia.pro.Fragment.GamesFragment;
import com.talmetia.pro.Fragment.HomeFragment;
import com.talmetia.pro.Fragment.ProfileFragment;
import com.talmetia.pro.Fragment.ToolsFragment;
import com.talmetia.pro.Game.GameDetailsActivity;
import com.talmetia.pro.Game.GamePanelActivity;
import com.talmetia.pro.Offline.OfflineGamesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each activity of the manifest opens, and each tab of MainActivity's bottom navigation loads its fragment. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The application context, used to build intents and to reach SharedPreferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs ahead of every test, before any activity is built.
     */
    @Before
    public void backend() throws Exception {
        Host.startBackend();
    }

    /**
     * extras are read as key/value pairs: ("game_slug", "sudoku") becomes putExtra("game_slug",
     * "sudoku"). An odd count throws ArrayIndexOutOfBoundsException at extras[i + 1]. The simple
     * class name is the assertion message, so a failure names the screen.
     */
    private Activity open(Class<? extends Activity> type, int shownView, String... extras) {
        Intent intent = new Intent(context, type);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // isFinishing is true if the activity called finish() during setup, for example by leaving
        // for another screen at once.
        assertFalse(type.getSimpleName(), activity.isFinishing());
        // shownView must be a view of the activity's own layout; a null result means that layout
        // was not set.
        assertNotNull(type.getSimpleName(), activity.findViewById(shownView));
        return activity;
    }

    @Test
    public void welcome() {
        open(WelcomeActivity.class, R.id.guestLogin);
    }

    @Test
    public void login() {
        open(LoginActivity.class, R.id.loginButton);
    }

    @Test
    public void register() {
        open(RegisterActivity.class, R.id.registerButton);
    }

    @Test
    public void subscription() {
        open(SubscriptionActivity.class, R.id.subscriptionTypeSpinner);
    }

    @Test
    public void privacyPolicy() {
        open(PrivacyPolicyActivity.class, R.id.webView_p);
    }

    @Test
    public void gameDetails() {
        // GameDetailsActivity is given the slug it loads.
        open(GameDetailsActivity.class, R.id.installButton, "game_slug", "sudoku");
    }

    @Test
    public void gamePanel() {
        // The panel receives both the page URL and the slug, the same two extras the offline list
        // passes when a game is tapped.
        open(GamePanelActivity.class, R.id.webView, "game_url", "https://games.example/play/sudoku/", "game_slug", "sudoku");
    }

    @Test
    public void offlineGames() {
        open(OfflineGamesActivity.class, R.id.offlineRecyclerView);
    }

    @Test
    public void purchase() {
        open(ActivityPurchas.class, R.id.subscribeButton);
    }

    @Test
    public void paymentPage() {
        // The payment page takes its address from the "url" extra.
        open(WebViewZarinPal.class, R.id.webview, "url", "https://portal.example/panel");
    }

    @Test
    public void mainAndEachTab() {
        // commit() writes synchronously, so isFirstRun=false is stored in MyPrefs before
        // MainActivity is built on the next line.
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        AppCompatActivity main = (AppCompatActivity) open(MainActivity.class, R.id.bottomNavigation);
        // Right after launch, the home fragment must fill fragment_container.
        assertEquals(HomeFragment.class, shown(main).getClass());
        BottomNavigationView navigation = main.findViewById(R.id.bottomNavigation);
        // items and fragments are parallel arrays: selecting items[i] must show fragments[i]. Home
        // comes last so that returning to it from another tab is also checked.
        int[] items = {R.id.nav_games, R.id.nav_tools, R.id.nav_profile, R.id.nav_home};
        Class<?>[] fragments = {GamesFragment.class, ToolsFragment.class, ProfileFragment.class, HomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            navigation.setSelectedItemId(items[i]);
            // The condition is already true; the fragment check follows this call.
            Host.idleUntil(() -> true);
            assertEquals(fragments[i], shown(main).getClass());
        }
    }

    /**
     * Returns whatever fragment fills fragment_container. A null result makes the caller's
     * getClass() throw.
     */
    private static Fragment shown(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
