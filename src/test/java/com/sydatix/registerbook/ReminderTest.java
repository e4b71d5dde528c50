/*
 * Tests reminder alarms end to end under Robolectric. createAlarm schedules an exact wake-up alarm
 * only for a future time, and the alarm's intent leads to the message being posted.
 * deleteSelectedAlarm cancels by id, and a boot broadcast reschedules the signed-in user's future
 * Firestore reminders. Shadow alarm and notification managers record what was scheduled and
 * posted.
 */
package com.sydatix.registerbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private Application app;
    private AlarmModule alarms;
    private ShadowAlarmManager alarmManager;
    private ShadowNotificationManager notificationManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmModule) new RegisterBookPackage().createNativeModules(new ReactApplicationContext(app)).get(0);
        alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notificationManager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * createAlarm and the Firestore reminders both take times in epoch seconds.
     */
    private static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    @Test
    public void aFutureAlarmIsScheduledExactlyAndWhenItFiresPostsTheMessage() throws Exception {
        long at = nowSeconds() + 3600;
        alarms.createAlarm("7", Long.toString(at), "uid-1", "Pay the rent");

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarmManager.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).getType());
        // createAlarm gets seconds and the alarm is set in milliseconds, so a time of 5,000 s
        // would trigger at 5,000,000 ms.
        assertEquals(at * 1000, scheduled.get(0).getTriggerAtMs());
        // Allow-while-idle means the alarm still fires while the device is in Doze.
        assertTrue(scheduled.get(0).isAllowWhileIdle());
        // The alarm path creates its own notification channel, separate from the message channel
        // that NotificationHelper uses.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("primary_notification_channel"));

        // Sends the PendingIntent as the alarm manager would. Idling the main looper then delivers
        // it to AlarmReceiver.
        scheduled.get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = notificationManager.getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Pay the rent", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aPastAlarmSchedulesNothing() {
        alarms.createAlarm("8", Long.toString(nowSeconds() - 60), "uid-1", "Too late");
        // A time one minute in the past gets no alarm at all, rather than one that fires at once.
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
    }

    @Test
    public void createNotificationPostsAtOnce() {
        // Posts synchronously: the assertion follows with no looper idle.
        alarms.createNotification("Call the bank");
        List<Notification> posted = notificationManager.getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Call the bank", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void deleteSelectedAlarmCancelsTheAlarmOfThatId() {
        long at = nowSeconds() + 3600;
        alarms.createAlarm("3", Long.toString(at), "uid-1", "Keep");
        alarms.createAlarm("4", Long.toString(at), "uid-1", "Drop");
        // Both alarms share one time, so cancelling "4" has to match by id. That leaves only
        // "Keep".
        alarms.deleteSelectedAlarm("4");

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarmManager.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals("Keep", shadowOf(scheduled.get(0).operation).getSavedIntent().getStringExtra("MESSAGE"));
    }

    @Test
    public void afterABootTheSignedInUsersFutureRemindersAreScheduledAgain() {
        // AlarmReceiver skips rescheduling when no user is signed in, so the sign-in comes first.
        String uid = FirebaseAuth.getInstance().signInAnonymously().getUid();
        long future = nowSeconds() + 7200;
        // Reminders live under users/{uid}/reminders. One is two hours ahead and one two hours
        // past.
        FirebaseFirestore.getInstance().collection("users").document(uid).collection("reminders").add(reminder("21", future, "Renew licence"));
        FirebaseFirestore.getInstance().collection("users").document(uid).collection("reminders").add(reminder("22", nowSeconds() - 7200, "Gone"));

        // Reaches AlarmReceiver only if that receiver is registered for BOOT_COMPLETED. The idle
        // lets the broadcast and the work it posts run.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarmManager.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(future * 1000, scheduled.get(0).getTriggerAtMs());
        Intent alarm = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals("Renew licence", alarm.getStringExtra("MESSAGE"));
        // The rescheduled intent carries the user's uid as well as the message.
        assertEquals(uid, alarm.getStringExtra("UID"));
    }

    /**
     * The field names and types the boot path reads: a string id, a long time in seconds and a
     * string message.
     */
    static Map<String, Object> reminder(String id, long time, String message) {
        Map<String, Object> reminder = new HashMap<>();
        reminder.put("reminderID", id);
        reminder.put("reminderTime", time);
        reminder.put("reminderMessage", message);
        return reminder;
    }
}
