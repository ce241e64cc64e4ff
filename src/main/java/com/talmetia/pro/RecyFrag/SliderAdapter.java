/*
 * Shows a sliding strip of game images, one per Game. The adapter keeps no context of its own. It
 * takes one from the parent when inflating and from the row view when loading images or launching
 * activities. Tapping any slide opens GamePanelActivity for that game, with no status check.
 */
package com.talmetia.pro.RecyFrag;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talmetia.pro.Game.GamePanelActivity;
import com.talmetia.pro.R;

import java.util.List;

public class SliderAdapter extends RecyclerView.Adapter<SliderAdapter.SliderViewHolder> {
    /**
     * The list is held by reference, so the owner must notify the adapter after changing it.
     */
    private List<Game> games;
    private static final String TAG = "SliderAdapter";

    public SliderAdapter(List<Game> games) {
        this.games = games;
    }

    @Override
    public SliderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_slider, parent, false);
        return new SliderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SliderViewHolder holder, int position) {
        // The position is valid only while the list matches what RecyclerView was last told.
        Game game = games.get(position);
        Log.d(TAG, "بارگذاری تصویر اسلایدر: " + game.getImage());

        Glide.with(holder.itemView.getContext())
                .load(game.getImage())
                .placeholder(R.drawable.ic_launcher_foreground)
                .error(R.drawable.ic_launcher_background)
                .into(holder.image);

        // The whole slide is the click target. The listener is set again on each bind, so it
        // always refers to the game shown now. The game_url extra is the fixed base plus getUrl(),
        // and the slug is sent alongside it.
        holder.itemView.setOnClickListener(v -> {
            Log.d(TAG, "کلیک روی اسلایدر: " + game.getName() + ", URL: " + game.getUrl());
            Intent intent = new Intent(holder.itemView.getContext(), GamePanelActivity.class);
            intent.putExtra("game_url", "https://games.example/"+game.getUrl());
            intent.putExtra("game_slug",game.getSlug());
            holder.itemView.getContext().startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        Log.d(TAG, "تعداد آیتم\u200cهای اسلایدر: " + games.size());
        return games.size();
    }

    static class SliderViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        SliderViewHolder(View itemView) {
            super(itemView);
            // Only the image is looked up here, under the same gameImage id the list rows use.
            image = itemView.findViewById(R.id.gameImage);
        }
    }
}
