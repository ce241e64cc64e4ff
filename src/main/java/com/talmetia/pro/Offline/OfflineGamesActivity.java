/*
 * Lists games saved on the device in a two-column grid. onCreate sets up the toolbar, whose
 * navigation button closes the screen, and hands an empty list to OfflineGameAdapter before
 * loadOfflineGames fills that same list. loadOfflineGames scans each subfolder of offline_games in
 * the app's external files directory. It turns every folder that has both game_info.json and
 * index.html into a Game, then notifies the adapter once. A toast tells the user when the base
 * folder is missing, has no entries, or yields no usable game.
 */
package com.talmetia.pro.Offline;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.pro.R;
import com.talmetia.pro.RecyFrag.Game;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OfflineGamesActivity extends AppCompatActivity {
    private static final String TAG = "OfflineGamesActivity";
    private RecyclerView recyclerView;
    private OfflineGameAdapter adapter;
    /**
     * Shared with the adapter: loadOfflineGames changes this exact instance, so replacing it with
     * a new list would leave the adapter showing the old one.
     */
    private List<Game> offlineGameList;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_games);

        // تنظیم نوار ابزار
        toolbar = findViewById(R.id.toolbar_offline);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("بازی‌های آفلاین");
        }
        toolbar.setNavigationOnClickListener(v -> finish());

        // تنظیم RecyclerView
        recyclerView = findViewById(R.id.offlineRecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        offlineGameList = new ArrayList<>();
        // The adapter must exist before loadOfflineGames runs, because loading ends with
        // adapter.notifyDataSetChanged().
        adapter = new OfflineGameAdapter(this, offlineGameList);
        recyclerView.setAdapter(adapter);

        // بارگذاری بازی‌های آفلاین
        loadOfflineGames();
    }

    private void loadOfflineGames() {
        Log.d(TAG, "لود بازی‌های آفلاین شروع شد");

        // مسیر پوشه آفلاین
        File offlineDir = new File(getExternalFilesDir(null), "offline_games");
        Log.d(TAG, "مسیر اصلی آفلاین: " + offlineDir.getAbsolutePath());

        // On these early returns the list is left untouched; when called from onCreate it is still
        // empty.
        if (!offlineDir.exists() || !offlineDir.isDirectory()) {
            Log.w(TAG, "پوشه offline_games وجود ندارد یا دایرکتوری نیست");
            Toast.makeText(this, "هیچ بازی آفلاینی یافت نشد", Toast.LENGTH_SHORT).show();
            return;
        }

        // لیست زیرپوشه‌های بازی
        File[] gameDirs = offlineDir.listFiles();
        if (gameDirs == null || gameDirs.length == 0) {
            Log.w(TAG, "هیچ زیرپوشه‌ای در offline_games یافت نشد");
            Toast.makeText(this, "هیچ بازی آفلاینی یافت نشد", Toast.LENGTH_SHORT).show();
            return;
        }

        offlineGameList.clear();
        // Entries that are plain files are skipped without a log; folders missing either required
        // file are logged and skipped.
        for (File gameDir : gameDirs) {
            if (gameDir.isDirectory()) {
                File jsonFile = new File(gameDir, "game_info.json");
                File indexFile = new File(gameDir, "index.html");
                File imageFile = new File(gameDir, "game_image.jpg");

                if (jsonFile.exists() && indexFile.exists()) {
                    try {
                        // بایت‌ها کامل خوانده و سپس یکجا رمزگشایی می‌شوند تا کاراکترهای چندبایتی شکسته نشوند
                        ByteArrayOutputStream jsonBytes = new ByteArrayOutputStream();
                        try (FileInputStream fis = new FileInputStream(jsonFile)) {
                            byte[] buffer = new byte[1024];
                            int len;
                            while ((len = fis.read(buffer)) != -1) {
                                jsonBytes.write(buffer, 0, len);
                            }
                        }
                        JSONObject gameInfo = new JSONObject(new String(jsonBytes.toByteArray()));

                        // بررسی وجود تصویر
                        String imagePath = imageFile.exists() ?
                                "file://" + imageFile.getAbsolutePath() : gameInfo.optString("image", "");

                        Game game = new Game(
                                gameInfo.optInt("id", 0),
                                gameInfo.optString("lang", "fa"),
                                gameInfo.optString("status", "active"),
                                gameInfo.getString("name"),
                                gameInfo.getString("slug"),
                                gameInfo.optString("description", ""),
                                imagePath,
                                "file://" + indexFile.getAbsolutePath(),
                                gameInfo.optString("category", ""),
                                gameInfo.optString("subcategory", ""),
                                gameInfo.optString("age_category", ""),
                                gameInfo.optInt("level", 0),
                                5.0
                        );
                        offlineGameList.add(game);
                        Log.d(TAG, "بازی آفلاین اضافه شد: " + game.getName() + " (slug: " + game.getSlug() + ")");
                    } catch (Exception e) {
                        Log.e(TAG, "خطا در پردازش پوشه بازی: " + gameDir.getName(), e);
                    }
                } else {
                    Log.w(TAG, "فایل‌های ضروری در پوشه یافت نشد: " + gameDir.getName());
                }
            }
        }

        // One full refresh after the whole scan covers every item appended above.
        adapter.notifyDataSetChanged();
        if (offlineGameList.isEmpty()) {
            Toast.makeText(this, "هیچ بازی آفلاینی یافت نشد", Toast.LENGTH_SHORT).show();
            Log.w(TAG, "لیست بازی‌های آفلاین خالی ماند");
        } else {
            Log.d(TAG, offlineGameList.size() + " بازی آفلاین با موفقیت لود شد");
        }
    }
}
