/*
 * Runs two independent asynchronous requests on one OkHttp client: sendDeviceStats posts a JSON
 * description of the device, and getGlobalStats fetches the totals. Both responses go through
 * readJson, which closes the response and turns a non-2xx status or a bad body into an exception
 * that ends in onError. The only stored state is the install_sent flag in SharedPreferences, which
 * decides the event field of every send.
 */
package com.talmetia.pro.code;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends this device's statistics to the backend and reads the app-wide totals. Callbacks run on
 * OkHttp's background thread, so callers move to the UI thread themselves.
 */
public class DeviceInfoHelper {
    private static final String TAG = "DeviceInfoHelper";
    private static final String STATS_URL = "https://app-backend.example/api/v2/device-stats";
    private static final String GLOBAL_STATS_URL = "https://app-backend.example/api/v2/global-stats";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Context context;
    private final OkHttpClient client = new OkHttpClient();

    /**
     * sendDeviceStats ends in one of onSuccess or onError, and getGlobalStats in one of
     * onStatsReceived or onError, so an implementation must provide all three.
     */
    public interface StatsCallback {
        void onSuccess(JSONObject response);

        void onStatsReceived(JSONObject stats);

        void onError(String error);
    }

    public DeviceInfoHelper(Context context) {
        // The application context is kept so that a helper built from an Activity does not hold on
        // to that Activity while a request is in flight.
        this.context = context.getApplicationContext();
    }

    /**
     * The first send that the server accepts is recorded as "install", every later one as
     * "visit". A failed first send is retried as "install" on the next launch.
     */
    public void sendDeviceStats(StatsCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("DeviceStatsPrefs", Context.MODE_PRIVATE);
        // False on a fresh install or after app data is cleared, so the event sent below is
        // install.
        boolean installSent = prefs.getBoolean("install_sent", false);

        JSONObject body = new JSONObject();
        try {
            body.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            body.put("model", Build.MODEL);
            body.put("manufacturer", Build.MANUFACTURER);
            body.put("android_version", Build.VERSION.RELEASE);
            body.put("app_version", getAppVersion());
            body.put("event", installSent ? "visit" : "install");
        } catch (JSONException e) {
            // When building the body fails, no request is sent and the flag is left untouched.
            callback.onError(e.getMessage());
            return;
        }

        Request request = new Request.Builder()
                .url(STATS_URL)
                .post(RequestBody.create(body.toString(), JSON))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e(TAG, "خطا در ارسال آمار دستگاه: " + e.getMessage());
                callback.onError(e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                JSONObject json;
                try {
                    // readJson throws for a non-2xx status or for a body that is not a JSON
                    // object. Either way control returns before the flag is written.
                    json = readJson(response);
                } catch (Exception e) {
                    callback.onError(e.getMessage());
                    return;
                }
                // نصب فقط بعد از پذیرفته شدن توسط سرور ثبت می‌شود
                prefs.edit().putBoolean("install_sent", true).apply();
                // apply writes the flag to disk asynchronously, but the in-memory value changes at
                // once, so a later send in the same process already reads true.
                callback.onSuccess(json);
            }
        });
    }

    public void getGlobalStats(StatsCallback callback) {
        // A plain GET with no device data in it.
        Request request = new Request.Builder().url(GLOBAL_STATS_URL).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e(TAG, "خطا در دریافت آمار کلی: " + e.getMessage());
                callback.onError(e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                JSONObject stats;
                try {
                    // The totals must sit under the data key. A missing or non-object data value
                    // throws JSONException and is reported through onError.
                    stats = readJson(response).getJSONObject("data");
                } catch (Exception e) {
                    callback.onError(e.getMessage());
                    return;
                }
                callback.onStatsReceived(stats);
            }
        });
    }

    // پاسخ غیر 2xx خطا حساب می‌شود
    private JSONObject readJson(Response response) throws IOException, JSONException {
        // try-with-resources closes the response on every path, including the throw for a bad
        // status, which frees the connection.
        try (Response r = response) {
            if (!r.isSuccessful()) {
                throw new IOException("خطای سرور: " + r.code());
            }
            // Reading the body as a string consumes it. An empty or non-object body makes the
            // JSONObject constructor throw.
            return new JSONObject(r.body().string());
        }
    }

    /**
     * If the package lookup fails, unknown is sent as app_version rather than aborting the send.
     */
    private String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }
}
