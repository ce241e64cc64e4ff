package com.talmetia.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the backend replacement (stubs/backend) started in its own JVM when
 * port 443 is free, the main looper run until a callback has come, and a screen's texts and PNG.
 */
public final class Host {
    /** What the backend replacement prints (OTP codes among them), when a test JVM started it. */
    private static final File BACKEND_LOG = new File("target/backend.log");
    private static Process backend;

    private Host() {
    }

    public static synchronized void startBackend() throws Exception {
        if (backend != null || answers()) return;
        String java = System.getProperty("java.home") + "/bin/java";
        backend = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "BackendServer")
                .redirectErrorStream(true).redirectOutput(BACKEND_LOG).start();
        Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
        for (int i = 0; i < 300 && !answers(); i++) Thread.sleep(100);
        if (!answers()) throw new IllegalStateException("backend replacement did not start, see " + BACKEND_LOG);
    }

    private static boolean answers() {
        try (Socket ignored = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The last OTP code that the backend replacement printed for this phone. */
    public static String otpFor(String phone) throws Exception {
        String code = null;
        for (String line : Files.readAllLines(BACKEND_LOG.toPath())) {
            if (line.startsWith("OTP " + phone + " ")) code = line.substring(line.lastIndexOf(' ') + 1);
        }
        return code;
    }

    /** The server's answer to a GET of this url, as the app's Volley queues find it in their disk cache; a null body forgets it. */
    public static void answer(String url, String body) {
        DiskBasedCache cache = new DiskBasedCache(new File(RuntimeEnvironment.getApplication().getCacheDir(), "volley"));
        cache.initialize();
        if (body == null) {
            cache.remove(url);
            return;
        }
        Cache.Entry entry = new Cache.Entry();
        entry.data = body.getBytes(StandardCharsets.UTF_8);
        entry.ttl = entry.softTtl = Long.MAX_VALUE;
        entry.responseHeaders = Collections.emptyMap();
        cache.put(url, entry);
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting on the main looper");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for this long, for an answer that should not come. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** The texts shown in the view tree, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.append(texts(group.getChildAt(i)));
        }
        return out.toString();
    }

    /** Saves the activity's window as target/screens/NAME.png; the test class needs NATIVE graphics. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
