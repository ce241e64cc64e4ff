/*
 * Turns each matching broadcast into one posted notification. It first makes sure the channel
 * exists, then wraps a MainActivity launch, carrying the optional link, in a PendingIntent, and
 * finally posts the built notification under a fixed id. No state is kept between broadcasts, so
 * the incoming intent's extras alone decide what is shown and where a tap leads.
 */
package com.talmetia.pro.Firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.talmetia.pro.MainActivity;
import com.talmetia.pro.R;

/**
 * Receives the alarm set by scheduleWelcomeNotification (action com.talmetia.pro.NOTIFICATION,
 * extras title, message and link) and posts it as a notification. Tapping it opens MainActivity
 * with the link, which MainActivity then opens.
 */
public class NotificationReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "talmetia_notifications";
    /**
     * Fixed id, so a new notification replaces the one still showing instead of stacking beside
     * it.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // کانال اعلان از اندروید 8 لازم است
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists leaves it unchanged, so running this on every
            // broadcast is harmless.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "اعلان‌ها", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }

        Intent mainIntent = new Intent(context, MainActivity.class);
        // Without a link extra, MainActivity starts with no link at all.
        if (intent.hasExtra("link")) mainIntent.putExtra("link", intent.getStringExtra("link"));
        // NEW_TASK is required to start an activity from a receiver's context. CLEAR_TOP brings an
        // existing MainActivity forward by clearing whatever sits above it.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same pending intent and replaces its
        // extras, so a tap always carries the latest link. FLAG_IMMUTABLE is the mutability flag
        // newer Android versions require.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("message"))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(intent.getStringExtra("message")))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
