/*
 * Binds a list of top games into item_game_horizontal rows, the same layout HorizontalGameAdapter
 * uses, but sets only the name and the image. Each image load goes through a Glide RequestListener
 * that logs success or failure. The image area opens GamePanelActivity and the button opens
 * GameDetailsActivity, in both cases for any game regardless of its status.
 */
package com.talmetia.pro.RecyFrag;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.talmetia.pro.Game.GameDetailsActivity;
import com.talmetia.pro.Game.GamePanelActivity;
import com.talmetia.pro.R;
import com.google.android.material.button.MaterialButton;

import java.util.List;

public class TopGamesAdapter extends RecyclerView.Adapter<TopGamesAdapter.GameViewHolder> {
    private List<Game> gameList;
    private Context context;
    private static final String TAG = "TopGamesAdapter";

    public TopGamesAdapter(Context context, List<Game> gameList) {
        this.context = context;
        this.gameList = gameList;
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is always 0 here, because this adapter keeps RecyclerView's default
        // getItemViewType.
        Log.d(TAG, "ایجاد ViewHolder برای نوع: " + viewType);
        View view = LayoutInflater.from(context).inflate(R.layout.item_game_horizontal, parent, false);
        return new GameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GameViewHolder holder, int position) {
        // The position is valid only while gameList matches what RecyclerView was last notified
        // of.
        Game game = gameList.get(position);
        Log.d(TAG, "رندر آیتم در موقعیت: " + position + ", نام: " + game.getName() + ", تصویر: " + game.getImage());
        holder.name.setText(game.getName());

        Glide.with(context)
                .load(game.getImage())
                .placeholder(R.drawable.ic_launcher_foreground)
                .error(R.drawable.ic_launcher_background)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // The GlideException can be null, which is why a fallback text is logged.
                        Log.e(TAG, "خطا در بارگذاری تصویر: " + model + ", خطا: " + (e != null ? e.getMessage() : "ناشناخته"));
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Log.d(TAG, "تصویر بارگذاری شد: " + model);
                        return false;
                    }
                })
                .into(holder.image);

        // There is no status check here, so every click launches the game page with the
        // base-plus-url address and the slug.
        holder.gameImageContainer.setOnClickListener(v -> {
            Log.d(TAG, "کلیک روی بازی برتر: " + game.getName() + ", URL: " + game.getUrl());
            Intent intent = new Intent(context, GamePanelActivity.class);
            intent.putExtra("game_url", "https://games.example/" + game.getUrl());
            intent.putExtra("game_slug", game.getSlug());
            context.startActivity(intent);
        });

        // Opens the details screen and passes only the slug, again for any status.
        holder.moreButton.setOnClickListener(v -> {
            Log.d(TAG, "کلیک روی دکمه بیشتر: " + game.getName());
            Intent intent = new Intent(context, GameDetailsActivity.class);
            intent.putExtra("game_slug", game.getSlug());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        Log.d(TAG, "تعداد بازی\u200cهای برتر: " + gameList.size());
        return gameList.size();
    }

    /**
     * There is no categoryIcon field, although HorizontalGameAdapter finds one in this same
     * layout, so here that icon keeps whatever the XML sets.
     */
    static class GameViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        MaterialButton moreButton;
        View gameImageContainer;

        GameViewHolder(View itemView) {
            super(itemView);
            Log.d(TAG, "ایجاد ViewHolder برای آیتم");
            image = itemView.findViewById(R.id.gameImage);
            name = itemView.findViewById(R.id.gameName);
            moreButton = itemView.findViewById(R.id.moreButton);
            gameImageContainer = itemView.findViewById(R.id.gameImageContainer);
        }
    }
}
