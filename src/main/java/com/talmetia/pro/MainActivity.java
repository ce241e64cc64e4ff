/*
 * Hosts the app's main screen. On creation it reports device stats, asking for phone-state access
 * first below Android 10, and opens any "link" extra in a browser. On the first launch it then
 * hands off to WelcomeActivity and stops. Otherwise it sets up the toolbar, a
 * notification-permission launcher, the home fragment and bottom-tab switching, checks the server
 * for a newer app version, and schedules a welcome notification. The version check runs on a
 * worker thread and posts every dialog back to the UI thread, and each error dialog's retry reruns
 * the whole check.
 */
package com.talmetia.pro;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talmetia.pro.Auth.RegisterActivity;
import com.talmetia.pro.DB.DatabaseHelper;
import com.talmetia.pro.Fragment.GamesFragment;
import com.talmetia.pro.Fragment.HomeFragment;
import com.talmetia.pro.Fragment.ProfileFragment;
import com.talmetia.pro.Fragment.ToolsFragment;
import com.talmetia.pro.code.DeviceInfoHelper;
import com.talmetia.pro.library.CustomAlertDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private BottomNavigationView bottomNavigation;

    private ImageView internetStatusIcon;
    private DeviceInfoHelper deviceInfoHelper;
    /**
     * Request code that links the READ_PHONE_STATE request in checkAndRequestPermissions to its
     * answer in onRequestPermissionsResult; results carrying any other code are ignored there.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;

    /**
     * Registered in onCreate, which AndroidX requires before the activity is started; it carries
     * the POST_NOTIFICATIONS request. It stays null when onCreate returns early on a first run.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher;

    private Toolbar toolbar;

    private Button registerButton;
    private DatabaseHelper dbHelper;

    private static final String VERSION_URL = "https://updates.example/api/version.php"; // URL بک‌اند برای PHP
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dbHelper = new DatabaseHelper(this);

        // پیدا کردن views
        internetStatusIcon = findViewById(R.id.internetStatusIcon);
        registerButton = findViewById(R.id.registerButton);
        toolbar = findViewById(R.id.toolbar);
        bottomNavigation =findViewById(R.id.bottomNavigation);

        deviceInfoHelper = new DeviceInfoHelper(this);
        // Both branches end in sendDeviceStats; below API 29 it is reached only after the
        // READ_PHONE_STATE check or the answer to the permission prompt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // API level 29
            checkAndRequestPermissions();
        } else {
            // برای اندرویدهای 10 و بالاتر، مستقیماً آمار دستگاه ارسال می‌شه
            sendDeviceStats();
        }
//ثبت لینک
        if (getIntent().hasExtra("link")) {
            String link = getIntent().getStringExtra("link");
            // مثلاً باز کردن لینک تو مرورگر
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(browserIntent);
        }
//اولین اجرا
        SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // Defaults to true when the key is absent, so a fresh install or cleared app data counts
        // as a first run.
        boolean isFirstRun = prefs.getBoolean("isFirstRun", true);
        if (isFirstRun) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
            // The flag is cleared before finishing, so when the welcome screen opens MainActivity
            // again it takes the normal path below instead of looping.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isFirstRun", false);
            editor.apply();
            finish();
            return; // ادامه كار تا WelcomeActivity نرفته
        }

        // فعال ‌کردن Toolbar
        setSupportActionBar(toolbar);

        // The callback fires only after launch() in checkAndRequestNotificationPermission; a
        // denial shows a dialog whose yes button requests the permission again, so the loop
        // repeats as long as the user keeps retrying.
        requestPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    if (isGranted) {
                        scheduleWelcomeNotification(); // زمان‌بندی نوتیفیکیشن بعد از گرفتن مجوز
                    } else {
                        showPermissionDeniedDialog();
                    }
                }
        );


        // بارگذاری HomeFragment پیش‌فرض
        loadFragment(new HomeFragment());
        // Returns at once; when online, the outcome arrives later from a worker thread.
        checkAppVersion();
        checkAndRequestNotificationPermission();


        updateInternetStatusIcon();


        // نویگیشن بار
        bottomNavigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each tap builds a fresh fragment, so no fragment state carries over between tab
                // switches; an unrecognized item id leaves the current fragment in place.
                Fragment selectedFragment = null;
                int itemId = item.getItemId();

                if (itemId == R.id.nav_home) {
                    selectedFragment = new HomeFragment();

                } else if (itemId == R.id.nav_games) {
                    selectedFragment = new GamesFragment();

                } else if (itemId == R.id.nav_tools) {
                    selectedFragment = new ToolsFragment();

                } else if (itemId == R.id.nav_profile) {
                    selectedFragment = new ProfileFragment();
                }

                if (selectedFragment != null) {
                    loadFragment(selectedFragment);
                }
                // Returning true marks the tapped item as selected even when no fragment matched
                // it.
                return true;
            }


        });




    }
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so that, after returning from RegisterActivity, the button
        // disappears once the database reports a login.
        if (registerButton != null) {
            updateLoginButton();
        }
        updateInternetStatusIcon();
    }

    private void checkAppVersion() {
        // When offline the check stops here; the dialog's retry calls this method again, which
        // re-tests connectivity before anything else.
        if (!isConnected()) {
            showNoInternetDialog();
            return;
        }

        String currentVersion;
        try {
            // versionName is read on the UI thread and captured by the worker; version_compare
            // needs it to be dot-separated integers.
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MainActivity", "خطا در دریافت نسخه اپلیکیشن: " + e.getMessage());
            showErrorDialog("خطا در بررسی نسخه اپلیکیشن. لطفاً دوباره تلاش کنید.");
            return;
        }

        // OkHttp's execute() blocks, and Android throws NetworkOnMainThreadException for network
        // calls on the main thread, so the request runs on a new thread and every UI change is
        // posted back with runOnUiThread.
        new Thread(() -> {
            try {
                OkHttpClient client = new OkHttpClient();
                // For versionName 1.4 the request is VERSION_URL?version=1.4&typebuy=3; the same 3
                // selects the entry read from download_urls below.
                String url = VERSION_URL + "?version=" + currentVersion + "&typebuy=3";
                Request request = new Request.Builder().url(url).build();

                Response response = client.newCall(request).execute();
                String responseBody = response.body().string();
                JSONObject json = new JSONObject(responseBody);

                // A false status sends the server's message to the error dialog instead; a missing
                // key or a non-JSON body throws and lands in the catch below.
                if (json.getBoolean("status")) {
                    boolean updateRequired = json.getBoolean("update_required");
                    String message = json.getString("message");
                    String currentServerVersion = json.getString("current_version");
                    JSONObject downloadUrls = json.getJSONObject("download_urls");
                    String downloadUrl = downloadUrls.getString(String.valueOf(3)); // ثابت 3

                    runOnUiThread(() -> {
                        // The local comparison decides first: for local 1.4 and server 1.5 with
                        // update_required false, version_compare returns -1 and the optional
                        // dialog opens; for local 1.5 no dialog appears, whatever update_required
                        // says.
                        if (version_compare(currentVersion, currentServerVersion) >= 0) {
                            Log.d("MainActivity", "نسخه اپلیکیشن به‌روز است: " + currentVersion);
                        } else if (updateRequired) {
                            showMandatoryUpdateDialog(message, downloadUrl);
                        } else {
                            showOptionalUpdateDialog(message, downloadUrl);
                        }
                    });
                    Log.d("MainActivity", "بررسی نسخه: فعلی=" + currentVersion + ", سرور=" + currentServerVersion);
                } else {
                    runOnUiThread(() -> {
                        try {
                            showErrorDialog(json.getString("message"));
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    });
                }
            } catch (Exception e) {
                // Covers network failures and malformed or incomplete JSON; the exception message
                // is appended to the dialog text.
                runOnUiThread(() -> showErrorDialog("خطا در بررسی نسخه اپلیکیشن: " + e.getMessage()));
                Log.e("MainActivity", "خطا در بررسی نسخه: " + e.getMessage());
            }
        }).start();
    }


    /**
     * Compares dot-separated versions part by part and returns -1, 0 or 1. Missing trailing parts
     * count as zero, so 1.2 equals 1.2.0, and parts compare as numbers, so 1.10 is greater than
     * 1.9. Every part must parse with Integer.parseInt.
     */
    private int version_compare(String v1, String v2) {
        String[] v1_parts = v1.split("\\.");
        String[] v2_parts = v2.split("\\.");
        int length = Math.max(v1_parts.length, v2_parts.length);

        for (int i = 0; i < length; i++) {
            int v1_part = i < v1_parts.length ? Integer.parseInt(v1_parts[i]) : 0;
            int v2_part = i < v2_parts.length ? Integer.parseInt(v2_parts[i]) : 0;

            if (v1_part < v2_part) return -1;
            if (v1_part > v2_part) return 1;
        }
        return 0;
    }

    /**
     * Built with setCancelable(false) and no negative button, unlike the optional dialog; its only
     * button opens downloadUrl in a browser.
     */
    private void showMandatoryUpdateDialog(String message, String downloadUrl) {
        new CustomAlertDialog.Builder(this)
                .setTitle("به‌روزرسانی ضروری")
                .setMessage(message)
                .setPositiveButton("به‌روزرسانی", v -> {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                    startActivity(browserIntent);
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Opens the same browser intent as the mandatory dialog, but is cancelable and has a later
     * button whose handler is empty.
     */
    private void showOptionalUpdateDialog(String message, String downloadUrl) {
        new CustomAlertDialog.Builder(this)
                .setTitle("به‌روزرسانی جدید")
                .setMessage(message)
                .setPositiveButton("به‌روزرسانی", v -> {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                    startActivity(browserIntent);
                })
                .setNegativeButton("بعداً", v -> {})
                .setCancelable(true)
                .show();
    }

    /**
     * Retry reruns checkAppVersion; the offline choice runs no code, so no version check happens
     * for this launch unless the user retries.
     */
    private void showNoInternetDialog() {
        new CustomAlertDialog.Builder(this)
                .setTitle("عدم اتصال به اینترنت")
                .setMessage("برای استفاده از اپلیکیشن، لطفاً به اینترنت متصل بشید.")
                .setPositiveButton("تلاش مجدد", v -> checkAppVersion())
                .setNegativeButton("استفاده آفلاین", v -> {})
                .setCancelable(true)
                .show();
    }

    /**
     * Shared by every version-check failure; it is not cancelable, and its exit button finishes
     * this activity.
     */
    private void showErrorDialog(String message) {
        new CustomAlertDialog.Builder(this)
                .setTitle("خطا")
                .setMessage(message)
                .setPositiveButton("تلاش مجدد", v -> checkAppVersion())
                .setNegativeButton("خروج", v -> finish())
                .setCancelable(false)
                .show();
    }
    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so below that the
     * notification is scheduled directly. When a request is needed, the answer goes to the
     * launcher callback, which onCreate must have registered first.
     */
    private void checkAndRequestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
            } else {
                // مجوز داده شده، پس نوتیفیکیشن زمان‌بندی می‌شه
                scheduleWelcomeNotification();
            }
        } else {
            // برای نسخه‌های قدیمی‌تر، مجوز لازم نیست
            scheduleWelcomeNotification();
        }
    }

    private void showPermissionDeniedDialog() {
        new CustomAlertDialog.Builder(this)
                .setTitle("دسترسی به اعلان‌ها")
                .setMessage("اگه دسترسی ندی، از اعلان‌های بازی، نوبت‌ها و کدهای تخفیف خبردار نمی‌شی. می‌خوای دوباره امتحان کنی؟")
                .setPositiveButton("بله، دسترسی می‌دم", v -> checkAndRequestNotificationPermission())
                .setNegativeButton("نه", v -> {})
                .show();
    }
    /**
     * Delegates to RegisterActivity's static helper, passing this activity as the context.
     */
    private void scheduleWelcomeNotification() {
        RegisterActivity.scheduleWelcomeNotification(this);
    }






    /**
     * True only when an active network exists and reports itself connected; with no active network
     * it returns false. Both the version check and the status icon read it.
     */
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected());
    }
    /**
     * Called once in onCreate, on every resume and on every fragment load, so the icon reflects
     * connectivity only as of those moments.
     */
    private void updateInternetStatusIcon() {
        if (internetStatusIcon != null) {
            boolean isConnected = isConnected();
            internetStatusIcon.setImageResource(isConnected ? R.drawable.ic_online : R.drawable.ic_offline);
        }
    }

    /**
     * Reads the login state from the database on each call. When logged out, it resets the text,
     * the white tint and a click listener that opens RegisterActivity; setOnClickListener replaces
     * the previous listener, so repeated calls leave only one.
     */
    private void updateLoginButton() {
        if (registerButton != null && dbHelper != null) {
            boolean isLoggedIn = dbHelper.isUserLoggedIn();
            if (isLoggedIn) {
                registerButton.setVisibility(View.GONE);
            } else {
                registerButton.setVisibility(View.VISIBLE);
                registerButton.setText("ثبت نام");
                registerButton.setBackgroundTintList(getResources().getColorStateList(R.color.white));
                registerButton.setOnClickListener(v -> {
                    Intent intent = new Intent(MainActivity.this, RegisterActivity.class);
                    startActivity(intent);
                });
            }
        } else {
            Log.e("MainActivity", "registerButton or dbHelper is null");
        }
    }
    private void loadFragment(Fragment fragment) {
        if (fragment != null) {
            updateInternetStatusIcon();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            // The first fragment is not put on the back stack, so Back on it leaves the app
            if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null) transaction.addToBackStack(null);
            transaction.commit();
            Log.d("MainActivity", "فرگمنت بارگذاری شد: " + fragment.getClass().getSimpleName());
        }
    }
    /**
     * Reached only below API 29. If the permission is already granted, stats go out at once;
     * otherwise the answer arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
     */
    private void checkAndRequestPermissions() {
        // بررسی مجوز READ_PHONE_STATE
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                    PERMISSION_REQUEST_CODE);
        } else {
            sendDeviceStats();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An interrupted request delivers an empty grantResults, which falls to the else
            // branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendDeviceStats();
            } else {
                // حتی بدون مجوز، آمار دستگاه ارسال می‌شه
                sendDeviceStats();
            }
        }
    }

    /**
     * The device report's success chains into getGlobalStats, so global stats are requested only
     * after onSuccess fires; errors get an empty UI-thread task.
     */
    private void sendDeviceStats() {
        deviceInfoHelper.sendDeviceStats(new DeviceInfoHelper.StatsCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                runOnUiThread(() -> {
                    // گرفتن آمار وقتی دیتا با موفقیت ارسال شد
                    getGlobalStats();
                });
            }

            @Override
            public void onStatsReceived(JSONObject stats) {
                runOnUiThread(() -> {
                    try {
                        // متن آمار ساخته می‌شه ولی جایی نمایش داده نمی‌شه
                        String statsText = "📊 Statistics:\nTotal Installs: " + stats.getInt("total_installs")
                                + "\nActive (60 days): " + stats.getInt("active_60days")
                                + "\nActive (30 days): " + stats.getInt("active_30days")
                                + "\nActive (7 days): " + stats.getInt("active_7days")
                                + "\nTotal Visits: " + stats.getInt("total_visits");
                    } catch (Exception e) {

                    }
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                });
            }
        });
    }

    /**
     * Only onStatsReceived does any work. It reads five integer counters, and a missing key throws
     * a JSONException that the empty catch swallows.
     */
    private void getGlobalStats() {
        deviceInfoHelper.getGlobalStats(new DeviceInfoHelper.StatsCallback() {
            @Override
            public void onSuccess(JSONObject response) {

            }

            @Override
            public void onStatsReceived(JSONObject stats) {
                runOnUiThread(() -> {
                    try {
                        // متن آمار ساخته می‌شه ولی جایی نمایش داده نمی‌شه
                        String statsText = "📊 Statistics:\nTotal Installs: " + stats.getInt("total_installs")
                                + "\nActive (60 days): " + stats.getInt("active_60days")
                                + "\nActive (30 days): " + stats.getInt("active_30days")
                                + "\nActive (7 days): " + stats.getInt("active_7days")
                                + "\nTotal Visits: " + stats.getInt("total_visits");
                    } catch (Exception e) {
                    }
                });
            }

            @Override
            public void onError(String error) {

            }
        });
    }


}
