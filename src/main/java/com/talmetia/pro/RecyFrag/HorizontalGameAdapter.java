/*
 * Fills a horizontal RecyclerView list with one row per Game, inflating item_game_horizontal and
 * caching its views in GameViewHolder. On each bind, onBindViewHolder sets the name, picks a
 * category icon, styles the action button by the game's status and starts a Glide image load. Both
 * click targets use the same status rule. Only "testing" and "published" games open
 * GamePanelActivity from the image or GameDetailsActivity from the button, and every other status
 * shows a short toast instead.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talmetia.pro.Game.GameDetailsActivity;
import com.talmetia.pro.Game.GamePanelActivity;
import com.talmetia.pro.R;
import com.google.android.material.button.MaterialButton;

import java.util.List;

public class HorizontalGameAdapter extends RecyclerView.Adapter<HorizontalGameAdapter.GameViewHolder> {
    /**
     * The adapter holds the caller's list by reference, so changes made by the owner appear only
     * after the adapter is notified of them.
     */
    private List<Game> games;
    /**
     * One context serves inflation, colour lookup, Glide loads and startActivity for every row.
     */
    private Context context;

    public HorizontalGameAdapter(Context context, List<Game> games) {
        this.context = context;
        this.games = games;
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the XML layout params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.item_game_horizontal, parent, false);
        return new GameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GameViewHolder holder, int position) {
        // RecyclerView supplies a position in the range 0 to getItemCount()-1, so the list must
        // not shrink without a matching notify call.
        Game game = games.get(position);

        // تنظیم نام بازی
        holder.gameName.setText(game.getName());

        // Category matching ignores case, so "Single" and "SINGLE" both get the single-player
        // icon. Any unknown value, such as "team", falls to the multi-player icon. A null category
        // throws NullPointerException at toLowerCase().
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

        // تنظیم ظاهر دکمه "بیشتر" بر اساس وضعیت
        switch (game.getStatus()) {
            // Unlike category, status is matched with case, so "Published" lands in the default
            // branch with the red-text label. A null status throws NullPointerException at the
            // switch. Every branch sets text, tint and text colour together because a recycled
            // holder still carries the previous row's styling.
            case "published":
                holder.moreButton.setText("بیشتر");
                holder.moreButton.setBackgroundTintList(
                        ContextCompat.getColorStateList(context, R.color.colorPrimary)
                );
                holder.moreButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                break;
            case "testing":
                holder.moreButton.setText("آزمایشی");
                holder.moreButton.setBackgroundTintList(
                        ContextCompat.getColorStateList(context, R.color.colorPrimary2)
                );
                holder.moreButton.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                break;
            case "pending":
                holder.moreButton.setText("بزودی..");
                holder.moreButton.setBackgroundTintList(
                        ContextCompat.getColorStateList(context, R.color.grey_200)
                );
                holder.moreButton.setTextColor(ContextCompat.getColor(context, R.color.grey_500));
                break;
            default:
                holder.moreButton.setText("پاک شده");
                holder.moreButton.setBackgroundTintList(
                        ContextCompat.getColorStateList(context, R.color.grey_200)
                );
                holder.moreButton.setTextColor(ContextCompat.getColor(context, R.color.red));
                break;
        }

        // Glide shows the placeholder while loading and the error drawable if the load fails. A
        // new load into the same ImageView replaces any pending load left from the view's previous
        // row.
        Glide.with(context)
                .load(game.getImage())
                .placeholder(R.drawable.ic_launcher_foreground)
                .error(R.drawable.ic_launcher_background)
                .into(holder.gameImage);

        // Listeners are replaced on every bind and capture this bind's game, so a recycled row
        // never acts on the item it showed before.
        holder.gameImageContainer.setOnClickListener(v -> {
            Log.d("HorizontalGameAdapter", "کلیک روی بازی: " + game.getName());
            if (game.getStatus().equals("testing") ||
                    game.getStatus().equals("published")) {
                // getUrl() is appended unchanged to a fixed base address, so a value like
                // "abc/index.html" becomes the base followed by "abc/index.html".
                String fullUrl = "https://games.example/" + game.getUrl();
                Intent intent = new Intent(context, GamePanelActivity.class);
                intent.putExtra("game_url", fullUrl);
                intent.putExtra("game_slug", game.getSlug());
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "موجود نیست..!", Toast.LENGTH_SHORT).show();
            }
        });

        // The button applies the same status rule as the image, but it opens the details screen
        // and passes only the slug.
        holder.moreButton.setOnClickListener(v -> {
            Log.d("HorizontalGameAdapter", "کلیک روی دکمه بیشتر: " + game.getName());
            if (game.getStatus().equals("testing") ||
                    game.getStatus().equals("published")) {
                Intent intent = new Intent(context, GameDetailsActivity.class);
                intent.putExtra("game_slug", game.getSlug());
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "موجود نیست..!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    /**
     * The row's views are looked up once, when the holder is created, so binding does not search
     * the hierarchy each time. Each id must exist in item_game_horizontal, or its field stays null
     * and binding fails.
     */
    static class GameViewHolder extends RecyclerView.ViewHolder {
        ImageView gameImage;
        ImageView categoryIcon;
        TextView gameName;
        MaterialButton moreButton;
        View gameImageContainer;

        public GameViewHolder(View itemView) {
            super(itemView);
            gameImage = itemView.findViewById(R.id.gameImage);
            gameName = itemView.findViewById(R.id.gameName);
            moreButton = itemView.findViewById(R.id.moreButton);
            gameImageContainer = itemView.findViewById(R.id.gameImageContainer);
            categoryIcon=itemView.findViewById(R.id.categoryIcon);
        }
    }
}
