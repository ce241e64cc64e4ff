/*
 * Fills one search row per game from the list given to the constructor and forwards taps through
 * an optional callback. Binding sets the name, the category text from
 * GameDetailsActivity.getCategoryText and the image through Glide. It then attaches a new click
 * handler that captures that row's game.
 */
package com.talmetia.pro.RecyFrag;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talmetia.pro.Game.GameDetailsActivity;
import com.talmetia.pro.R;

import java.util.List;

/**
 * Rows of the home search: image, name and category of each game. A tap hands the game to the
 * listener set with setOnGameClickListener.
 */
public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.SearchViewHolder> {
    private List<Game> games;
    /**
     * Null until setOnGameClickListener is called; taps before then do nothing.
     */
    private OnGameClickListener listener;

    public interface OnGameClickListener {
        void onGameClick(Game game);
    }

    public SearchResultsAdapter(List<Game> games) {
        this.games = games;
    }

    /**
     * Can be set or replaced at any time. The click handler reads this field when tapped, so rows
     * bound earlier also use the new listener.
     */
    public void setOnGameClickListener(OnGameClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false);
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchViewHolder holder, int position) {
        // The click handler below captures this game and is replaced on every bind, so a recycled
        // row always reports the game it currently shows.
        Game game = games.get(position);
        holder.name.setText(game.getName());

        // نام فارسی دسته؛ دسته ناشناخته همان‌طور که هست نمایش داده می‌شود
        holder.category.setText(GameDetailsActivity.getCategoryText(game.getCategory()));

        // تنظیم تصویر
        Glide.with(holder.itemView.getContext())
                .load(game.getImage())
                .placeholder(R.drawable.ic_launcher_foreground)
                .error(R.drawable.ic_launcher_background)
                .into(holder.image);

        // مدیریت کلیک روی نتیجه
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onGameClick(game);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the list given to the constructor, which is held by reference.
        return games.size();
    }

    static class SearchViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name, category;

        SearchViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_game);
            name = itemView.findViewById(R.id.tv_name);
            category = itemView.findViewById(R.id.tv_category);
        }
    }
}
