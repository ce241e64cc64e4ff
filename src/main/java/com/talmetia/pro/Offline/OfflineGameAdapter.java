/*
 * Shows games stored on the device in a RecyclerView and opens a chosen game in GamePanelActivity.
 * onBindViewHolder fills each item with the name and an image. It prefers a local game_image.jpg
 * under offline_games/<slug> and falls back to the Game's own image value. The click handler
 * rebuilds the local folder from the Game's file URL. It starts the panel only when that folder
 * still has index.html, and otherwise just logs an error.
 */
package com.talmetia.pro.Offline;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talmetia.pro.Game.GamePanelActivity;
import com.talmetia.pro.R;
import com.talmetia.pro.RecyFrag.Game;

import java.io.File;
import java.util.List;

public class OfflineGameAdapter extends RecyclerView.Adapter<OfflineGameAdapter.GameViewHolder> {
    private static final String TAG = "OfflineGameAdapter";
    private Context context;
    /**
     * The list is kept by reference, not copied, so the owner can fill it later and call
     * notifyDataSetChanged to show the new items.
     */
    private List<Game> gameList;

    public OfflineGameAdapter(Context context, List<Game> gameList) {
        this.context = context;
        this.gameList = gameList;
        Log.d(TAG, "آداپتر آفلاین ایجاد شد با " + gameList.size() + " آیتم");
    }

    @NonNull
    @Override
    public GameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_game_offline, parent, false);
        return new GameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GameViewHolder holder, int position) {
        Game game = gameList.get(position);
        Log.d(TAG, "نمایش بازی آفلاین: " + game.getName());

        // تنظیم نام بازی
        holder.gameName.setText(game.getName());

        // تنظیم تصویر
        File imageFile = new File(context.getExternalFilesDir(null), "offline_games/" + game.getSlug() + "/game_image.jpg");
        // Example: for slug "chess", if <files>/offline_games/chess/game_image.jpg exists, that
        // absolute path is loaded. If it is missing, for instance because the folder name differs
        // from the slug, getImage() is loaded instead. A failed load shows the error drawable.
        Glide.with(context)
                .load(imageFile.exists() ? imageFile.getAbsolutePath() : game.getImage())
                .placeholder(R.drawable.ic_launcher_foreground)
                .error(R.drawable.ic_launcher_background)
                .into(holder.gameImage);

        // مدیریت کلیک برای مشاهده بازی
        holder.gameImageContainer.setOnClickListener(v -> {
            Log.d(TAG, "کلیک روی بازی آفلاین: " + game.getName());
            // The folder comes from getUrl(), the index.html that the list found, whatever the slug says.
            File gameDir = new File(Uri.parse(game.getUrl()).getPath()).getParentFile();
            File indexFile = new File(gameDir, "index.html");
            // The check runs at click time, so a folder deleted after the list was built is caught
            // here instead of opening a missing page.
            if (indexFile.exists()) {
                String localUrl = "file://" + indexFile.getAbsolutePath();
                Intent intent = new Intent(context, GamePanelActivity.class);
                intent.putExtra("game_url", localUrl);
                intent.putExtra("game_slug", gameDir.getName());
                context.startActivity(intent);
            } else {
                Log.e(TAG, "فایل index.html یافت نشد: " + indexFile.getAbsolutePath());
            }
        });
    }

    @Override
    public int getItemCount() {
        Log.d(TAG, "getItemCount: " + gameList.size());
        return gameList.size();
    }

    static class GameViewHolder extends RecyclerView.ViewHolder {
        ImageView gameImage;
        TextView gameName;
        View gameImageContainer;

        public GameViewHolder(@NonNull View itemView) {
            super(itemView);
            gameImage = itemView.findViewById(R.id.gameImage);
            gameName = itemView.findViewById(R.id.gameName);
            gameImageContainer = itemView.findViewById(R.id.gameImageContainer);
        }
    }
}
