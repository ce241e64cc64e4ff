/*
 * Binds a list of reviews to RecyclerView rows, each showing a name, rating, comment and date
 * converted by JalaliDate, with the review's direct replies inflated into a container inside the
 * row. Admin entries get a fixed label in place of the username, red bold text and an admin icon.
 * The adapter keeps a reference to the list it was given, so the item count and positions follow
 * that list, and callers must notify the adapter after they change it.
 */
package com.talmetia.pro.Game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.pro.R;
import com.talmetia.pro.library.JalaliDate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewViewHolder> {
    private Context context;
    private List<Review> reviewList;

    public ReviewAdapter(Context context, List<Review> reviewList) {
        this.context = context;
        this.reviewList = reviewList;
    }

    @NonNull
    @Override
    public ReviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_review, parent, false);
        return new ReviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReviewViewHolder holder, int position) {
        Review review = reviewList.get(position);
        // تنظیم نام کاربری با توجه به اینکه بازخورد مدیر است یا نه
        String displayName = review.isAdminReply() ? "مدیر" : review.getUsername();
        holder.username.setText(displayName);

        holder.comment.setText(review.getComment());
        // The int rating is passed to the RatingBar as a float, so only whole-star values reach
        // it.
        holder.ratingBar.setRating(review.getRating());

        // تنظیم استایل ظاهری بر اساس مدیر بودن بازخورد
        if (review.isAdminReply()) {
            holder.username.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
            holder.username.setTypeface(null, android.graphics.Typeface.BOLD);
            // تغییر آیکون به آیکون مدیر
            holder.userIcon.setImageResource(R.drawable.ic_admin);
        } else {
            holder.username.setTextColor(context.getResources().getColor(android.R.color.black));
            holder.username.setTypeface(null, android.graphics.Typeface.NORMAL);
            // تنظیم آیکون پیش‌فرض کاربر
            holder.userIcon.setImageResource(R.drawable.ic_user);
        }

        // تبدیل تاریخ میلادی به شمسی
        try {
            // createdAt must match yyyy-MM-dd HH:mm:ss; a null or non-matching value throws, and
            // any exception, including one from the conversion, shows the unknown-date text
            // instead.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = inputFormat.parse(review.getCreatedAt());
            String jalaliDate = JalaliDate.convertFromGregorian(date); // دریافت رشته شمسی
            holder.reviewDate.setText(jalaliDate); // نمایش تاریخ شمسی
        } catch (Exception e) {
            holder.reviewDate.setText("نامشخص");
        }

        // مدیریت پیام‌های پاسخ
        List<Review> replies = review.getReplies();
        // A null or empty list hides the container; old reply views stay in it, hidden, until the
        // next non-empty bind clears them.
        if (replies != null && !replies.isEmpty()) {
            // Cleared first because the holder may be recycled from a row with other replies;
            // without this, replies from different reviews would pile up.
            holder.repliesContainer.removeAllViews(); // پاک کردن پاسخ‌های قبلی
            holder.repliesContainer.setVisibility(View.VISIBLE);

            // Only one level is drawn: each reply's own replies list is never read.
            for (Review reply : replies) {
                // ایجاد ویو برای هر پاسخ
                View replyView = LayoutInflater.from(context).inflate(R.layout.item_reply, holder.repliesContainer, false);
                TextView replyUsername = replyView.findViewById(R.id.replyUsername);
                TextView replyComment = replyView.findViewById(R.id.replyComment);
                TextView replyDate = replyView.findViewById(R.id.replyDate);
                ImageView replyIcon = replyView.findViewById(R.id.replyUserIcon);

                String replyDisplayName = reply.isAdminReply() ? "مدیر" : reply.getUsername();
                replyUsername.setText(replyDisplayName);
                replyComment.setText(reply.getComment());

                // تبدیل تاریخ پاسخ به شمسی
                try {
                    // Replies follow the same date rule as the review above, and a bad value falls
                    // back to the same unknown-date text.
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Date date = inputFormat.parse(reply.getCreatedAt());
                    String jalaliDate = JalaliDate.convertFromGregorian(date);
                    replyDate.setText(jalaliDate);
                } catch (Exception e) {
                    replyDate.setText("نامشخص");
                }

                // تنظیم استایل ظاهری برای پاسخ‌ها
                if (reply.isAdminReply()) {
                    replyUsername.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    replyUsername.setTypeface(null, android.graphics.Typeface.BOLD);
                    replyIcon.setImageResource(R.drawable.ic_admin);
                } else {
                    // Non-admin replies set no typeface, and that is enough because each reply
                    // view is freshly inflated on every bind, so no styling carries over from an
                    // earlier row.
                    replyUsername.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                    replyIcon.setImageResource(R.drawable.ic_user_reply);
                }

                holder.repliesContainer.addView(replyView);
            }
        } else {
            holder.repliesContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Returns the live size of the shared list, so it changes as soon as the caller edits that
        // list.
        return reviewList.size();
    }

    /**
     * Looks up the row's child views once per holder so that binding does not search for them
     * again; repliesContainer is refilled on every bind.
     */
    static class ReviewViewHolder extends RecyclerView.ViewHolder {
        TextView username, comment, reviewDate;
        RatingBar ratingBar;
        ImageView userIcon;
        LinearLayout repliesContainer; // کانتینر پاسخ‌ها
        ReviewViewHolder(@NonNull View itemView) {
            super(itemView);
            userIcon = itemView.findViewById(R.id.reviewUserIcon);
            username = itemView.findViewById(R.id.reviewUsername);
            comment = itemView.findViewById(R.id.reviewComment);
            ratingBar = itemView.findViewById(R.id.reviewRating);
            reviewDate = itemView.findViewById(R.id.reviewDate);
            repliesContainer = itemView.findViewById(R.id.repliesContainer); // مقداردهی

        }
    }
}
