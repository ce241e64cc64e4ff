/*
 * Shows one game in a WebView, either from the URL passed in the intent or from an offline copy on
 * disk, and passes the stored user key to the page through a JavaScript bridge named Android.
 * onCreate reads the key, configures the WebView, installs the bridge and clients, picks the
 * source and then registers a back handler that closes the screen only on a second press.
 * isOfflineMode and loadOfflineGame decide on and perform the offline load. The handler field is
 * shared with the back callback to reset the press time, and onDestroy removes that callback.
 */
package com.talmetia.pro.Game;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.talmetia.pro.DB.DatabaseHelper;
import com.talmetia.pro.R;
import com.talmetia.pro.WebAppInterface;

import java.io.File;

public class GamePanelActivity extends AppCompatActivity {
    private WebView webView;
    /**
     * Created while the activity is constructed on the main thread, so its delayed resets run on
     * the same thread as the back callback that reads backPressedTime.
     */
    private Handler handler = new Handler();
    private DatabaseHelper dbHelper;
    private String userPrivateKey;
    private static final String TAG = "GamePanelActivity_log";
    /**
     * Window, in milliseconds, within which a second back press closes the screen.
     */
    private static final long BACK_PRESSED_INTERVAL = 2000; // 2 ثانیه
    /**
     * Time of the last counted back press, or 0 when none is pending; a value of 0 never passes
     * the window check because the current time is far past 2000 ms.
     */
    private long backPressedTime;
    private OnBackPressedCallback backCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_panel);

        // مقداردهی اولیه DatabaseHelper
        dbHelper = new DatabaseHelper(this);

        userPrivateKey = dbHelper.getFirstUserKey();

        // A missing key does not stop the game; the page receives an empty string through the
        // bridge instead of null.
        if (userPrivateKey == null || userPrivateKey.isEmpty()) {
            Log.e(TAG, "کلید خصوصی نامعتبر یا خالی است");
            userPrivateKey = "";
        }
        Log.d(TAG, "userPrivateKey length: " + userPrivateKey.length());

        webView = findViewById(R.id.webView);
        // پاک‌سازی کش وب‌ویو
        webView.clearCache(true);

        // تنظیمات WebView
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // اضافه کردن WebAppInterface برای ارسال کلید خصوصی
        webView.addJavascriptInterface(new WebAppInterface(this, userPrivateKey), "Android");

        // تنظیم WebViewClient
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "صفحه بارگذاری شد: " + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "خطای WebView: " + description + ", URL: " + failingUrl);
                Toast.makeText(GamePanelActivity.this, "خطا در لود بازی: " + description, Toast.LENGTH_LONG).show();
            }
        });

        // تنظیم WebChromeClient برای لاگ کنسول
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d(TAG, "WebViewConsole: " + consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                // Returning true marks the message as handled once it has been copied to logcat
                // along with its source line.
                return true;
            }
        });

        // دریافت URL و slug از Intent
        String url = getIntent().getStringExtra("game_url");
        String gameSlug = getIntent().getStringExtra("game_slug");
        Log.d(TAG, "URL دریافتی: " + url + ", Slug: " + gameSlug);

        // With a URL present, the offline copy is used only when there is no network and a slug
        // was given; otherwise the URL is loaded online. A null or empty URL closes the screen.
        if (url != null && !url.isEmpty()) {
            if (isOfflineMode() && gameSlug != null) {
                loadOfflineGame(gameSlug);
            } else {
                Log.d(TAG, "لود بازی آنلاین: " + url);
                webView.loadUrl(url);
            }
        } else {
            Log.e(TAG, "URL نامعتبر یا خالی");
            finish();
            return;
        }

        // مدیریت دکمه بک با OnBackPressedDispatcher
        backCallback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                // For example, a press at 10000 ms stores 10000; another press at 11500 gives
                // 12000 > 11500 and finishes, while one at 12500 finds the time already reset to 0
                // and starts over.
                if (backPressedTime + BACK_PRESSED_INTERVAL > System.currentTimeMillis()) {
                    finish();
                } else {
                    backPressedTime = System.currentTimeMillis();
                    Toast.makeText(GamePanelActivity.this, "برای خروج دوباره دکمه بازگشت را فشار دهید", Toast.LENGTH_SHORT).show();
                    // ریست زمان فشار پس از 2 ثانیه
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(() -> backPressedTime = 0, BACK_PRESSED_INTERVAL);
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    private boolean isOfflineMode() {
        // Online means there is an active network that is connected or connecting; having no
        // active network counts as offline.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        boolean isOnline = ni != null && ni.isConnectedOrConnecting();
        Log.d(TAG, "وضعیت اتصال: " + (isOnline ? "متصل" : "قطع"));
        return !isOnline;
    }

    private void loadOfflineGame(String slug) {
        // The game is looked up as offline_games/<slug>/index.html under the app's external files
        // directory; for example, slug "chess" gives .../offline_games/chess/index.html.
        File gameDir = new File(getExternalFilesDir(null), "offline_games/" + slug);
        File indexFile = new File(gameDir, "index.html");
        Log.d(TAG, "بررسی مسیر آفلاین: " + indexFile.getAbsolutePath());
        // If the index file is missing, the screen shows a toast and closes; it does not fall back
        // to the online URL.
        if (indexFile.exists()) {
            String offlineUrl = "file://" + indexFile.getAbsolutePath();
            Log.d(TAG, "لود بازی آفلاین: " + offlineUrl);
            webView.loadUrl(offlineUrl);
        } else {
            Log.e(TAG, "فایل index.html یافت نشد: " + indexFile.getAbsolutePath());
            Toast.makeText(this, "بازی آفلاین یافت نشد. لطفاً آن را دانلود کنید.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // callback فقط وقتی ساخته می‌شود که URL معتبر باشد
        if (backCallback != null) {
            backCallback.remove(); // حذف callback
        }
    }
}
