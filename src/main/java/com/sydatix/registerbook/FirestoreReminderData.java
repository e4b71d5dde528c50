/*
 * Reschedules reminder alarms from Firestore. getReminderData stores the given context and reads
 * every document in the signed-in user's users/{uid}/reminders collection. When the query
 * succeeds, it passes each document's id, time and message to resetAlarm. resetAlarm repeats
 * AlarmModule.createAlarm's scheduling against the stored context, with the same AlarmReceiver
 * target and request code, so AlarmModule.deleteSelectedAlarm can cancel alarms set here.
 * getReminderData must run before resetAlarm, because resetAlarm reads the context it saves.
 */
package com.sydatix.registerbook;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Calendar;

import m.f.r3;

public class FirestoreReminderData extends ReactContextBaseJavaModule {
    ReactApplicationContext reactApplicationContext;
    /**
     * Obtained when the object is constructed; getReminderData queries through it.
     */
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    private static final String PRIMARY_CHANNEL_ID ="primary_notification_channel";
    private NotificationManager mNotificationManager;
    /**
     * Written only by getReminderData; resetAlarm and createNotificationChannel use it, so it is
     * null until that method has run.
     */
    private Context appContext;

    /**
     * Builds the same high-importance channel as AlarmModule under the same id, so notifications
     * from either module share its settings.
     */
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

            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        Log.d("MainActivity", "CreateNotificationChannel Completed");
    }

    public FirestoreReminderData() {
    }

    @Override
    public String getName() {
        return "FirestoreReminderData";
    }
    public void getReminderData(Context context) {
        appContext = context;
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The uid is read once, before the asynchronous query, and captured by the callback, which
        // passes it to every rescheduled alarm as the UID extra.
        String uid = user.getUid();
        CollectionReference docRef = db.collection("users").document(user.getUid()).collection("reminders");
        docRef.get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        // A failed query only logs its exception, and no alarm is scheduled.
                        if (task.isSuccessful()) {

                            for (QueryDocumentSnapshot document : task.getResult()) {
                                // Each document has its own try, so one bad document is skipped
                                // and the rest are still scheduled. A reminderTime that is missing
                                // or not stored as a Long throws here, and so does a reminderID
                                // that does not parse as an int.
                                try {
                                    String reminderID = (String) document.get("reminderID");
                                    Long longTime = (Long) document.get("reminderTime");
                                    // reminderTime is treated as seconds, because resetAlarm
                                    // multiplies it by 1000.
                                    String time = Long.toString(longTime);
                                    String message = (String) document.get("reminderMessage");
                                    resetAlarm(reminderID,time,uid,message);
                                }catch(Exception e){
                                    r3.e(e);
                                    Log.d("TAG", "-"+e);
                                }
                            }
                        } else {
                            Log.w("TAG", " Error getting documents.", task.getException());
                        }
                    }
                });
    }
    public void resetAlarm(String timeID,String epochSeconds,String UID,String message){

        Calendar calendar = Calendar.getInstance();
        // Past times are dropped: for epochSeconds "300" the alarm is due at 300000 ms, and if the
        // clock already reads later, nothing is scheduled and no channel is created.
        if(calendar.getTimeInMillis() < Long.parseLong(epochSeconds)*1000){
            Calendar cal = Calendar.getInstance();
            Log.d("AlarmModule", "Create alarm called with name: " + Integer.parseInt(timeID) + " and time: " + Long.parseLong(epochSeconds));
            Intent alarmIntent = new Intent(appContext, AlarmReceiver.class);
            alarmIntent.putExtra("UID",UID);
            alarmIntent.putExtra("MESSAGE",message);
            // The request code is the reminder id as an int and FLAG_UPDATE_CURRENT is set, so a
            // reminder already scheduled under the same id is replaced with the new time and
            // message instead of duplicated.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, Integer.parseInt(timeID), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            cal.setTimeInMillis(Long.parseLong(epochSeconds)*1000);
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                    pendingIntent);
            createNotificationChannel(appContext);

        }
    }

}
