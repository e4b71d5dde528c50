/*
 * Posts one notification per incoming message on a high-importance channel that the constructor
 * creates. The constructor also stores the application context in a static field. The static
 * isEnabled and sendNotification both read that field, so an instance must be built before either
 * is called. sendNotification also needs ResourceHolder.resources set, because the notification
 * text comes from a string resource formatted with the time and date.
 */
package com.sydatix.registerbook;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Posts the smart-template notification for a WhatsApp Business message on its own channel.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "wb_notification_channel";
    /**
     * Every notification uses this one fixed id, so each new notification replaces the one before
     * it instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;
    private static Context appContext;

    public NotificationHelper(Context context) {
        appContext = context.getApplicationContext();
        // Notification channels exist only from Android 8.0. Creating the same channel id again
        // adds no second channel, so building several helpers is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "WhatsApp Business messages", NotificationManager.IMPORTANCE_HIGH));
        }
    }

    public static boolean isEnabled() {
        return NotificationManagerCompat.from(appContext).areNotificationsEnabled();
    }

    /**
     * Names the sender (the title, or the number when the title is empty) and shows the number when
     * it is known. The task is complete once the notification is posted.
     */
    public static Task<Void> sendNotification(String time, String date, String title, String subtitle) {
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, NOTIFICATION_ID,
                new Intent(appContext, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(title.isEmpty() ? subtitle : title)
                .setContentText(ResourceHolder.resources.getString(R.string.wb_notification_text, time, date))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        if (subtitle != null && !subtitle.isEmpty()) {
            builder.setSubText(subtitle);
        }
        NotificationManagerCompat.from(appContext).notify(NOTIFICATION_ID, builder.build());
        // The task is already complete, so anything chained on it continues at once.
        return Tasks.forResult(null);
    }
}
