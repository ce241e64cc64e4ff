package com.talmetia.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host as the launcher does, with the backend replacement up, and walks
 * the first run: welcome, guest, home and each tab of the bottom navigation. Prints the texts on
 * each screen and saves its PNG under target/screens/. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private int screens;

    @Test
    public void start() throws Exception {
        Host.startBackend();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        Activity first = show(launch, "main-first-run");
        Activity welcome = show(shadowOf(first).getNextStartedActivity(), "welcome");
        welcome.findViewById(R.id.guestLogin).performClick();
        Activity main = show(shadowOf(welcome).getNextStartedActivity(), "home");
        BottomNavigationView navigation = main.findViewById(R.id.bottomNavigation);
        for (int item : new int[]{R.id.nav_games, R.id.nav_tools, R.id.nav_profile}) {
            navigation.setSelectedItemId(item);
            settle(main, main.getResources().getResourceEntryName(item));
        }
    }

    private Activity show(Intent intent, String name) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(activity, name);
        return activity;
    }

    /** Runs the main looper until the screen's texts have not changed for a second (at most 15 s). */
    private void settle(Activity activity, String name) throws Exception {
        String texts = "";
        long still = System.currentTimeMillis(), end = still + 15_000;
        while (System.currentTimeMillis() - still < 1_000 && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            String now = Host.texts(activity.getWindow().getDecorView());
            if (!now.equals(texts)) {
                texts = now;
                still = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        String file = String.format("%02d-%s", ++screens, name);
        System.out.println("== " + Host.screenshot(activity, file) + " (" + activity.getClass().getSimpleName() + ")\n" + texts);
    }
}
