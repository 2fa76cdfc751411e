/*
 * Posts an ongoing, low-importance notification on a fixed channel and removes it by id, so create
 * and cancell must be given the same id.
 */
package com.solmedex.omsdk.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * The ongoing notification shown while recording; tapping it opens intent.
 */
public class NotificationUtil {
    private static final String CHANNEL_ID = "record";

    public static void create(Context context, int id, Intent intent, int iconRes, String title, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification needs a channel; the title doubles as the channel name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The id is also the request code, so notifications with different ids keep separate
        // pending intents, while FLAG_UPDATE_CURRENT lets a repeat with the same id swap in the
        // new intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconRes)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build());
    }

    public static void cancell(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }
}
