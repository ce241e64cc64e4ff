/*
 * Shows online games in a RecyclerView, each item with a name, category icon, cover image and a
 * button whose label and colours follow the game's status. Tapping the image starts
 * GamePanelActivity with the game's URL appended to a fixed base address. The button opens
 * GameDetailsActivity by slug. Both act only for testing or published games and show a
 * not-available toast otherwise. Every bind replaces the click listeners, so a recycled holder
 * always acts on the game at its current position.
 */
package com.talmetia.pro.RecyFrag;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talmetia.pro.Game.GameDetailsActivity;
import com.talmetia.pro.Game.GamePanelActivity;
import com.talmetia.pro.R;
import com.google.android.material.button.MaterialButton;

import java.util.List;

public class GameAdapter extends RecyclerView.Adapter<GameAdapter.GameViewHolder> {
    private Context context;
    /**
     * Kept by reference; changes the owner makes to this list appear once the adapter is notified.
     */
    private List<Game> gameList;

    public GameAdapter(Context context, List<Game> gameList) {
        this.context = context;
        this.gameList = gameList;
        Log.d("GameAdapter", "آداپتر ایجاد شد با " + gameList.size() + " آیتم");
    }

    @NonNull
    @Override
    public GameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_game, parent, false);
        return new GameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GameViewHolder holder, int position) {
        Game game = gameList.get(position);
        Log.d("GameAdapter", "نمایش بازی: " + game.getName());

        // تنظیم نام بازی
        holder.gameName.setText(game.getName());

        // تنظیم آیکن دسته
        switch (game.getCategory().toLowerCase()) {
            case "single":
                holder.categoryIcon.setImageResource(R.drawable.ic_single_player);
                break;
            case "two":
                holder.categoryIcon.setImageResource(R.drawable.ic_two_player);
                break;
            case "multi":
                holder.categoryIcon.setImageResource(R.drawable.ic_multi_player);
                break;
            default:
                holder.categoryIcon.setImageResource(R.drawable.ic_multi_player);
                break;
        }

        // تنظیم متن دکمه و رنگ‌ها
        int status;
        // The status string is first turned into a code from 0 to 2, or -1 for anything unknown,
        // and the code picks the style below. This match is case-sensitive, unlike the category
        // one, so Published maps to -1.
        switch (game.getStatus()) {
            case "pending":
                status = 0;
                break;
            case "testing":
                status = 1;
                break;
            case "published":
                status = 2;
                break;
            default:
                status = -1;
                break;
        }
        switch (status) {
            case 0: // pending
                holder.moreButton.setText("بزودی..");
                holder.moreButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_200));
                holder.moreButton.setTextColor(ContextCompat.getColor(context, R.color.grey_500));
                break;
            case 1: // testing
                holder.moreButton.setText("آزمایشی");
                holder.moreButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorPrimary2));
                holder.moreButton.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                break;
            case 2: // published
                holder.moreButton.setText("بیشتر");
                holder.moreButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorPrimary));
                holder.moreButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                break;
            // An unknown status (-1) is labelled as removed, in red on the same grey background
            // used for pending.
            default:
                holder.moreButton.setText("پاک شده");
                holder.moreButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_200));
                holder.moreButton.setTextColor(ContextCompat.getColor(context, R.color.red));
                break;
        }

        // تنظیم تصویر
        Glide.with(context)
                .load(game.getImage())
                .placeholder(R.drawable.ic_launcher_foreground)
                .error(R.drawable.ic_launcher_background)
                .into(holder.gameImage);

        // مدیریت کلیک برای اجرای بازی
        holder.gameImageContainer.setOnClickListener(v -> {
            Log.d("GameAdapter", "کلیک روی بازی: " + game.getName() + ", URL: " + game.getUrl());
            // The details button below uses the same condition; pending and unknown statuses only
            // get a toast.
            if (game.getStatus().equals("testing") || game.getStatus().equals("published")) {
                String baseUrl = "https://gamehub.example/";
                String fullUrl = baseUrl + game.getUrl();
                Intent intent = new Intent(context, GamePanelActivity.class);
                intent.putExtra("game_url", fullUrl);
                // Unlike the offline adapter, which passes the folder name, this passes the Game's
                // own slug field.
                intent.putExtra("game_slug", game.getSlug());
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "موجود نیست..!", Toast.LENGTH_SHORT).show();
            }
        });

        // مدیریت کلیک برای دکمه more
        holder.moreButton.setOnClickListener(v -> {
            Log.d("GameAdapter", "کلیک روی دکمه بیشتر: " + game.getName());
            if (game.getStatus().equals("testing") || game.getStatus().equals("published")) {
                Intent intent = new Intent(context, GameDetailsActivity.class);
                // Only the slug is passed; the details screen receives nothing else from this
                // item.
                intent.putExtra("game_slug", game.getSlug());
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "موجود نیست..!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        Log.d("GameAdapter", "getItemCount: " + gameList.size());
        return gameList.size();
    }

    /**
     * Looks up the item's views once per inflated layout, so binding does not search for them
     * again.
     */
    static class GameViewHolder extends RecyclerView.ViewHolder {
        ImageView gameImage;
        TextView gameName;
        MaterialButton moreButton;
        View gameImageContainer;
        ImageView categoryIcon;

        public GameViewHolder(@NonNull View itemView) {
            super(itemView);
            gameImage = itemView.findViewById(R.id.gameImage);
            gameName = itemView.findViewById(R.id.gameName);
            moreButton = itemView.findViewById(R.id.moreButton);
            gameImageContainer = itemView.findViewById(R.id.gameImageContainer);
            categoryIcon = itemView.findViewById(R.id.categoryIcon);
        }
    }
}
