/*
 * Checks the WebView screen that runs a game. It tests which URL the screen loads online and
 * offline, that the saved user's key is exposed to the page, and that the back button only exits
 * on a second quick press. Each test builds the activity through start() with a game_url and
 * game_slug extra.
 */
package com.talmetia.pro.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import com.talmetia.pro.DB.DatabaseHelper;
import com.talmetia.pro.R;
import com.talmetia.pro.WebAppInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GamePanelActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void loadsUrlGivesUserKeyAndBackTwiceLeaves() {
        new DatabaseHelper(app).saveUser("09366000602", "key-602", "nima", "phone", "nima@example.com", null);
        GamePanelActivity a = start("https://games.example/play/sudoku/", "sudoku");
        WebView web = a.findViewById(R.id.webView);
        assertEquals("https://games.example/play/sudoku/", shadowOf(web).getLastLoadedUrl());
        // The key saved in the local database is reachable from the page through the JavaScript
        // interface registered as "Android".
        assertEquals("key-602", ((WebAppInterface) shadowOf(web).getJavascriptInterface("Android")).getPrivateKey());
        // The first back press only shows the press-again toast. After three idle seconds that
        // window has passed, so the next press again does not finish, and only a press straight
        // after it closes the screen.
        a.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("برای خروج دوباره دکمه بازگشت را فشار دهید", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        a.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(a.isFinishing());
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void offlineLoadsLocalCopyOrClosesAndNoUrlCloses() throws Exception {
        // A null active network makes the activity treat the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        File index = new File(app.getExternalFilesDir(null), "offline_games/snake/index.html");
        index.getParentFile().mkdirs();
        Files.write(index.toPath(), "<p>snake</p>".getBytes());
        WebView web = start("https://games.example/play/snake/", "snake").findViewById(R.id.webView);
        assertEquals("file://" + index, shadowOf(web).getLastLoadedUrl());
        // Offline with no local copy for maze, the activity finishes and asks for a download.
        assertTrue(start("https://games.example/play/maze/", "maze").isFinishing());
        assertEquals("بازی آفلاین یافت نشد. لطفاً آن را دانلود کنید.", ShadowToast.getTextOfLatestToast());
        // Without a game_url the activity finishes, even though a local copy for the slug exists.
        assertTrue(start(null, "snake").isFinishing());
    }

    private GamePanelActivity start(String url, String slug) {
        Intent i = new Intent(app, GamePanelActivity.class).putExtra("game_url", url).putExtra("game_slug", slug);
        return Robolectric.buildActivity(GamePanelActivity.class, i).setup().get();
    }
}
