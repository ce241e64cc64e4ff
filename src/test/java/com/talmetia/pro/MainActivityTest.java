/*
 * Drives the main screen and the flows around it against the backend replacement. These cover
 * first-run welcome, the update checks chosen by the app's version name, offline status, device
 * install and visit stats, notifications, bottom navigation and login state. The later() helper
 * marks the first run as done before building MainActivity, so the welcome redirect is skipped.
 * Dialogs and started intents are read through Robolectric shadows after the main looper has run.
 */
package com.talmetia.pro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talmetia.pro.Activity.ActivityPurchas;
import com.talmetia.pro.Auth.RegisterActivity;
import com.talmetia.pro.DB.DatabaseHelper;
import com.talmetia.pro.Firebase.NotificationReceiver;
import com.talmetia.pro.Fragment.GamesFragment;
import com.talmetia.pro.Fragment.HomeFragment;
import com.talmetia.pro.Fragment.ProfileFragment;
import com.talmetia.pro.Fragment.ToolsFragment;
import com.talmetia.pro.code.DeviceInfoHelper;

import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.startBackend();
        // The notification permission is granted up front, so notification tests see posted
        // notifications.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    private ActivityController<MainActivity> later() {
        // commit() writes synchronously, so the flag is already in place when MainActivity reads
        // it during setup.
        app.getSharedPreferences("MyPrefs", 0).edit().putBoolean("isFirstRun", false).commit();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static Intent next(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static String target(android.app.Activity a) {
        return next(a).getComponent().getClassName();
    }

    private static Fragment shown(MainActivity m) {
        // Pending fragment transactions only run when the main looper idles, so the current
        // fragment is read after idling.
        shadowOf(Looper.getMainLooper()).idle();
        return m.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void version(String name) {
        // Changing versionName in the shadow package info decides which update dialog the version
        // check raises.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = name;
    }

    private static AlertDialog dialog(String title) {
        // The dialog appears after an asynchronous version check, so the test waits for one before
        // checking its title.
        Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(d).getTitle());
        return d;
    }

    private void offline() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private boolean showsIcon(MainActivity m, int id) {
        // Drawables loaded from the same resource share a ConstantState, so comparing states tells
        // which status icon is shown.
        return ((ImageView) m.findViewById(R.id.internetStatusIcon)).getDrawable().getConstantState() == m.getDrawable(id).getConstantState();
    }

    @Test
    public void firstRunWelcomesThenGuestGoesHomeWithNoUpdateDialog() {
        // Without the isFirstRun flag, MainActivity finishes and starts WelcomeActivity. The
        // welcome screen is rebuilt from the same intent to try the guest path after the register
        // path.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(first.isFinishing());
        Intent welcome = next(first);
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        w.findViewById(R.id.registerButton).performClick();
        assertEquals(RegisterActivity.class.getName(), target(w));
        w = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        w.findViewById(R.id.guestLogin).performClick();
        MainActivity m = Robolectric.buildActivity(MainActivity.class, next(w)).setup().get();
        assertTrue(w.isFinishing());
        assertTrue(shown(m) instanceof HomeFragment);
        assertEquals(View.VISIBLE, m.findViewById(R.id.bottomNavigation).getVisibility());
        // The log line marks the end of the version check, so a missing update dialog is only
        // asserted once the check has run.
        Host.idleUntil(() -> ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.startsWith("بررسی نسخه")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(next(m));
        m.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(m.isFinishing());
    }

    @Test
    public void optionalUpdateCanWait() {
        // A version of 0.9.5 gets an optional update that can be cancelled and dismissed with the
        // later button without starting anything.
        version("0.9.5");
        MainActivity m = later().get();
        AlertDialog d = dialog("به‌روزرسانی جدید");
        assertTrue(shadowOf(d).isCancelable());
        assertEquals("بعداً", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(d.isShowing());
        assertNull(next(m));
    }

    @Test
    public void requiredUpdateCannotBeCancelledAndOpensDownload() {
        // A version of 0.8 gets a required update: not cancellable, no negative button, a message
        // naming 1.0, and a download link opened with ACTION_VIEW.
        version("0.8");
        MainActivity m = later().get();
        AlertDialog d = dialog("به‌روزرسانی ضروری");
        assertFalse(shadowOf(d).isCancelable());
        assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertTrue(shadowOf(d).getMessage().toString().contains("1.0"));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent open = next(m);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://updates.example/download/app-3.apk", open.getDataString());
    }

    @Test
    public void refusedVersionShowsErrorAndExit() {
        // A version name of "1.0-beta" is refused with a non-cancellable error dialog whose
        // negative button finishes the activity.
        version("1.0-beta");
        MainActivity m = later().get();
        AlertDialog d = dialog("خطا");
        assertEquals("نسخه برنامه نامعتبر است", shadowOf(d).getMessage().toString());
        assertFalse(shadowOf(d).isCancelable());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(m.isFinishing());
    }

    @Test
    public void offlineShowsOfflineDialogAndIcon() {
        offline();
        MainActivity m = later().get();
        // The offline dialog's negative button offers offline use instead of blocking the app.
        assertEquals("استفاده آفلاین", dialog("عدم اتصال به اینترنت").getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertTrue(showsIcon(m, R.drawable.ic_offline));
    }

    @Test
    public void deviceStatsCountInstallThenVisit() throws Exception {
        // A fresh ANDROID_ID for each run makes the backend count this launch as a new install.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev" + System.nanoTime());
        JSONObject a = stats();
        later();
        // One launch adds exactly one install and one device to both activity windows, and records
        // install_sent so it is not sent again. A second launch raises only the visit count.
        Host.idleUntil(() -> stats().optInt("total_installs") == a.optInt("total_installs") + 1);
        JSONObject b = stats();
        assertEquals(a.getInt("active_7days") + 1, b.getInt("active_7days"));
        assertEquals(a.getInt("active_60days") + 1, b.getInt("active_60days"));
        assertTrue(app.getSharedPreferences("DeviceStatsPrefs", 0).getBoolean("install_sent", false));
        later();
        Host.idleUntil(() -> stats().optInt("total_visits") > b.optInt("total_visits"));
        assertEquals(b.getInt("total_installs"), stats().getInt("total_installs"));
    }

    private JSONObject stats() {
        // Turns the asynchronous stats callback into a blocking call: join waits for either
        // onStatsReceived or onError, and an error makes join throw.
        CompletableFuture<JSONObject> f = new CompletableFuture<>();
        new DeviceInfoHelper(app).getGlobalStats(new DeviceInfoHelper.StatsCallback() {
            public void onSuccess(JSONObject r) {
            }

            public void onStatsReceived(JSONObject s) {
                f.complete(s);
            }

            public void onError(String e) {
                f.completeExceptionally(new AssertionError(e));
            }
        });
        return f.join();
    }

    @Test
    public void welcomeNotificationTapOpensLink() throws Exception {
        later();
        // A notification broadcast with a title but no link posts a notification whose tap opens
        // MainActivity without starting anything else.
        app.sendBroadcast(new Intent("com.talmetia.pro.NOTIFICATION").setClass(app, NotificationReceiver.class).putExtra("title", "بدون لینک"));
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertNull(next(Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get()));
        // Launching MainActivity scheduled an alarm; firing it posts the welcome notification,
        // whose tap makes MainActivity open the login link with ACTION_VIEW.
        shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("به Play Center خوش آمدید!", n.extras.getString(Notification.EXTRA_TITLE));
        MainActivity m = Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        Intent open = next(m);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://app-backend.example/login", open.getDataString());
    }

    @Test
    public void bottomNavigationLoadsFragmentsAndTracksConnectionAndLogin() {
        ActivityController<MainActivity> c = later();
        MainActivity m = c.get();
        BottomNavigationView nav = m.findViewById(R.id.bottomNavigation);
        View register = m.findViewById(R.id.registerButton);
        assertTrue(showsIcon(m, R.drawable.ic_online));
        register.performClick();
        assertEquals(RegisterActivity.class.getName(), target(m));
        // The items and the expected fragment classes are paired by index, ending back on home.
        int[] items = {R.id.nav_games, R.id.nav_tools, R.id.nav_profile, R.id.nav_home};
        Class<?>[] types = {GamesFragment.class, ToolsFragment.class, ProfileFragment.class, HomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            nav.setSelectedItemId(items[i]);
            assertEquals(types[i], shown(m).getClass());
        }
        nav.setSelectedItemId(R.id.nav_tools);
        shown(m).requireView().findViewById(R.id.btn_subscrip).performClick();
        assertEquals(ActivityPurchas.class.getName(), target(m));
        // Going offline is only reflected when navigation next changes, so the icon is checked
        // after switching to games.
        offline();
        nav.setSelectedItemId(R.id.nav_games);
        assertTrue(showsIcon(m, R.drawable.ic_offline));
        DatabaseHelper db = new DatabaseHelper(app);
        db.saveUserForLogin("09170000700", "k700", "u", null, "none", null, null, 0, 0, 0, 1);
        // The register button's visibility follows login state only after a pause and resume:
        // saving a user hides it, and logging out shows it again.
        c.pause().resume();
        assertEquals(View.GONE, register.getVisibility());
        db.logoutUser();
        c.pause().resume();
        assertEquals(View.VISIBLE, register.getVisibility());
    }
}
