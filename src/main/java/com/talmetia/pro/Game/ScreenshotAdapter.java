/*
 * Binds one image view per URL. The view holder looks up its image view once, and each bind asks
 * Glide to load that position's URL into it, so the row count and the content both come straight
 * from the list given to the constructor.
 */
package com.talmetia.pro.Game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talmetia.pro.R;

import java.util.List;

/**
 * Shows the game's screenshot URLs in item_screenshot, loaded by Glide.
 */
public class ScreenshotAdapter extends RecyclerView.Adapter<ScreenshotAdapter.ScreenshotViewHolder> {
    private Context context;
    /**
     * Held by reference, so changes to the caller's list show only after the adapter is notified
     * of them.
     */
    private List<String> screenshots;

    public ScreenshotAdapter(Context context, List<String> screenshots) {
        this.context = context;
        this.screenshots = screenshots;
    }

    @NonNull
    @Override
    public ScreenshotViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_screenshot, parent, false);
        return new ScreenshotViewHolder(view);
    }

    /**
     * The placeholder shows while loading and the error drawable shows if loading fails. Glide
     * replaces any load still pending on a recycled holder's view, so a row does not end up
     * showing another position's image.
     */
    @Override
    public void onBindViewHolder(@NonNull ScreenshotViewHolder holder, int position) {
        // تنظیم تصویر
        Glide.with(context)
                .load(screenshots.get(position))
                .placeholder(R.drawable.ic_launcher_foreground)
                .error(R.drawable.ic_launcher_background)
                .into(holder.screenshot);
    }

    @Override
    public int getItemCount() {
        return screenshots.size();
    }

    static class ScreenshotViewHolder extends RecyclerView.ViewHolder {
        ImageView screenshot;

        ScreenshotViewHolder(@NonNull View itemView) {
            super(itemView);
            screenshot = itemView.findViewById(R.id.gameImage);
        }
    }
}
