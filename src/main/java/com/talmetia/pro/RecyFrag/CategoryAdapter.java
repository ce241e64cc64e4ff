/*
 * Shows game categories as vertical rows. Each row has its name, a horizontal list of the
 * category's loaded games and an optional button that opens the full category. onBindViewHolder
 * builds a fresh HorizontalGameAdapter and a horizontal LinearLayoutManager for the row's nested
 * RecyclerView on every bind. The button swaps the fragment in containerId of the given
 * FragmentManager for an AllGamesFragment and records the change on the back stack.
 */
package com.talmetia.pro.RecyFrag;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.pro.Fragment.AllGamesFragment;
import com.talmetia.pro.R;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private Context context;
    private List<GameCategory> categories;
    private FragmentManager fragmentManager;
    /**
     * Id of the view that holds fragments; the see-all click replaces whatever fragment is in it.
     */
    private int containerId;

    public CategoryAdapter(Context context, List<GameCategory> categories, FragmentManager fragmentManager, int containerId) {
        this.context = context;
        this.categories = categories;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_category_horizontal, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        GameCategory category = categories.get(position);

        // تنظیم نام دسته‌بندی
        holder.categoryName.setText(category.getName());

        // تنظیم RecyclerView برای نمایش بازی‌ها
        HorizontalGameAdapter gameAdapter = new HorizontalGameAdapter(context, category.getGames());
        holder.gamesRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        holder.gamesRecyclerView.setAdapter(gameAdapter);

        // تنظیم دکمه مشاهده همه
        if (category.getGamesCount() > category.getGames().size()) {
            holder.seeMoreButton.setVisibility(View.VISIBLE);
            holder.seeMoreButton.setText("مشاهده همه");
        } else {
            holder.seeMoreButton.setVisibility(View.GONE);
        }

        // The listener is set on every bind, even when the button is hidden. A GONE view cannot be
        // clicked, so it fires only for rows that show the button.
        holder.seeMoreButton.setOnClickListener(v -> {
            Log.d("CategoryAdapter", "کلیک روی مشاهده همه: " + category.getName());
            AllGamesFragment allGamesFragment = AllGamesFragment.newInstance("", category.getSubcategory());
            // addToBackStack lets the back button return to the category list instead of leaving
            // the screen.
            fragmentManager.beginTransaction()
                    .replace(containerId, allGamesFragment)
                    .addToBackStack(null)
                    .commit();
        });

        Log.d("CategoryAdapter", "دسته‌بندی: " + category.getName() + " با " + category.getGames().size() + " بازی");
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView categoryName;
        TextView seeMoreButton;
        RecyclerView gamesRecyclerView;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            categoryName = itemView.findViewById(R.id.categoryName);
            seeMoreButton = itemView.findViewById(R.id.seeMoreButton);
            gamesRecyclerView = itemView.findViewById(R.id.gamesRecyclerView);
        }
    }
}
