package com.sydatix.registerbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Posts the reminder notification when an alarm set by AlarmModule or FirestoreReminderData fires.
 * No alarm survives a reboot, so on BOOT_COMPLETED it schedules the signed-in user's reminders again.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // getReminderData requires a signed-in user.
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                new FirestoreReminderData().getReminderData(context);
            }
        } else {
            new AlarmModule(new ReactApplicationContext(context)).createNotification(intent.getStringExtra("MESSAGE"));
        }
    }
}
