/*
 * Exposes to React Native a module that schedules exact reminder alarms, cancels them and posts a
 * local notification. createAlarm converts a timestamp in seconds to milliseconds. It then
 * schedules a wake-up alarm that broadcasts to AlarmReceiver with the UID and message as extras,
 * and makes sure the high-importance reminder channel exists. deleteSelectedAlarm cancels an alarm
 * by rebuilding the same broadcast PendingIntent from the timeID, so both calls must get the same
 * timeID string for one reminder. createNotification posts at once on the shared channel id.
 */
package com.sydatix.registerbook;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.Calendar;

public class AlarmModule extends ReactContextBaseJavaModule {
    /**
     * Set in the constructor and set again by createNotificationChannel; deliverNotification posts
     * through it.
     */
    private NotificationManager mNotificationManager;


    /**
     * Used both as the tap PendingIntent request code and as the notification id, so each posted
     * reminder replaces the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 0;
    /**
     * Must match the id given to NotificationChannel in createNotificationChannel; on Android O
     * and later a notification is shown only if that channel already exists.
     */
    private static final String PRIMARY_CHANNEL_ID ="primary_notification_channel";



    public AlarmModule(ReactApplicationContext context) {
        super(context);
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void deliverNotification(Context context,String message) {

        Intent contentIntent = new Intent(context, MainActivity.class);
        // FLAG_UPDATE_CURRENT reuses the one PendingIntent for request code 0 and refreshes it on
        // each call; tapping the notification opens MainActivity.
        PendingIntent contentPendingIntent = PendingIntent.getActivity(context,NOTIFICATION_ID, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new  NotificationCompat.Builder(context, PRIMARY_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle("Reminder-You have a task to do")
                .setContentText(message)
                .setContentIntent(contentPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());

    }

    @ReactMethod
    public void createAlarm(String timeID, String epochSeconds,String UID,String message) {
        Calendar calendar = Calendar.getInstance();
        // epochSeconds is in seconds and is compared in milliseconds: for "120" the alarm time is
        // 120000 ms. A time not later than now schedules nothing and creates no channel, and a
        // non-numeric string throws NumberFormatException.
        if(calendar.getTimeInMillis() < Long.parseLong(epochSeconds)*1000){
            Calendar cal = Calendar.getInstance();
            Log.d("AlarmModule", "Create alarm called with name: " + Integer.parseInt(timeID) + " and time: " + Long.parseLong(epochSeconds));
            Intent alarmIntent = new Intent(getReactApplicationContext(), AlarmReceiver.class);
            alarmIntent.putExtra("UID",UID);
            alarmIntent.putExtra("MESSAGE",message);
            // The request code is timeID as an int, so scheduling again with the same timeID
            // updates the extras and replaces the earlier alarm rather than adding one; timeID
            // must fit in an int.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getReactApplicationContext(), Integer.parseInt(timeID), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getReactApplicationContext().getSystemService(Context.ALARM_SERVICE);
            cal.setTimeInMillis(Long.parseLong(epochSeconds)*1000);
            // RTC_WAKEUP with setExactAndAllowWhileIdle fires at the wall-clock time even when the
            // device is idle.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                    pendingIntent);
            createNotificationChannel(getReactApplicationContext());

        }
    }

    @Override
    public String getName() {
        return "AlarmModule";
    }


    @ReactMethod
    public void createNotification(String message) {
        Log.d("LOCAL Notification",message);
        deliverNotification(getReactApplicationContext(),message);
    }

    public void createNotificationChannel(Context context) {
        // Define notification manager object.
        mNotificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels are only available in OREO and higher.
        // So, add a check on SDK version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Create the NotificationChannel with all the parameters.
            NotificationChannel notificationChannel = new NotificationChannel
                    (PRIMARY_CHANNEL_ID,
                            "Reminder notification", NotificationManager
                            .IMPORTANCE_HIGH);

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setDescription
                    ("Notifies to user");

            // Creating a channel whose id already exists does not duplicate it, so this can run on
            // every createAlarm.
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        Log.d("MainActivity", "CreateNotificationChannel Completed");
    }

    @ReactMethod
    public void deleteSelectedAlarm(String timeID) {
        Intent alarmIntent = new Intent(getReactApplicationContext(), AlarmReceiver.class);
        // Extras are not part of PendingIntent matching, so this bare intent with the same
        // component and request code finds the PendingIntent made by createAlarm and cancels its
        // alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getReactApplicationContext(), Integer.parseInt(timeID), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getReactApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}
