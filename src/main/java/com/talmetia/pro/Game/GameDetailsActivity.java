/*
 * Shows one game's details screen, chosen by the slug in the starting intent, and lets the user
 * play it online, download it for offline play, open an external link or post a review. onCreate
 * binds the views and calls fetchGameDetails. Its Volley response fills the screen, sets gameType,
 * gameUrl, externalUrl and latestVersion, and then calls updateInstallButton. An offline download
 * passes through startDownload (a HEAD check), then proceedWithDownload (which enqueues the zip
 * with DownloadManager), then a 500 ms progress poll and a completion receiver, and both of those
 * call checkDownloadStatus, which unzips on a worker thread and records the new version.
 * downloadId, progressDialog, downloadReceiver and handler are shared by these steps and are reset
 * by checkDownloadStatus, the cancel button and onDestroy.
 */
package com.talmetia.pro.Game;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.talmetia.pro.DB.DatabaseHelper;
import com.talmetia.pro.R;
import com.talmetia.pro.library.CustomAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields stay null or zero until the details response arrives, so every click handler checks
 * them or depends on the button state set by updateInstallButton.
 */
public class GameDetailsActivity extends AppCompatActivity {
    private String TAG = "GameDetailsActivity_log";
    /**
     * gameRatingText and gameRatingText2 both show the same average rating, formatted once per
     * response.
     */
    private TextView gameName, gameDescription, explanations, gameCategory, gameSubCategory, installsCount, gameSize, gameRatingText, expandDescription, gameRatingText2;
    private ImageView gameImage;
    private Button runButton, installButton;
    private LinearLayout featuresLayout;
    private RecyclerView screenshotsRecyclerView, reviewsRecyclerView;
    private RatingBar userRatingBar;
    private EditText reviewInput;
    private ProgressBar downloadProgressBar;
    private RequestQueue requestQueue;
    private DownloadManager downloadManager;
    /**
     * gameType picks one of three paths: "Internal" for downloadable zips, "External" or "Ads" for
     * links, anything else for a disabled button. latestVersion stays null when the response has
     * no latest_version object. currentVersion is re-read from game_info.json on each install
     * click and each button refresh.
     */
    private String gameUrl, gameSlug, imageUrl, gameType, externalUrl, currentVersion, latestVersion, userSubscription;
    /**
     * gameId is taken from the response and used only as the string game_id sent by logGameClick;
     * it is 0 until the first successful fetch.
     */
    private int gameId;
    private boolean isDescriptionExpanded = false;
    /**
     * -1 means no download is active; the progress poll, the receiver filter and the cancel button
     * all read this value, and checkDownloadStatus puts it back to -1.
     */
    private long downloadId = -1;
    private DatabaseHelper dbHelper;
    /**
     * The handler is bound to the main looper, so progressRunnable runs on the UI thread and may
     * update dialog views directly.
     */
    private Handler handler;
    private AlertDialog progressDialog;
    /**
     * A new receiver is created for each download and is registered only between enqueue and
     * completion or cancel.
     */
    private BroadcastReceiver downloadReceiver;
    private Runnable progressRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar title is cleared so the name appears only in the layout's gameName view
        // once the fetch fills it.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        gameName = findViewById(R.id.gameName);
        gameDescription = findViewById(R.id.gameDescription);
        explanations = findViewById(R.id.explanations);
        gameImage = findViewById(R.id.gameImage);
        runButton = findViewById(R.id.runButton);
        installButton = findViewById(R.id.installButton);
        gameRatingText = findViewById(R.id.gameRatingText);
        gameRatingText2 = findViewById(R.id.gameRatingText2);
        gameCategory = findViewById(R.id.gameCategory);
        gameSubCategory = findViewById(R.id.gameSubCategory);
        installsCount = findViewById(R.id.installsCount);
        gameSize = findViewById(R.id.gameSize);
        expandDescription = findViewById(R.id.expandDescription);
        featuresLayout = findViewById(R.id.featuresLayout);
        screenshotsRecyclerView = findViewById(R.id.screenshotsRecyclerView);
        reviewsRecyclerView = findViewById(R.id.reviewsRecyclerView);
        userRatingBar = findViewById(R.id.userRatingBar);
        reviewInput = findViewById(R.id.reviewInput);
        downloadProgressBar = findViewById(R.id.downloadProgressBar);

        // Screenshots scroll horizontally and reviews vertically; their adapters are attached
        // later in the fetch response handler.
        screenshotsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        reviewsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // One request queue belongs to this screen; details, review and click requests all go
        // through it, and onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this);
        // When the download service is absent, this stays null, and startDownload stops with a
        // toast before it enqueues anything.
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        handler = new Handler(Looper.getMainLooper());

        dbHelper = new DatabaseHelper(this);

        // The screen needs a slug. Without one it finishes at once, and the return skips wiring
        // the listeners on an activity that is closing.
        gameSlug = getIntent().getStringExtra("game_slug");
        if (gameSlug != null) {
            fetchGameDetails(gameSlug);
        } else {
            Toast.makeText(this, "خطا: بازی یافت نشد", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Tapping the image opens the online game like the run button does, but it sends no click
        // log. Before the fetch succeeds gameUrl is null, so taps only show a toast.
        gameImage.setOnClickListener(v -> {
            if (gameUrl != null) {
                Intent intent = new Intent(this, GamePanelActivity.class);
                intent.putExtra("game_url", gameUrl);
                intent.putExtra("game_slug", gameSlug);
                startActivity(intent);
            } else {
                Toast.makeText(this, "آدرس بازی در دسترس نیست", Toast.LENGTH_SHORT).show();
            }
        });

        runButton.setOnClickListener(v -> {
            if (gameUrl != null) {
                // The ternary gives the same value as a single getFirstUserKey call, which may be
                // null when no user is stored. The subscription level falls back to "none".
                String userId = dbHelper.getFirstUserKey() != null ? dbHelper.getFirstUserKey() : null;
                // The "start" click is sent asynchronously, so the game panel opens without
                // waiting for the log request.
                logGameClick(String.valueOf(gameId), "start", gameType, "fa", userId, userSubscription != null ? userSubscription : "none");
                Intent intent = new Intent(this, GamePanelActivity.class);
                intent.putExtra("game_url", gameUrl);
                intent.putExtra("game_slug", gameSlug);
                startActivity(intent);
            } else {
                Toast.makeText(this, "آدرس بازی در دسترس نیست", Toast.LENGTH_SHORT).show();
            }
        });

        // The explanations text toggles between a three-line preview and unlimited lines, and the
        // link text flips between "more" and "less" to match.
        expandDescription.setOnClickListener(v -> {
            if (isDescriptionExpanded) {
                explanations.setMaxLines(3);
                expandDescription.setText("بیشتر");
            } else {
                explanations.setMaxLines(Integer.MAX_VALUE);
                expandDescription.setText("کمتر");
            }
            isDescriptionExpanded = !isDescriptionExpanded;
        });

        installButton.setOnClickListener(v -> {
            handleInstallButtonClick();
        });

        // The review uses the slug read in onCreate, the same slug the details were fetched with.
        findViewById(R.id.submitReviewButton).setOnClickListener(v -> submitReview(gameSlug));
    }

    /**
     * Picks an action from the local offline copy, its stored version and connectivity. Example:
     * an Internal game with index.html and stored version "3" while latestVersion is "3" launches
     * the local file. With stored "2" and a network, the update dialog appears. With stored "2"
     * and no network, the old local copy still launches. External or Ads games reach their link
     * dialog only when online; offline they get the no-offline-file toast.
     */
    private void handleInstallButtonClick() {
        File gameDir = new File(getExternalFilesDir(null), "offline_games/" + gameSlug);
        File indexHtml = new File(gameDir, "index.html");
        File gameInfo = new File(gameDir, "game_info.json");

        // The value is reset first, so a missing or unreadable game_info.json counts as "no
        // version" and a value from an earlier click does not carry over. proceedWithDownload
        // later writes this value back.
        currentVersion = null;
        if (gameInfo.exists()) {
            try {
                JSONObject info = new JSONObject(readFile(gameInfo));
                // optString with a null fallback gives null when the key is absent, which keeps
                // the version check below from matching.
                currentVersion = info.optString("version", null);
            } catch (Exception e) {
                Log.e(TAG, "خطا در خواندن game_info.json: " + e.getMessage());
            }
        }

        // When latestVersion is null because the response had no latest_version, equals returns
        // false. Even a complete local copy then goes to the online dialog branch.
        if ("Internal".equals(gameType) && indexHtml.exists() && currentVersion != null && currentVersion.equals(latestVersion)) {
            Intent intent = new Intent(this, GamePanelActivity.class);
            intent.putExtra("game_url", "file://" + indexHtml.getAbsolutePath());
            intent.putExtra("game_slug", gameSlug);
            startActivity(intent);
        } else if (isNetworkAvailable()) {
            showDownloadWarning();
        } else if ("Internal".equals(gameType) && indexHtml.exists()) {
            Intent intent = new Intent(this, GamePanelActivity.class);
            intent.putExtra("game_url", "file://" + indexHtml.getAbsolutePath());
            intent.putExtra("game_slug", gameSlug);
            startActivity(intent);
        } else {
            Toast.makeText(this, "فایل بازی آفلاین موجود نیست", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the whole file with one read call into a buffer sized by file.length() and decodes it
     * with the platform default charset. It is used only for the small game_info.json.
     */
    private String readFile(File file) throws IOException {
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            fis.read(data);
            return new String(data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.game_details_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_share) {
            // The shared text is built from the currently displayed name and gameUrl, so it
            // reflects whatever the last successful fetch set.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String baseUrl = "https://arcade-portal.example";
            String shareMessage = "بازی " + gameName.getText() + " را امتحان کنید!\n" +
                    "لینک بازی: " + gameUrl + "\n" +
                    "منبع: " + baseUrl;
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(shareIntent, "اشتراک‌گذاری بازی"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * GETs the details for a slug, with the user's bearer token when one is stored. Inside the
     * response handler, game, features, reviews, average_rating and start_clicks are read with
     * throwing getters. If any one is missing, the catch shows a toast, the rest of the screen is
     * left as it was, and updateInstallButton is not reached from that path.
     */
    private void fetchGameDetails(String slug) {
        String url = "https://arcade-portal.example/api/v2/game_details?slug=" + slug;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    try {
                        boolean status = response.getBoolean("status");
                        // A false status carries a server message, shown in a long toast; no
                        // fields are updated in that case.
                        if (status) {
                            JSONObject game = response.getJSONObject("game");
                            JSONArray features = response.getJSONArray("features");
                            JSONArray reviews = response.getJSONArray("reviews");
                            double averageRating = response.getDouble("average_rating");
                            // latest_version and user_subscription are optional; the subscription
                            // defaults to "none" and is later sent with every click log.
                            JSONObject latestVersionObj = response.optJSONObject("latest_version");
                            userSubscription = response.optString("user_subscription", "none");

                            gameId = game.getInt("id");
                            gameType = game.getString("type");
                            // optString with a null fallback makes an absent external_url null,
                            // which updateInstallButton turns into a disabled open button.
                            externalUrl = game.optString("external_url", null);
                            Log.d(TAG, "gameType: " + gameType);
                            Log.d(TAG, "externalUrl: " + externalUrl);

                            gameName.setText(game.getString("name"));
                            explanations.setText(game.optString("explanations", ""));
                            gameDescription.setText(game.optString("description", ""));
                            // "%.1f" rounds to one decimal, e.g. 3.46 gives "3.5". The output uses
                            // the device's default locale.
                            gameRatingText.setText(String.format("%.1f", averageRating));
                            gameRatingText2.setText(String.format("%.1f", averageRating));
                            // getCategoryText turns known category keys into Persian labels and
                            // passes unknown keys through unchanged.
                            gameCategory.setText(getCategoryText(game.getString("category")));
                            gameSubCategory.setText(getCategoryText(game.getString("subcategory")));
                            // The start click count is shortened by formatNum, e.g. 15300 becomes
                            // "15K".
                            installsCount.setText(formatNum(response.getInt("start_clicks")));

                            gameUrl = game.getString("url");
                            imageUrl = game.optString("image", null);

                            if (latestVersionObj != null) {
                                latestVersion = latestVersionObj.getString("version");
                                // Internal games are sized from the same version-specific download
                                // URL that startDownload later uses; other types are sized from
                                // their external URL.
                                String downloadUrl = gameType.equals("Internal") ? "https://arcade-portal.example/api/v2/game_download?slug=" + slug + "&version=" + latestVersion : externalUrl;
                                fetchFileSize(downloadUrl, gameSize);
                            } else {
                                // With no version information a fixed size text is shown, and no
                                // HEAD request is made.
                                gameSize.setText("5MB");
                            }


                            if (imageUrl != null) {
                                // Glide shows the placeholder while loading and the error drawable
                                // if the image cannot be loaded.
                                Glide.with(this).load(imageUrl)
                                        .placeholder(R.drawable.ic_launcher_foreground)
                                        .error(R.drawable.ic_launcher_background)
                                        .into(gameImage);
                            } else {
                                gameImage.setImageResource(R.drawable.ic_launcher_background);
                            }

                            // Old rows are cleared first, because this handler runs again after a
                            // review is submitted.
                            featuresLayout.removeAllViews();
                            if (features.length() == 0) {
                                TextView noFeaturesText = new TextView(this);
                                noFeaturesText.setText("این بازی ویژگی ویژه‌ای ندارد");
                                noFeaturesText.setTextColor(getResources().getColor(android.R.color.black));
                                featuresLayout.addView(noFeaturesText);
                            } else {
                                featuresLayout.setVisibility(View.VISIBLE);
                                for (int i = 0; i < features.length(); i++) {
                                    JSONObject feature = features.getJSONObject(i);
                                    TextView featureText = new TextView(this);
                                    featureText.setText(feature.getString("feature_name") + ": " + feature.optString("description", ""));
                                    featureText.setTextColor(getResources().getColor(android.R.color.black));
                                    featuresLayout.addView(featureText);
                                }
                            }

                            // The screenshot strip shows the cover image three times, or is empty
                            // when the game has no image.
                            List<String> screenshots = new ArrayList<>();
                            for (int i = 0; i < 3; i++) {
                                if (imageUrl != null) screenshots.add(imageUrl);
                            }
                            ScreenshotAdapter screenshotAdapter = new ScreenshotAdapter(this, screenshots);
                            screenshotsRecyclerView.setAdapter(screenshotAdapter);

                            // Each top-level review and each reply needs rating and created_at; if
                            // one is missing, the JSONException stops the whole response handler.
                            // Admin entries are shown under a fixed admin name instead of their
                            // username, and missing usernames become "anonymous".
                            List<Review> reviewList = new ArrayList<>();
                            for (int i = 0; i < reviews.length(); i++) {
                                JSONObject review = reviews.getJSONObject(i);
                                boolean isAdminReply = review.optBoolean("is_admin_reply", false);
                                String username = review.optString("username", "ناشناس");
                                if (isAdminReply) {
                                    username = "مدیر";
                                }
                                Review mainReview = new Review(
                                        username,
                                        review.getInt("rating"),
                                        review.optString("comment", ""),
                                        review.getString("created_at"),
                                        isAdminReply
                                );
                                // Replies are optional and are nested into their parent's replies
                                // list, so the adapter receives only top-level reviews.
                                JSONArray replies = review.optJSONArray("replies");
                                if (replies != null) {
                                    for (int j = 0; j < replies.length(); j++) {
                                        JSONObject reply = replies.getJSONObject(j);
                                        isAdminReply = reply.optBoolean("is_admin_reply", false);
                                        username = isAdminReply ? "مدیر" : reply.optString("username", "ناشناس");
                                        Review replyObj = new Review(
                                                username,
                                                reply.getInt("rating"),
                                                reply.optString("comment", ""),
                                                reply.getString("created_at"),
                                                isAdminReply
                                        );
                                        mainReview.replies.add(replyObj);
                                    }
                                }
                                reviewList.add(mainReview);
                            }
                            ReviewAdapter reviewAdapter = new ReviewAdapter(this, reviewList);
                            reviewsRecyclerView.setAdapter(reviewAdapter);

                            // Runs last, so the button sees the gameType, externalUrl and
                            // latestVersion set above.
                            updateInstallButton();
                        } else {
                            String message = response.optString("message", "خطا در دریافت اطلاعات");
                            Toast.makeText(this, "خطا: " + message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "خطای JSON: " + e.getMessage());
                        Toast.makeText(this, "خطا در پردازش داده‌ها: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                },
                error -> {
                    // A 404 gets a "game not found" message and other statuses show their code;
                    // without a network response the generic text stays. The body is logged only
                    // for diagnosis.
                    String errorMessage = "خطا در دریافت اطلاعات بازی";
                    if (error.networkResponse != null) {
                        errorMessage = "خطای سرور: کد " + error.networkResponse.statusCode;
                        if (error.networkResponse.statusCode == 404) {
                            errorMessage = "بازی یافت نشد";
                        }
                        try {
                            String responseBody = new String(error.networkResponse.data, "UTF-8");
                            Log.e(TAG, "جزئیات خطای سرور: " + responseBody);
                        } catch (Exception e) {
                            Log.e(TAG, "خطا در خواندن پاسخ خطا: " + e.getMessage());
                        }
                    }
                    Log.e(TAG, "خطای شبکه: " + (error.getMessage() != null ? error.getMessage() : "ناشناخته"));
                    Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                    // The button is refreshed even on failure. On a first load gameType is still
                    // null, so the button is set to the disabled "invalid" state.
                    updateInstallButton();
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                String userKey = dbHelper.getFirstUserKey();
                if (userKey != null) {
                    headers.put("Authorization", "Bearer " + userKey);
                }
                headers.put("Content-Type", "application/json");
                Log.d(TAG, "Headers set: Authorization=" + (userKey != null ? "Bearer ***" : "null"));
                return headers;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Uses integer division, so values are cut down rather than rounded: 1999 gives "1K",
     * 2,500,000 gives "2M", and 999 is returned as is. Negative counts fall into the first branch
     * unchanged.
     */
    private String formatNum(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        } else if (count < 1000000) {
            int value = count / 1000;
            return value + "K";
        } else if (count < 1000000000) {
            int value = count / 1000000;
            return value + "M";
        } else {
            int value = count / 1000000000;
            return value + "B";
        }
    }

    /**
     * Sets the button label and enabled state from gameType and the local offline folder. For
     * Internal games it shows offline run if index.html exists and its version equals
     * latestVersion, update if index.html exists with another or no version, and download if there
     * is no index.html. External and Ads games get an open label that is enabled only when
     * externalUrl is non-empty; any other type, including null, is disabled.
     */
    private void updateInstallButton() {
        File gameDir = new File(getExternalFilesDir(null), "offline_games/" + gameSlug);
        File indexHtml = new File(gameDir, "index.html");
        File gameInfo = new File(gameDir, "game_info.json");

        // The version is re-read on every refresh, so after extraction rewrites game_info.json the
        // label switches to offline run.
        currentVersion = null;
        if (gameInfo.exists()) {
            try {
                JSONObject info = new JSONObject(readFile(gameInfo));
                currentVersion = info.optString("version", null);
            } catch (Exception e) {
                Log.e(TAG, "خطا در خواندن game_info.json: " + e.getMessage());
            }
        }

        if ("Internal".equals(gameType)) {
            if (indexHtml.exists()) {
                if (currentVersion != null && currentVersion.equals(latestVersion)) {
                    installButton.setText("اجرا آفلاین");
                    installButton.setEnabled(true);
                } else {
                    installButton.setText("به‌روزرسانی");
                    installButton.setEnabled(true);
                }
            } else {
                installButton.setText("دانلود");
                installButton.setEnabled(true);
            }
        } else if ("External".equals(gameType) || "Ads".equals(gameType)) {
            installButton.setText("باز کردن");
            installButton.setEnabled(externalUrl != null && !externalUrl.isEmpty());
        } else {
            installButton.setText("نامعتبر");
            installButton.setEnabled(false);
        }
    }


    /**
     * Sends a HEAD request on an AsyncTask worker and writes the result in onPostExecute on the UI
     * thread. A positive Content-Length is formatted. A zero or unknown length (-1) shows a fixed
     * "3MB". An IOException, including a malformed or null URL, shows "5MB".
     */
    private void fetchFileSize(String downloadUrl, TextView gameSizeTextView) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    URL url = new URL(downloadUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("HEAD");
                    connection.connect();
                    long fileSize = connection.getContentLengthLong();
                    connection.disconnect();
                    if (fileSize > 0) {
                        return formatFileSize(fileSize);
                    } else {
                        return "3MB";
                    }
                } catch (IOException e) {
                    Log.e(TAG, "خطا در دریافت اندازه فایل: " + e.getMessage());
                    return "5MB";
                }
            }

            @Override
            protected void onPostExecute(String size) {
                gameSizeTextView.setText(size);
            }
        }.execute();
    }

    /**
     * Example: 1,572,864 bytes has log base 1024 of about 2.06, so exp is 2, the prefix is "M" and
     * the text is "1.5 MB". Values under 1024 return early as plain bytes, e.g. "512 B", which
     * keeps exp at least 1 for the prefix lookup.
     */
    private String formatFileSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        String pre = "KMGTPE".charAt(exp - 1) + "";
        return String.format("%.1f %sB", bytes / Math.pow(1024, exp), pre);
    }

    /**
     * Checks, in order, that a rating was given, that the trimmed comment is non-empty and that a
     * user key is stored. Each failing check shows a toast and returns before any network call.
     */
    private void submitReview(String gameSlug) {
        float rating = userRatingBar.getRating();
        String comment = reviewInput.getText().toString().trim();

        if (rating == 0) {
            Toast.makeText(this, "لطفاً امتیاز دهید", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(comment)) {
            Toast.makeText(this, "لطفاً نظر خود را بنویسید", Toast.LENGTH_SHORT).show();
            return;
        }

        String userKey = dbHelper.getFirstUserKey();
        if (userKey == null) {
            Toast.makeText(this, "شما لاگین نیستید. لطفاً ابتدا وارد شوید", Toast.LENGTH_LONG).show();
            return;
        }

        String url = "https://arcade-portal.example/api/v2/submit_review";
        JSONObject reviewData = new JSONObject();

        try {
            reviewData.put("game_slug", gameSlug);
            // The rating is sent as an int, so any fractional part from the bar is dropped, e.g.
            // 3.5 becomes 3.
            reviewData.put("rating", (int) rating);
            reviewData.put("comment", comment);
        } catch (Exception e) {
            Log.e(TAG, "خطای JSON: " + e.getMessage());
            Toast.makeText(this, "خطا در آماده‌سازی درخواست: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, reviewData,
                response -> {
                    try {
                        boolean status = response.getBoolean("status");
                        if (status) {
                            Toast.makeText(this, "نظر شما با موفقیت ثبت شد", Toast.LENGTH_SHORT).show();
                            reviewInput.setText("");
                            userRatingBar.setRating(0);
                            // On success the form is cleared and the full details are fetched
                            // again, so the new review and the updated average appear.
                            fetchGameDetails(gameSlug);
                        } else {
                            String message = response.optString("message", "خطا در ثبت نظر");
                            Toast.makeText(this, "خطا: " + message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "خطای JSON در پاسخ: " + e.getMessage());
                        Toast.makeText(this, "خطا در پردازش پاسخ سرور: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                },
                error -> {
                    // The error path prefers the server's JSON message. If the body cannot be
                    // parsed it appends the HTTP status, and with no response at all it appends
                    // the network error text.
                    String errorMessage = "خطا در ارسال نظر";
                    if (error.networkResponse != null) {
                        try {
                            String responseBody = new String(error.networkResponse.data, "UTF-8");
                            JSONObject errorJson = new JSONObject(responseBody);
                            errorMessage = "خطا: " + errorJson.optString("message", "خطای ناشناخته");
                        } catch (Exception e) {
                            Log.e(TAG, "خطای پردازش پاسخ خطا: " + e.getMessage());
                            errorMessage += " (کد خطا: " + error.networkResponse.statusCode + ")";
                        }
                    } else {
                        errorMessage += " (اتصال به شبکه مشکل دارد: " + error.getMessage() + ")";
                    }
                    Log.e(TAG, "خطای شبکه: " + error.getMessage() + " (Status Code: " + (error.networkResponse != null ? error.networkResponse.statusCode : "null") + ")");
                    Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // userKey was checked for null above, so this request always carries a bearer
                // token.
                headers.put("Authorization", "Bearer " + userKey);
                headers.put("Content-Type", "application/json");
                Log.d(TAG, "Headers set: Authorization=Bearer ***");
                return headers;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Shows the confirmation matching the game type. Internal games offer download or update, and
     * the chosen word is also sent as the click action. External and Ads games open their link in
     * another app after a "download" click is logged. Any other type only shows a toast.
     */
    private void showDownloadWarning() {
        if ("Internal".equals(gameType)) {
            // The word follows updateInstallButton: a local index.html means an update.
            String action = new File(getExternalFilesDir(null), "offline_games/" + gameSlug + "/index.html").exists() ? "به‌روزرسانی" : "دانلود";
            // When offline, only the offline-mode warning is shown and no download can start from
            // this dialog.
            if (!isNetworkAvailable()) {
                new CustomAlertDialog.Builder(this)
                        .setTitle("هشدار")
                        .setMessage("در حالت آفلاین، خدمات ویژه کار نمی‌کنند. این حالت فقط برای زمانی است که اینترنت ندارید.")
                        .setPositiveButton("باشه", null)
                        .setPrimaryColor(ContextCompat.getColor(this, R.color.colorPrimary))
                        .setCancelable(true)
                        .show();
            } else {
                new CustomAlertDialog.Builder(this)
                        .setTitle(action + " بازی آفلاین")
                        .setMessage("آیا می‌خواهید بازی را برای استفاده آفلاین " + action.toLowerCase() + " کنید؟")
                        .setPositiveButton(action, v -> startDownload(action))
                        .setNegativeButton("لغو", null)
                        .setPrimaryColor(ContextCompat.getColor(this, R.color.colorPrimary))
                        .setCancelable(true)
                        .show();
            }
        } else if ("External".equals(gameType) || "Ads".equals(gameType)) {
            if (externalUrl != null && !externalUrl.isEmpty()) {
                new CustomAlertDialog.Builder(this)
                        .setTitle("لینک خارجی")
                        .setMessage("این یک لینک خارجی است. مایل به باز کردن آن هستید؟")
                        .setPositiveButton("بله", v -> {
                            // The click is logged before the link opens, so it is sent even if no
                            // app can open the URL.
                            String userId = dbHelper.getFirstUserKey() != null ? dbHelper.getFirstUserKey() : null;
                            logGameClick(String.valueOf(gameId), "download", gameType, "fa", userId, userSubscription != null ? userSubscription : "none");
                            try {
                                // Errors from opening the link, such as no activity able to handle
                                // the URI, are caught and shown as a toast instead of crashing.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl));
                                startActivity(intent);
                            } catch (Exception e) {
                                Log.e(TAG, "خطا در باز کردن لینک: " + e.getMessage());
                                Toast.makeText(this, "خطا در باز کردن لینک: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        })
                        .setNegativeButton("خیر", null)
                        .setPrimaryColor(ContextCompat.getColor(this, R.color.colorPrimary))
                        .setCancelable(true)
                        .show();
            } else {
                Toast.makeText(this, "لینک خارجی در دسترس نیست", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "نوع بازی نامعتبر است", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks the server has a zip for latestVersion before proceedWithDownload runs. Only Internal
     * games continue.
     */
    private void startDownload(String action) {
        if (!gameType.equals("Internal")) {
            Log.w(TAG, "startDownload فقط برای بازی‌های Internal استفاده می‌شود");
            return;
        }

        File gameDir = new File(getExternalFilesDir(null), "offline_games/" + gameSlug);
        File indexHtml = new File(gameDir, "index.html");
        File zipFile = new File(gameDir, "game.zip");

        // A leftover game.zip makes the whole game folder be wiped and recreated, including any
        // extracted copy and its game_info.json.
        if (zipFile.exists()) {
            zipFile.delete();
            deleteDirectory(gameDir);
            gameDir.mkdirs();
        }

        if (downloadManager == null) {
            Toast.makeText(this, "سرویس دانلود در دسترس نیست", Toast.LENGTH_SHORT).show();
            return;
        }

        // The folder must exist before proceedWithDownload writes game_info.json into it and
        // DownloadManager targets it.
        if (!gameDir.exists()) {
            gameDir.mkdirs();
        }

        // This is the same URL that fetchGameDetails used for the size display.
        String downloadUrl = "https://arcade-portal.example/api/v2/game_download?slug=" + gameSlug + "&version=" + latestVersion;
        String userId = dbHelper.getFirstUserKey() != null ? dbHelper.getFirstUserKey() : null;
        // The click is logged before the availability check, so it is recorded even when no
        // offline zip exists.
        logGameClick(String.valueOf(gameId), action, gameType, "fa", userId, userSubscription != null ? userSubscription : "none");

        // Only an HTTP 200 to the HEAD request counts as available. Any other status or an
        // IOException shows the "no offline mode yet" toast in onPostExecute on the UI thread.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    URL url = new URL(downloadUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("HEAD");
                    connection.connect();
                    int responseCode = connection.getResponseCode();
                    connection.disconnect();
                    return responseCode == HttpURLConnection.HTTP_OK;
                } catch (IOException e) {
                    Log.e(TAG, "خطا در بررسی فایل ZIP: " + e.getMessage());
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean fileExists) {
                if (!fileExists) {
                    Toast.makeText(GameDetailsActivity.this, "این بازی هنوز حالت آفلاین ندارد", Toast.LENGTH_LONG).show();
                    return;
                }
                proceedWithDownload(downloadUrl);
            }
        }.execute();
    }

    private void proceedWithDownload(String downloadUrl) {
        if (!gameType.equals("Internal")) {
            Log.w(TAG, "proceedWithDownload فقط برای بازی‌های Internal استفاده می‌شود");
            return;
        }
        // The folder path matches the DownloadManager destination below, so game_info.json,
        // game_image.jpg and game.zip all land in the same place.
        File gameDir = new File(getExternalFilesDir(null), "offline_games/" + gameSlug);

        // game_info.json is written before the zip arrives, with the version of the copy already
        // here (currentVersion, read by the click), so a cancelled or failed update leaves the
        // old copy marked old. checkDownloadStatus records latestVersion once index.html is out.
        try {
            JSONObject gameInfo = new JSONObject();
            // Name and category are taken from the displayed text, so the stored category is the
            // localized label, not the server key.
            gameInfo.put("name", gameName.getText());
            gameInfo.put("slug", gameSlug);
            gameInfo.put("image", imageUrl);
            gameInfo.put("category", gameCategory.getText());
            gameInfo.put("version", currentVersion);
            File gameInfoFile = new File(gameDir, "game_info.json");
            try (FileOutputStream fos = new FileOutputStream(gameInfoFile)) {
                fos.write(gameInfo.toString().getBytes());
            }
        } catch (Exception e) {
            Log.e(TAG, "خطا در ذخیره اطلاعات بازی: " + e.getMessage());
            Toast.makeText(this, "خطا در ذخیره اطلاعات بازی: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        // The cover image is saved beside the game on its own worker. Its failure only shows a
        // toast and does not affect the zip download.
        new DownloadImageTask().execute(imageUrl, gameDir.getAbsolutePath() + "/game_image.jpg");

        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle("دانلود " + gameName.getText());
        request.setDescription("در حال دانلود بازی آفلاین");
        // The system notification is visible during the download and remains after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The path offline_games/<slug>/game.zip under the app's external files directory is
        // exactly where checkDownloadStatus and startDownload look for the zip.
        request.setDestinationInExternalFilesDir(this, "offline_games/" + gameSlug, "game.zip");
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

        if (!gameDir.canWrite()) {
            Log.e(TAG, "عدم دسترسی به مسیر ذخیره‌سازی: " + gameDir.getAbsolutePath());
            Toast.makeText(this, "عدم دسترسی به فضای ذخیره‌سازی", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // The returned id is the one the receiver filter, the progress poll and the cancel
            // button compare against.
            downloadId = downloadManager.enqueue(request);
            Log.d(TAG, "دانلود شروع شد با ID: " + downloadId);
        } catch (Exception e) {
            Log.e(TAG, "خطا در ثبت دانلود: " + e.getMessage());
            Toast.makeText(this, "خطا در شروع دانلود: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        // نمایش دیالوگ پیشرفت
        showProgressDialog();

        // ثبت BroadcastReceiver
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Log.d(TAG, "BroadcastReceiver دریافت شد، ID: " + id);
                // Completion broadcasts for other ids are ignored. When the ids match,
                // checkDownloadStatus already unregisters downloadReceiver in its finally block,
                // so the unregister here usually throws IllegalArgumentException and is caught.
                if (id == downloadId) {
                    checkDownloadStatus();
                    try {
                        unregisterReceiver(this);
                        Log.d(TAG, "BroadcastReceiver unregister شد");
                    } catch (IllegalArgumentException e) {
                        Log.w(TAG, "BroadcastReceiver قبلاً unregister شده بود: " + e.getMessage());
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        try {
            // Registered as not exported so other apps cannot send it broadcasts. The progress
            // poll also detects a finished download, so either path may reach checkDownloadStatus
            // first.
            ContextCompat.registerReceiver(
                    this,
                    downloadReceiver,
                    intentFilter,
                    ContextCompat.RECEIVER_NOT_EXPORTED
            );
            Log.d(TAG, "BroadcastReceiver ثبت شد");
        } catch (Exception e) {
            // If registration fails, the dialog is closed and every pending handler post,
            // including the poll, is cleared.
            Log.e(TAG, "خطا در ثبت BroadcastReceiver: " + e.getMessage());
            Toast.makeText(this, "خطا در شروع دانلود: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            handler.removeCallbacksAndMessages(null);
        }
    }



    /**
     * Builds a non-cancelable dialog, so only the cancel button or checkDownloadStatus closes it,
     * and starts a 500 ms poll of DownloadManager for this download's row.
     */
    private void showProgressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_download_progress, null);
        builder.setView(dialogView);
        builder.setCancelable(false);

        ProgressBar progressBar = dialogView.findViewById(R.id.progressBar);
        TextView progressText = dialogView.findViewById(R.id.progressText);
        Button cancelButton = dialogView.findViewById(R.id.cancelButton);

        progressDialog = builder.create();
        progressDialog.show();
        Log.d(TAG, "دیالوگ پیشرفت نمایش داده شد");

        // تعریف progressRunnable
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // The poll ends itself once downloadId is reset to -1 or the dialog is no longer
                // showing; this is how cancel and checkDownloadStatus stop it.
                if (downloadId != -1 && progressDialog != null && progressDialog.isShowing()) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    try (Cursor cursor = downloadManager.query(query)) {
                        if (cursor.moveToFirst()) {
                            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            int bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            int bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            Log.d(TAG, "وضعیت دانلود: " + status + ", دانلود شده: " + bytesDownloaded + ", کل: " + bytesTotal);

                            if (bytesTotal > 0) {
                                // The product is built with a long, so large byte counts cannot
                                // overflow before the division. Example: 3,000,000 of 12,000,000
                                // bytes gives 300,000,000 / 12,000,000 = 25%.
                                int progress = (int) ((bytesDownloaded * 100L) / bytesTotal);
                                progressBar.setProgress(progress);
                                progressText.setText("دانلود: " + progress + "%");
                                Log.d(TAG, "پیشرفت دانلود: " + progress + "%, وضعیت: " + status);
                            } else {
                                // The total size is -1 until the server reports a length, so a
                                // waiting text is shown instead of a percentage.
                                progressText.setText("در حال دریافت...");
                                Log.w(TAG, "حجم کل فایل نامشخص است");
                            }

                            // Only successful or failed downloads hand over to
                            // checkDownloadStatus; pending, running and paused ones are polled
                            // again.
                            if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                                Log.d(TAG, "توقف progressRunnable به دلیل وضعیت: " + status);
                                handler.removeCallbacks(this);
                                checkDownloadStatus();
                            }
                        } else {
                            Log.w(TAG, "هیچ اطلاعاتی از دانلود با ID " + downloadId + " یافت نشد");
                            progressText.setText("خطا در دریافت اطلاعات دانلود");
                            handler.removeCallbacks(this);
                            runOnUiThread(() -> {
                                Toast.makeText(GameDetailsActivity.this, "خطا در دریافت اطلاعات دانلود", Toast.LENGTH_SHORT).show();
                            });
                            return;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "خطا در به‌روزرسانی پیشرفت: " + e.getMessage());
                        progressText.setText("خطا در دانلود");
                        handler.removeCallbacks(this);
                        runOnUiThread(() -> {
                            Toast.makeText(GameDetailsActivity.this, "خطا در دانلود: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        });
                        return;
                    }
                    // The next poll is scheduled only after a row was read without error, so the
                    // early returns above end the loop.
                    handler.postDelayed(this, 500);
                } else {
                    handler.removeCallbacks(this);
                }
            }
        };

        // شروع progressRunnable
        handler.post(progressRunnable);

        // دکمه لغو
        cancelButton.setOnClickListener(v -> {
            // DownloadManager.remove also deletes any partly downloaded file. The game_info.json
            // written earlier stays, still holding the version from before the update.
            downloadManager.remove(downloadId);
            downloadId = -1;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            handler.removeCallbacks(progressRunnable);
            if (downloadReceiver != null) {
                try {
                    unregisterReceiver(downloadReceiver);
                    Log.d(TAG, "BroadcastReceiver unregister شد (لغو)");
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "BroadcastReceiver قبلاً unregister شده بود: " + e.getMessage());
                }
            }
            Toast.makeText(this, "دانلود لغو شد", Toast.LENGTH_SHORT).show();
            Log.d(TAG, "دانلود لغو شد");
        });
    }

    /**
     * Handles the end of a download once, whether the poll or the receiver calls it first. For a
     * successful download it checks the zip exists and extracts it on a new thread; otherwise it
     * reports the numeric reason column as is. The finally block resets the shared download state,
     * so a second caller finds downloadId at -1 and an empty cursor.
     */
    private void checkDownloadStatus() {
        Log.d(TAG, "بررسی وضعیت دانلود با ID: " + downloadId);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        try (Cursor cursor = downloadManager.query(query)) {
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                Log.d(TAG, "وضعیت دانلود: " + status);

                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    File gameDir = new File(getExternalFilesDir(null), "offline_games/" + gameSlug);
                    File zipFile = new File(gameDir, "game.zip");
                    Log.d(TAG, "بررسی مسیر فایل دانلودشده: " + zipFile.getAbsolutePath());
                    logDirectoryContents(gameDir);
                    if (!zipFile.exists()) {
                        Log.e(TAG, "فایل دانلودشده یافت نشد: " + zipFile.getAbsolutePath());
                        // The local URI from DownloadManager is shown so the user can see where
                        // the file actually went when it is not at the expected path.
                        String localFilePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        Log.d(TAG, "مسیر واقعی فایل دانلودشده: " + (localFilePath != null ? localFilePath : "نامشخص"));
                        runOnUiThread(() -> {
                            Toast.makeText(GameDetailsActivity.this, "فایل دانلود شده یافت نشد: " + (localFilePath != null ? localFilePath : "نامشخص"), Toast.LENGTH_LONG).show();
                        });
                    } else {
                        // Extraction runs off the main thread; its results reach the screen through runOnUiThread.
                        new Thread(() -> {
                            try {
                                // The zip is deleted only after a complete extraction; if unzip
                                // throws, the zip and any files already written stay in the
                                // folder.
                                unzip(zipFile, gameDir);
                                zipFile.delete();
                                File indexHtml = new File(gameDir, "index.html");
                                // index.html must sit at the root of the extracted folder, because
                                // that is the file handleInstallButtonClick launches.
                                if (indexHtml.exists()) {
                                    Log.d(TAG, "فایل index.html با موفقیت استخراج شد: " + indexHtml.getAbsolutePath());
                                    File gameInfoFile = new File(gameDir, "game_info.json");
                                    // Overwrites the version written by proceedWithDownload with
                                    // latestVersion, so the next updateInstallButton sees a match
                                    // and shows the offline-run label.
                                    String gameInfo = new JSONObject(readFile(gameInfoFile)).put("version", latestVersion).toString();
                                    try (FileOutputStream fos = new FileOutputStream(gameInfoFile)) {
                                        fos.write(gameInfo.getBytes());
                                    }
                                    runOnUiThread(() -> {
                                        Toast.makeText(GameDetailsActivity.this, gameName.getText() + " با موفقیت دانلود شد", Toast.LENGTH_SHORT).show();
                                        updateInstallButton();
                                    });
                                } else {
                                    Log.e(TAG, "فایل index.html یافت نشد پس از استخراج: " + indexHtml.getAbsolutePath());
                                    runOnUiThread(() -> {
                                        Toast.makeText(GameDetailsActivity.this, "خطا: فایل index.html یافت نشد", Toast.LENGTH_LONG).show();
                                    });
                                }
                            } catch (IOException | JSONException e) {
                                Log.e(TAG, "خطا در استخراج فایل ZIP: " + e.getMessage());
                                runOnUiThread(() -> {
                                    Toast.makeText(GameDetailsActivity.this, "خطا در استخراج فایل: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                });
                            }
                        }).start();
                    }
                } else {
                    // The raw integer reason from DownloadManager is shown without being
                    // translated.
                    String reason = "" + cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                    Log.e(TAG, "دانلود ناموفق بود، دلیل: " + reason);
                    runOnUiThread(() -> {
                        Toast.makeText(GameDetailsActivity.this, "دانلود ناموفق بود، دلیل: " + reason, Toast.LENGTH_SHORT).show();
                    });
                }
            } else {
                Log.w(TAG, "هیچ اطلاعاتی از دانلود با ID " + downloadId + " یافت نشد");
                runOnUiThread(() -> {
                    Toast.makeText(GameDetailsActivity.this, "خطا در بررسی وضعیت دانلود", Toast.LENGTH_SHORT).show();
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "خطا در بررسی وضعیت دانلود: " + e.getMessage());
            runOnUiThread(() -> {
                Toast.makeText(GameDetailsActivity.this, "خطا در بررسی وضعیت دانلود", Toast.LENGTH_SHORT).show();
            });
        } finally {
            // This runs as soon as the extraction thread starts, so the dialog closes while
            // extraction may still be running; the success toast comes later from that thread.
            downloadId = -1;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Clears every pending post on the shared handler, not just the progress poll.
            handler.removeCallbacksAndMessages(null);
            if (downloadReceiver != null) {
                try {
                    unregisterReceiver(downloadReceiver);
                    Log.d(TAG, "BroadcastReceiver unregister شد");
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "BroadcastReceiver قبلاً unregister شده بود: " + e.getMessage());
                }
            }
            Log.d(TAG, "دیالوگ بسته شد و handler پاک شد");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The screen's download session and requests end with it: the poll, the dialog, the
        // receiver and the request queue
        requestQueue.stop();
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // downloadReceiver is not set back to null after earlier unregistering, so this call can
        // throw IllegalArgumentException, which is caught here.
        if (downloadReceiver != null) {
            try {
                unregisterReceiver(downloadReceiver);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "BroadcastReceiver قبلاً unregister شده بود: " + e.getMessage());
            }
        }
    }

    /**
     * Extracts every zip entry under the target folder and rejects any entry whose path leaves it.
     */
    private void unzip(File zipFile, File targetDirectory) throws IOException {
        Log.d(TAG, "شروع استخراج فایل ZIP: " + zipFile.getAbsolutePath());
        // A separator is appended to the canonical target so a sibling folder with the same prefix
        // does not pass the check. Example: with target /x/abc/, the entry "../abc2/a.js" resolves
        // to /x/abc2/a.js and is rejected.
        String targetPath = targetDirectory.getCanonicalPath() + File.separator;
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            while ((ze = zis.getNextEntry()) != null) {
                File newFile = new File(targetDirectory, ze.getName());
                // جلوگیری از نوشتن فایل بیرون از پوشه مقصد
                if (!newFile.getCanonicalPath().startsWith(targetPath)) {
                    // The exception stops extraction partway through; entries already written stay
                    // on disk.
                    throw new IOException("مسیر نامعتبر در فایل ZIP: " + ze.getName());
                }
                if (ze.isDirectory()) {
                    newFile.mkdirs();
                } else {
                    // Parent folders are created for file entries whose folder entries are missing
                    // or come later in the archive.
                    newFile.getParentFile().mkdirs();
                    try (FileOutputStream fos = new FileOutputStream(newFile)) {
                        int len;
                        // Each entry is copied in 1 KB chunks until the stream reports the end of
                        // the current entry.
                        while ((len = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    }
                }
                zis.closeEntry();
                Log.d(TAG, "فایل استخراج شد: " + newFile.getAbsolutePath());
            }
        }
    }

    /**
     * Deletes depth-first, so folders are emptied before they are removed. Individual delete
     * results are not checked, and the method also works when given a plain file.
     */
    private void deleteDirectory(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        deleteDirectory(child);
                    } else {
                        child.delete();
                    }
                }
            }
        }
        dir.delete();
    }

    /**
     * Only writes a log listing of the folder to help diagnose a missing zip; it changes nothing.
     */
    private void logDirectoryContents(File dir) {
        Log.d(TAG, "محتوای پوشه: " + dir.getAbsolutePath());
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    Log.d(TAG, (file.isDirectory() ? "پوشه: " : "فایل: ") + file.getName());
                }
            } else {
                Log.d(TAG, "هیچ فایلی در پوشه یافت نشد");
            }
        } else {
            Log.e(TAG, "پوشه وجود ندارد یا یک پوشه نیست: " + dir.getAbsolutePath());
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Counts the device as online only when an active network exists and reports itself
        // connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Maps the server's category keys to Persian display labels and returns any unknown key
     * unchanged.
     */
    public static String getCategoryText(String category) {
        switch (category) {
            case "single":
                return "تک نفره";
            case "two":
                return "دو نفره";
            case "multi":
                return "چند نفره";
            case "puzzle":
                return "فکری";
            case "funny":
                return "خنده دار";
            case "casual":
                return "تفننی";
            case "thriller":
                return "هیجان‌انگیز";
            case "competitive":
                return "رقابتی";
            default:
                return category;
        }
    }

    /**
     * Sends an asynchronous click record (game, action, type, language, user and subscription) and
     * only logs the result. Callers use "start" for runs, "download" for external links and the
     * dialog's action word for offline downloads.
     */
    private void logGameClick(String gameId, String action, String gameType, String language, String userId, String subscriptionLevel) {
        String url = "https://arcade-portal.example/api/v2/log_click";
        JSONObject clickData = new JSONObject();
        try {
            clickData.put("game_id", gameId);
            clickData.put("action", action);
            clickData.put("game_type", gameType);
            clickData.put("language", language);
            clickData.put("user_id", userId);
            clickData.put("subscription_level", subscriptionLevel);
        } catch (Exception e) {
            Log.e(TAG, "خطای JSON در logGameClick: " + e.getMessage());
            return;
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, clickData,
                response -> {
                    try {
                        boolean status = response.getBoolean("status");
                        if (status) {
                            // getString throws when a successful response has no message; the
                            // catch below logs that as a JSON error.
                            Log.d(TAG, "کلیک با موفقیت ثبت شد: " + response.getString("message"));
                        } else {
                            Log.e(TAG, "خطا در ثبت کلیک: " + response.optString("message", "خطای ناشناخته"));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "خطای JSON در پاسخ logGameClick: " + e.getMessage());
                    }
                },
                error -> {
                    String errorMessage = "خطا در ثبت کلیک";
                    if (error.networkResponse != null) {
                        try {
                            String responseBody = new String(error.networkResponse.data, "UTF-8");
                            JSONObject errorJson = new JSONObject(responseBody);
                            errorMessage = "خطا: " + errorJson.optString("message", "خطای ناشناخته");
                        } catch (Exception e) {
                            Log.e(TAG, "خطای پردازش پاسخ خطا: " + e.getMessage());
                        }
                    }
                    Log.e(TAG, errorMessage + " (کد خطا: " + (error.networkResponse != null ? error.networkResponse.statusCode : "null") + ")");
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The token is read again when the request is sent, and the header is left out for
                // users without a stored key.
                String userKey = dbHelper.getFirstUserKey();
                if (userKey != null) {
                    headers.put("Authorization", "Bearer " + userKey);
                }
                headers.put("Content-Type", "application/json");
                Log.d(TAG, "Headers set: Authorization=" + (userKey != null ? "Bearer ***" : "null"));
                return headers;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Saves the cover image to the path given as the second argument, using the URL given as the
     * first. It runs on an AsyncTask worker and only reports failure through a toast.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String imageUrl = params[0];
                String outputPath = params[1];
                URL url = new URL(imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                // An error status makes getInputStream throw an IOException, so nothing is written
                // and the task reports failure.
                try (InputStream input = connection.getInputStream();
                     FileOutputStream output = new FileOutputStream(outputPath)) {
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = input.read(buffer)) != -1) {
                        output.write(buffer, 0, len);
                    }
                    Log.d(TAG, "تصویر بازی ذخیره شد: " + outputPath);
                    return true;
                }
            } catch (IOException e) {
                Log.e(TAG, "خطا در دانلود تصویر: " + e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (!success) {
                Toast.makeText(GameDetailsActivity.this, "خطا در دانلود تصویر بازی", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
