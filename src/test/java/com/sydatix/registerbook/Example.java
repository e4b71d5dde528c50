/*
 * Walks through the app's native side under Robolectric and prints results instead of asserting
 * them. It calls each module the way the bridge would and fires alarms and a boot broadcast the
 * way Android would. It also places a widget and feeds the notification listener a message. The
 * run covers reminders first, then shortcuts, then notification access and the message service,
 * then AttachmentModel.
 */
package com.sydatix.registerbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.widget.TextView;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;

/**
 * Does what React Native's bridge and Android do, and prints what comes back. Run it with
 * `mvn -B -q test -Dtest=Example`.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Prints the call label with the first resolve or reject argument, so either outcome shows up
     * in the output.
     */
    private static Promise printing(String call) {
        return new PromiseImpl(args -> System.out.println(call + " resolved " + args[0]),
                args -> System.out.println(call + " rejected " + args[0]));
    }

    /**
     * Runs the work posted to the main looper, so sent broadcasts and their effects happen before
     * the next print.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void printAlarms(String when) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Turns the trigger time back into seconds so it can be compared with now. The message
            // is read from the intent saved in the alarm's PendingIntent.
            System.out.println(when + ": alarm at " + alarm.getTriggerAtMs() / 1000 + " for \""
                    + shadowOf(alarm.operation).getSavedIntent().getStringExtra("MESSAGE") + "\"");
        }
    }

    private void printNotifications() {
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("notification: " + notification.extras.getString(Notification.EXTRA_TITLE) + " | "
                    + notification.extras.getString(Notification.EXTRA_TEXT) + " | " + notification.extras.getString(Notification.EXTRA_SUB_TEXT));
        }
    }

    @Test
    public void run() throws Exception {
        List<NativeModule> modules = new RegisterBookPackage().createNativeModules(new ReactApplicationContext(app));
        AlarmModule alarms = (AlarmModule) modules.get(0);
        DocumentShortcutModule shortcuts = (DocumentShortcutModule) modules.get(1);
        GetNotificationPermission permission = (GetNotificationPermission) modules.get(2);
        // Reminder times are passed in epoch seconds, and ReminderTest expects the alarm at that
        // value times 1000 ms. So now + 600 fires ten minutes later.
        long now = System.currentTimeMillis() / 1000;

        System.out.println("== Reminders");
        alarms.createAlarm("1", Long.toString(now + 600), "uid", "Submit the GST return");
        // ReminderTest expects a past time to schedule nothing, so the first print should list
        // only reminders 1 and 3.
        alarms.createAlarm("2", Long.toString(now - 600), "uid", "Already past");
        alarms.createAlarm("3", Long.toString(now + 900), "uid", "Deleted before it fires");
        printAlarms("after createAlarm");
        alarms.deleteSelectedAlarm("3");
        printAlarms("after deleteSelectedAlarm(3)");
        ShadowAlarmManager alarmManager = shadowOf(app.getSystemService(AlarmManager.class));
        // Once reminder 3 is cancelled, the next alarm is reminder 1. Firing it sends its intent,
        // and after the idle the message is posted as a notification.
        alarmManager.fireAlarm(alarmManager.peekNextScheduledAlarm());
        idle();
        printNotifications();
        // Posts straight away, with no alarm involved.
        alarms.createNotification("Posted at once");
        printNotifications();

        // Signing in first matters, because AlarmReceiver reschedules on boot only when a user is
        // signed in.
        String uid = FirebaseAuth.getInstance().signInAnonymously().getUid();
        CollectionReference reminders = FirebaseFirestore.getInstance().collection("users").document(uid).collection("reminders");
        // Reminder documents hold an id, a time in seconds and a message. One is an hour ahead and
        // one an hour past, so only the first should be scheduled again, as ReminderTest expects.
        reminders.add(ReminderTest.reminder("11", now + 3600, "Renew the shop licence"));
        reminders.add(ReminderTest.reminder("12", now - 3600, "Yesterday's reminder"));
        // AlarmReceiver answers BOOT_COMPLETED by reading the signed-in user's reminders and
        // setting alarms for them.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        printAlarms("after BOOT_COMPLETED");

        System.out.println("== Document shortcuts");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widget = widgets.createWidget(DocumentShortcutWidget.class, R.layout.document_shortcut_widget);
        shortcuts.addData("invoice", "Invoice March.pdf", printing("addData(invoice)"));
        // A second add of the same key resolves false and keeps "Invoice March.pdf". The update of
        // "missing" below also resolves false.
        shortcuts.addData("invoice", "Again.pdf", printing("addData(invoice) again"));
        shortcuts.addData("receipt", "Receipt.jpg", printing("addData(receipt)"));
        shortcuts.updateData("receipt", "Receipt April.jpg", printing("updateData(receipt)"));
        shortcuts.updateData("missing", "x", printing("updateData(missing)"));
        shortcuts.getData("receipt", printing("getData(receipt)"));
        shortcuts.refreshWidget();
        idle();
        // The expected text is "Invoice March.pdf\nReceipt April.jpg", with the values in
        // insertion order.
        System.out.println("widget shows: " + ((TextView) widgets.getViewFor(widget).findViewById(R.id.shortcut_list)).getText());
        shortcuts.removeData("invoice", printing("removeData(invoice)"));
        shortcuts.getData("invoice", printing("getData(invoice)"));
        shortcuts.deleteTableData();
        // Should resolve null, because deleteTableData emptied the table.
        shortcuts.getData("receipt", printing("getData(receipt) after deleteTableData"));

        System.out.println("== Notification access and the WB service");
        // NotificationAccessTest expects "denied" until this app's listener is in
        // enabled_notification_listeners. It also expects requestPermission to resolve true and
        // open the notification-listener settings, and the next call to open this app's details
        // screen.
        permission.getPermissionStatus(printing("getPermissionStatus"));
        permission.requestPermission(printing("requestPermission"));
        System.out.println("started: " + shadowOf(app).getNextStartedActivity());
        permission.getAutoStartAndBatteryPermission();
        System.out.println("started: " + shadowOf(app).getNextStartedActivity());
        permission.getAutoStartServiceCheck(printing("getAutoStartServiceCheck"));
        // Writes to the same preferences file that MainActivity.isBroadcastEnabled reads: one
        // stored template plus the enabled flag. NotificationAccessTest shows that these make
        // updateWBBroadcastService resolve true and start WBBroadCastService.
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
                .putString("SMART_TEMPLATE_LIST", "{\"thanks\":\"Thank you for your order\"}")
                .putString("BROADCAST_ENABLED", "true").commit();
        System.out.println("getSmartTemplateCount: " + WBBroadCastService.getSmartTemplateCount(app)
                + ", getSmartTemplateList: " + WBBroadCastService.getSmartTemplateList(app));
        permission.updateWBBroadcastService(printing("updateWBBroadcastService"));
        System.out.println("started service: " + shadowOf(app).getNextStartedService());

        // Creating WBBroadCastService first lets it receive the local "WB_NOTIFICATION" broadcast
        // that the listener sends next.
        Robolectric.buildService(WBBroadCastService.class).create();
        WBNotificationListener listener = Robolectric.buildService(WBNotificationListener.class).create().get();
        Notification message = new Notification.Builder(app, "messages").setContentTitle("+91 98765 43210").build();
        // Posted under the package the listener accepts, so it passes the filter, and its content
        // title becomes the broadcast's title.
        listener.onNotificationPosted(new StatusBarNotification("com.whatsapp.w4b", "com.whatsapp.w4b", 7, null, 0, 0,
                message, Process.myUserHandle(), null, System.currentTimeMillis()));
        idle();
        printNotifications();

        System.out.println("== AttachmentModel");
        AttachmentModel attachment = new AttachmentModel();
        attachment.setUrl("https://storage.example/attachments/a.pdf", "attachments/a.pdf");
        // Should print "attachments/a.pdf", the second argument, as AppStartTest asserts.
        System.out.println("ref after setUrl: " + attachment.getRef());
    }
}
