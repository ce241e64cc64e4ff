/*
 * Tests the profile tab of MainActivity: showing the stored user and then the server's profile,
 * logging out, offering registration when no user is stored, and buying through ActivityPurchas.
 * user() registers a phone directly over HTTP with OkHttp, then stores it locally with a different
 * username and coin count, so the screen's local data can be told from the server's.
 * BillingClient's static paid field decides the purchase outcome; tests set it by reflection, and
 * tearDown resets it so it cannot carry into the next test. profile() keeps the ActivityController
 * in a field, so tests can pause and resume the activity afterwards.
 */
package com.talmetia.pro.Fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talmetia.pro.Activity.ActivityPurchas;
import com.talmetia.pro.Auth.RegisterActivity;
import com.talmetia.pro.DB.DatabaseHelper;
import com.talmetia.pro.Host;
import com.talmetia.pro.MainActivity;
import com.talmetia.pro.R;

import ir.melderel.billingclient.BillingClient;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseHelper db = new DatabaseHelper(app);
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        Host.startBackend();
        app.getSharedPreferences("MyPrefs", 0).edit().putBoolean("isFirstRun", false).commit();
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(BillingClient.class, "paid", false);
    }

    /**
     * Posts a JSON body synchronously on the test thread and returns the reply's data object; a
     * reply without data makes getJSONObject throw JSONException.
     */
    private static JSONObject post(String path, String body) throws Exception {
        Request r = new Request.Builder().url("https://app-backend.example/api/v2/" + path)
                .post(RequestBody.create(body, MediaType.parse("application/json"))).build();
        return new JSONObject(new OkHttpClient().newCall(r).execute().body().string()).getJSONObject("data");
    }

    /** A user registered on the backend, stored locally under another name, as after an older sync. */
    private void user(String phone) throws Exception {
        // The server-side username gets a prefix plus the phone, so it differs from the local one
        // stored below.
        post("register", "{phone:'" + phone + "',password:'p',username:'سرور" + phone + "'}");
        // The code is read from Host and verified, which yields the user key the server issued.
        String key = post("register/verify-otp", "{phone:'" + phone + "',otp_code:'" + Host.otpFor(phone) + "'}").getString("user_key");
        // Stored locally under the server's key but with the local username and 3 coins, so a
        // render from the database differs from one from the server (0 coins).
        db.saveUserForLogin(phone, key, "محلی", null, "none", null, null, 3, 0, 0, 1);
    }

    private View profile() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) main.get().findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.nav_profile);
        // One idle lets the tab switch commit and attach the profile fragment's view.
        shadowOf(Looper.getMainLooper()).idle();
        return main.get().findViewById(R.id.fragment_container);
    }

    private static void shows(View v, String text) {
        Host.idleUntil(() -> Host.texts(v).contains(text));
    }

    @Test
    public void showsStoredUserThenServerProfile() throws Exception {
        user("09170000711");
        // Offline first, so the first render can only come from the local database.
        NetworkInfo network = offline();
        View v = profile();
        assertTrue(Host.texts(v).contains("نام کاربری: محلی"));
        assertTrue(Host.texts(v).contains("سکه‌ها: 3"));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        // Pausing and resuming, now online, runs the fragment's resume path again, which brings in
        // the server profile.
        main.pause().resume();
        shows(v, "نام کاربری: سرور09170000711");
        assertTrue(Host.texts(v).contains("سکه‌ها: 0"));
        // The server's username is also written back into the local database.
        assertEquals("سرور09170000711", db.getUserProfile().username);
    }

    private NetworkInfo offline() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        return network;
    }

    @Test
    public void logoutClearsUserPrefsAndCookies() {
        // Logged-in state is set in all three places logout must clear: the database, the prefs
        // and a cookie.
        db.saveUserForLogin("09170000712", "k712", "محلی", null, "none", null, null, 3, 0, 0, 1);
        SharedPreferences prefs = app.getSharedPreferences("TalmeTiaPrefs", 0);
        prefs.edit().putBoolean("is_logged_in", true).putString("phone", "09170000712").commit();
        CookieManager.getInstance().setCookie("https://portal.example", "PHPSESSID=abc");
        // Offline, so the screen works only from the stored user.
        offline();
        View v = profile();
        TextView button = v.findViewById(R.id.registerButton);
        assertEquals("خروج", button.getText().toString());
        button.performClick();
        // Idles so work posted by the logout click runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(db.isUserLoggedIn());
        assertFalse(prefs.getBoolean("is_logged_in", true));
        assertFalse(prefs.contains("phone"));
        assertNull(CookieManager.getInstance().getCookie("https://portal.example"));
        String texts = Host.texts(v);
        assertTrue(texts.contains("لطفاً وارد شوید یا ثبت‌نام کنید\n"));
        assertTrue(texts.contains("نام کاربری: ندارد"));
        assertEquals("ثبت نام", button.getText().toString());
    }

    @Test
    public void withoutUserOffersRegisterThenLogoutOnceRegistered() {
        View v = profile();
        assertTrue(Host.texts(v).contains("کاربری در دیتابیس یافت نشد. لطفاً ابتدا ورود یا ثبت‌نام کنید"));
        v.findViewById(R.id.registerButton).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        // Registered there, then back to this screen, which only resumes.
        db.saveUserForLogin("09170000713", "k713", "محلی", null, "none", null, null, 0, 0, 0, 1);
        main.pause().resume();
        // The button switches to logout after a resume alone, without rebuilding the activity.
        assertEquals("خروج", ((TextView) v.findViewById(R.id.registerButton)).getText().toString());
    }

    /** Buys through ActivityPurchas as Profile starts it, and hands its result back to Profile. */
    private ActivityPurchas buy() {
        profile().findViewById(R.id.btn_subscrip).performClick();
        // The intent the fragment sent for a result; the purchase screen is built from it, and the
        // result is delivered back against it.
        Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        ActivityPurchas p = Robolectric.buildActivity(ActivityPurchas.class, intent).setup().get();
        p.findViewById(R.id.subscribeButton).performClick();
        // Delivers ActivityPurchas's result code to MainActivity as the answer to that request,
        // with no data intent.
        shadowOf(main.get()).receiveResult(intent, shadowOf(p).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        return p;
    }

    @Test
    public void unpaidPurchaseSaysSoAndProfileRefreshes() {
        ActivityPurchas p = buy();
        TextView error = p.findViewById(R.id.errorTextView);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(p.getString(R.string.purchase_error), error.getText().toString());
        // An unpaid purchase cancels, shows the purchase error and keeps the screen open.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
        assertFalse(p.isFinishing());
        // This toast is shown on the profile side after it receives the result, so it proves the
        // result was handed back.
        assertEquals("در حال به‌روزرسانی اطلاعات...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidPurchaseReturnsOk() {
        // Set before buy(), so the purchase screen sees it when subscribe is clicked; tearDown
        // resets it.
        ReflectionHelpers.setStaticField(BillingClient.class, "paid", true);
        ActivityPurchas p = buy();
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        assertTrue(p.isFinishing());
        assertEquals("خرید با موفقیت انجام شد", ShadowToast.getTextOfLatestToast());
    }
}
