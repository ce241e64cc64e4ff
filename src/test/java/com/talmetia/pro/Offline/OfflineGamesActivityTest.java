package com.talmetia.pro.Offline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.pro.Game.GamePanelActivity;
import com.talmetia.pro.Host;
import com.talmetia.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Native graphics mode has Robolectric draw views with real rendering instead of no-op canvases,
 * which matters for the screenshot taken below.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineGamesActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void listsCompleteFoldersAndTapPlaysLocalFile() throws Exception {
        // The returned File is kept because the expected game_url is built from its path.
        File index = put("maze", "index.html", "<p>maze</p>");
        put("maze", "game_info.json", "{\"name\":\"هزارتو\",\"slug\":\"maze\",\"version\":\"1.1\"}");
        // snake gets only game_info.json and no index.html, so it is the incomplete folder that
        // must stay out of the list.
        put("snake", "game_info.json", "{\"name\":\"مار\",\"slug\":\"snake\",\"version\":\"2.0\"}");
        Activity a = start();
        RecyclerView list = a.findViewById(R.id.offlineRecyclerView);
        // The awaited condition is exactly one row: maze is shown and snake is not.
        Host.idleUntil(() -> list.getChildCount() == 1);
        Host.screenshot(a, "offline-games");
        // The expected text is the screen title, then the name field from maze's game_info.json,
        // each followed by a newline, so any extra row or label would break the match.
        assertEquals("بازی‌های آفلاین\nهزارتو\n", Host.texts(a.getWindow().getDecorView()));
        // The click goes to the row's gameImageContainer, not the row itself.
        list.getChildAt(0).findViewById(R.id.gameImageContainer).performClick();
        // The activity is not really launched; Robolectric records the intent, and this call
        // returns it.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(GamePanelActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("file://" + index, i.getStringExtra("game_url"));
        assertEquals("maze", i.getStringExtra("game_slug"));
    }

    @Test
    public void noneSaysSo() {
        // No folders are written in this test, so the activity finds no games.
        start();
        assertEquals("هیچ بازی آفلاینی یافت نشد", ShadowToast.getTextOfLatestToast());
    }

    private Activity start() {
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(OfflineGamesActivity.class, new Intent(app, OfflineGamesActivity.class)).setup().get();
    }

    /**
     * Writes text to <external files dir>/offline_games/<slug>/<name>, creating the folders first,
     * and returns the written file. Files.write creates or truncates the file.
     */
    private File put(String slug, String name, String text) throws Exception {
        File f = new File(app.getExternalFilesDir(null), "offline_games/" + slug + "/" + name);
        f.getParentFile().mkdirs();
        return Files.write(f.toPath(), text.getBytes()).toFile();
    }
}
