/*
 * Drives the game details screen against the backend replacement that Host starts, covering the
 * shown details, sharing, running a game, reviews, offline download and update, and external
 * links. Most tests open the screen through open(), which waits until the size text is filled as
 * the sign that the details request has answered. Server state is read straight from the backend
 * through call(), and the screen is then reopened to see what a fresh load shows. The download
 * test plays the part of DownloadManager by fetching the file itself and sending the completion
 * broadcast by hand.
 */
package com.talmetia.pro.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.pro.DB.DatabaseHelper;
import com.talmetia.pro.Host;
import com.talmetia.pro.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * NATIVE graphics is needed because Host.screenshot draws the decor view into a bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameDetailsActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Host.startBackend returns at once when the backend replacement already answers on port 443,
     * so running it before each test starts it at most once per JVM.
     */
    @Before
    public void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void detailsShareAndRunLogsStart() throws Exception {
        Activity a = open("sudoku");
        Host.screenshot(a, "game-details");
        // Host.texts puts each visible non-empty TextView's text on its own line, so an entry such
        // as "sara\n...\n..." only matches when the reviewer's name, date and comment are three
        // views in a row.
        String shown = Host.texts(a.getWindow().getDecorView());
        for (String s : new String[]{"سودوکو", "جدول اعداد را کامل کنید", "هر سطر، ستون", "تک نفره", "فکری", "5.0",
                "آفلاین: بدون اینترنت هم اجرا می‌شود", "sara\n1403/02/12\nخیلی خوب است", "مدیر\n1403/02/13\nممنون از نظر شما"}) {
            assertTrue(s, shown.contains(s));
        }
        // The size must be a whole number followed by " B", for example "2048 B".
        assertTrue(text(a, R.id.gameSize).matches("\\d+ B"));
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.screenshotsRecyclerView)).getAdapter().getItemCount());
        // Sharing goes through a chooser, so the shared text sits in the chooser intent's
        // EXTRA_INTENT and not on the started intent itself.
        shadowOf(a).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("بازی سودوکو را امتحان کنید!\nلینک بازی: https://games.example/play/sudoku/\nمنبع: https://arcade-portal.example",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // The install count is read from the screen before Run is clicked, for example 7; the
        // backend must then report more than 7 start clicks, and a freshly opened screen must show
        // "8".
        int before = Integer.parseInt(text(a, R.id.installsCount));
        a.findViewById(R.id.runButton).performClick();
        assertPanel(shadowOf(a).getNextStartedActivity(), "https://games.example/play/sudoku/", "sudoku");
        // The start click reaches the server asynchronously, so the test polls the backend rather
        // than asserting right after the click.
        Host.idleUntil(() -> call("GET", "game_details?slug=sudoku", null).optInt("start_clicks") > before);
        assertEquals(String.valueOf(before + 1), text(open("sudoku"), R.id.installsCount));
    }

    @Test
    public void unknownSlugSaysNotFoundAndNoSlugCloses() {
        // An unknown slug still loads asynchronously, so the not-found toast is waited for, and
        // the install button then shows the invalid label.
        Activity a = Robolectric.buildActivity(GameDetailsActivity.class, new Intent(app, GameDetailsActivity.class).putExtra("game_slug", "nope")).setup().get();
        Host.idleUntil(() -> "بازی یافت نشد".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("نامعتبر", text(a, R.id.installButton));
        // With no game_slug extra at all, the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(GameDetailsActivity.class, new Intent(app, GameDetailsActivity.class)).setup().get().isFinishing());
    }

    @Test
    public void reviewChecksRatingCommentLoginThenShowsAfterReload() throws Exception {
        Activity a = open("zombie");
        RatingBar rating = a.findViewById(R.id.userRatingBar);
        EditText comment = a.findViewById(R.id.reviewInput);
        // The zombie game starts with no reviews, so its average shows as 0.0.
        assertEquals("0.0", text(a, R.id.gameRatingText));
        // Validation runs in a fixed order: missing rating first, then empty comment, then no
        // logged-in user. Each step supplies only the input the previous toast asked for.
        submit(a, "لطفاً امتیاز دهید");
        rating.setRating(3);
        submit(a, "لطفاً نظر خود را بنویسید");
        comment.setText("خیلی ترسناک بود");
        submit(a, "شما لاگین نیستید. لطفاً ابتدا وارد شوید");
        // The account is registered through the backend API, and the OTP is read from the backend
        // log through Host.otpFor, because the code is never returned in a response.
        call("POST", "register", "{\"phone\":\"09366000601\",\"password\":\"p\",\"username\":\"mina\"}");
        JSONObject user = call("POST", "register/verify-otp", "{\"phone\":\"09366000601\",\"otp_code\":\"" + Host.otpFor("09366000601") + "\"}").getJSONObject("data");
        // Saving the user in the local database is enough for the already open activity to treat
        // the next submit as logged in.
        new DatabaseHelper(app).saveUser("09366000601", user.getString("user_key"), "mina", "phone", "mina@example.com", null);
        a.findViewById(R.id.submitReviewButton).performClick();
        Host.idleUntil(() -> Host.texts(a.findViewById(R.id.reviewsRecyclerView)).contains("mina\n"));
        // The new review is expected last in the list, and after the reload its 3-star rating
        // becomes the average of 3.0 while the rating bar resets to 0.
        assertTrue(Host.texts(a.findViewById(R.id.reviewsRecyclerView)).endsWith("خیلی ترسناک بود\n"));
        assertEquals("نظر شما با موفقیت ثبت شد", ShadowToast.getTextOfLatestToast());
        assertEquals("3.0", text(a, R.id.gameRatingText));
        assertEquals(0, rating.getRating(), 0);
        assertEquals("این بازی ویژگی ویژه‌ای ندارد\n", Host.texts(a.findViewById(R.id.featuresLayout)));
    }

    @Test
    public void downloadInternalGameThenRunOffline() throws Exception {
        Activity a = open("snake");
        assertEquals("دانلود", text(a, R.id.installButton));
        a.findViewById(R.id.installButton).performClick();
        // Confirming the dialog enqueues exactly one request with the shadow DownloadManager, and
        // a progress dialog stays open meanwhile.
        confirm("دانلود بازی آفلاین");
        ShadowDownloadManager dm = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE));
        Host.idleUntil(() -> dm.getRequestCount() == 1);
        assertTrue(Host.texts(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView()).contains("در حال دانلود بازی"));
        ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(0));
        // The shadow DownloadManager fetches nothing, so the test downloads the request's URI
        // itself and writes it to the request's destination.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, new File(request.getDestination().getPath()).toPath());
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Marking the request successful and broadcasting completion with id 0 lets the activity's
        // receiver finish the install, switch the label to offline run and dismiss the progress
        // dialog.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        Host.idleUntil(() -> text(a, R.id.installButton).equals("اجرا آفلاین"));
        Host.screenshot(a, "game-downloaded");
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        a.findViewById(R.id.installButton).performClick();
        assertPanel(shadowOf(a).getNextStartedActivity(), "file://" + new File(game("snake"), "index.html"), "snake");
    }

    @Test
    public void oldCopyAsksToUpdateAndExternalGameOpensItsLink() throws Exception {
        // Planting a local copy whose game_info.json says 0.9 makes the screen offer an update
        // instead of a download.
        File old = game("memory");
        old.mkdirs();
        Files.write(new File(old, "index.html").toPath(), "<p>0.9</p>".getBytes());
        Files.write(new File(old, "game_info.json").toPath(), "{\"version\":\"0.9\"}".getBytes());
        // The controller is kept so that the activity can be destroyed while the update download
        // is still pending.
        ActivityController<GameDetailsActivity> c = Robolectric.buildActivity(GameDetailsActivity.class, new Intent(app, GameDetailsActivity.class).putExtra("game_slug", "memory")).setup();
        Activity a = c.get();
        Host.idleUntil(() -> text(a, R.id.installButton).equals("به‌روزرسانی"));
        a.findViewById(R.id.installButton).performClick();
        confirm("به‌روزرسانی بازی آفلاین");
        Host.idleUntil(() -> shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount() == 1);
        // After destruction the progress dialog must no longer be showing, and because the
        // download never completed, a fresh screen still offers the update.
        c.destroy();
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals("به‌روزرسانی", text(open("memory"), R.id.installButton));

        // Chess is an external game: its button opens the game's link with ACTION_VIEW after a
        // confirmation dialog.
        Activity b = open("chess");
        assertEquals("باز کردن", text(b, R.id.installButton));
        b.findViewById(R.id.installButton).performClick();
        confirm("لینک خارجی");
        Intent link = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://gamehub.example/play/chess/", link.getDataString());
    }

    private Activity open(String slug) {
        Activity a = Robolectric.buildActivity(GameDetailsActivity.class, new Intent(app, GameDetailsActivity.class).putExtra("game_slug", slug)).setup().get();
        // An empty size text means the details have not loaded yet.
        Host.idleUntil(() -> text(a, R.id.gameSize).length() > 0);
        return a;
    }

    private File game(String slug) {
        // This is the same per-game directory the activity downloads into and reads back from.
        return new File(app.getExternalFilesDir(null), "offline_games/" + slug);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The toast is checked straight after the click without running the looper, so validation
     * toasts must be shown synchronously.
     */
    private static void submit(Activity a, String toast) {
        a.findViewById(R.id.submitReviewButton).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void confirm(String title) {
        // This takes the newest AlertDialog, checks its title and accepts it with the positive
        // button.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(d).getTitle().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void assertPanel(Intent i, String url, String slug) {
        assertEquals(GamePanelActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(url, i.getStringExtra("game_url"));
        assertEquals(slug, i.getStringExtra("game_slug"));
    }

    /**
     * Asks the backend directly with an optional UTF-8 JSON body and parses the reply. Any failure
     * is rethrown as AssertionError, which lets the idleUntil lambdas call it without handling
     * checked exceptions.
     */
    private static JSONObject call(String method, String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://arcade-portal.example/api/v2/" + path).openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
