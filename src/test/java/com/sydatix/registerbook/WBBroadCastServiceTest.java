/*
 * Robolectric tests for the WhatsApp Business relay. WBNotificationListener turns posted
 * notifications into local "WB_NOTIFICATION" broadcasts carrying title, time and date, and
 * WBBroadCastService turns those broadcasts into app notifications once a smart template is
 * stored. setUp clears the contact store and the broadcast manager before each test. A test then
 * stores templates, may grant contact access through a fake contacts provider, sends a broadcast
 * and idles the main looper. It then reads what the shadow NotificationManager holds. The last
 * test checks that MainActivity's record of a running service reaches the
 * GetNotificationPermission module.
 */
package com.sydatix.registerbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WBBroadCastServiceTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The contact store is a singleton, so contacts loaded in one test would otherwise still
        // be seen by the next.
        ContactStore.getInstance().setContacts(new ArrayList<ContactEntry>());
        // Services of earlier tests stay registered on the process-wide manager.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    private void storeTemplates(String value) {
        // The raw string goes under SMART_TEMPLATE_LIST, and commit writes it before returning, so
        // the service's next read sees it.
        app.getSharedPreferences("com.sydatix.registerbook_preferences", Context.MODE_PRIVATE).edit()
                .putString("SMART_TEMPLATE_LIST", value).commit();
    }

    /** A stored template, READ_CONTACTS granted, these device contacts, and lookups run at once. */
    private void withContactAccess(Class<? extends ContentProvider> contacts) {
        storeTemplates("{\"greeting\":\"Hello\"}");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registering under ContactsContract.AUTHORITY routes the app's contact queries through
        // the resolver to the given fake provider.
        Robolectric.setupContentProvider(contacts, ContactsContract.AUTHORITY);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private List<Notification> notificationsAfterMessageFrom(String title) {
        // Each call creates another service instance, so a test calls this once and sends later
        // messages through notificationsAfterNextMessageFrom.
        Robolectric.buildService(WBBroadCastService.class).create();
        return notificationsAfterNextMessageFrom(title);
    }

    private List<Notification> notificationsAfterNextMessageFrom(String title) {
        // The time and date strings use the same formats the listener produces, as the last test
        // shows.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("WB_NOTIFICATION")
                .putExtra("title", title).putExtra("time", "10:15 AM").putExtra("date", "16/12/2026"));
        // LocalBroadcastManager queues deliveries on the main looper, so nothing reaches the
        // service until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void withoutContactAccessANumberTitleIsPostedAsTheSender() {
        // READ_CONTACTS is never granted here, so the title is not looked up and is shown as sent.
        storeTemplates("{\"greeting\":\"Hello\"}");
        List<Notification> posted = notificationsAfterMessageFrom("98765 43210");
        assertEquals(1, posted.size());
        assertEquals("98765 43210", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The body text joins the broadcast's time and date as "10:15 AM on 16/12/2026".
        assertTrue(posted.get(0).extras.getString(Notification.EXTRA_TEXT).contains("10:15 AM on 16/12/2026"));
    }

    @Test
    public void withContactAccessANameTitleGetsThatContactsNumber() {
        withContactAccess(Contacts.class);

        List<Notification> posted = notificationsAfterMessageFrom("Asha Traders");
        assertEquals(1, posted.size());
        assertEquals("Asha Traders", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The fake contact's number "+91 98765-43210" loses its space and hyphen and becomes
        // "+919876543210".
        assertEquals("+919876543210", posted.get(0).extras.getString(Notification.EXTRA_SUB_TEXT));
    }

    @Test
    public void withContactAccessMessagesArePostedWhenNoContactHasANumber() {
        // Every query returns an empty cursor, so lookups find no number for either a numeric or a
        // name title.
        withContactAccess(NoContacts.class);

        assertEquals("98765 43210", notificationsAfterMessageFrom("98765 43210").get(0).extras.getString(Notification.EXTRA_TITLE));
        // The service created by the first message also handles this second one, read from index 0
        // of the same manager.
        assertEquals("Asha Traders", notificationsAfterNextMessageFrom("Asha Traders").get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void nothingIsPostedWhileNoTemplateIsStored() {
        // With no template stored, a message posts nothing.
        assertTrue(notificationsAfterMessageFrom("98765 43210").isEmpty());
        storeTemplates("not json");
        // An unparsable value counts as no templates. The cast unboxes the returned value so the
        // int overload of assertEquals is used.
        assertEquals(0, (int) WBBroadCastService.getSmartTemplateCount(app));
        assertEquals(0, WBBroadCastService.getSmartTemplateList(app).length());
    }

    @Test
    public void theListenerForwardsWhatsAppBusinessNotificationsOnly() {
        List<Intent> received = new ArrayList<>();
        // This receiver stands in for the service and collects every forwarded intent.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("WB_NOTIFICATION"));
        // create().get() gives the listener without binding it, so onNotificationPosted is called
        // directly.
        WBNotificationListener listener = Robolectric.buildService(WBNotificationListener.class).create().get();
        Calendar postTime = Calendar.getInstance();
        // 14:30 on 5 March 2026 should come out as "02:30 PM" and "05/03/2026".
        postTime.set(2026, Calendar.MARCH, 5, 14, 30);

        // The plain WhatsApp package is dropped. Only the com.whatsapp.w4b post reaches the
        // receiver, hence one intent.
        listener.onNotificationPosted(posted("com.whatsapp", "Ravi", postTime));
        listener.onNotificationPosted(posted("com.whatsapp.w4b", "Asha Traders", postTime));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals("Asha Traders", received.get(0).getStringExtra("title"));
        assertEquals("02:30 PM", received.get(0).getStringExtra("time"));
        assertEquals("05/03/2026", received.get(0).getStringExtra("date"));
    }

    @Test
    public void openingTheAppRecordsWhetherTheServiceCameBackByItself() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, WBBroadCastService.class);
        // The shadow ActivityManager reports WBBroadCastService as running, which is what the
        // activity's check reads.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        MainActivity activity = new MainActivity();
        // The activity is built by hand, with its base context set through ContextWrapper's mBase
        // field, not through an activity controller.
        ReflectionHelpers.setField(activity, "mBase", app);
        try {
            activity.onCreate(null);
        } catch (IllegalStateException screenCannotStartUnattached) {
            // The screen is React Native's and cannot start here; the check runs before it.
        }
        // The cast depends on GetNotificationPermission being the third module the package
        // creates.
        GetNotificationPermission permission = (GetNotificationPermission) new RegisterBookPackage()
                .createNativeModules(new ReactApplicationContext(app)).get(2);
        // The module's promise should resolve true, the value recorded when the activity saw the
        // service already running.
        assertEquals(true, PromiseResult.resolvedValue(result -> permission.getAutoStartServiceCheck(result.promise)));
    }

    private StatusBarNotification posted(String packageName, String title, Calendar postTime) {
        Notification notification = new Notification.Builder(app, "messages").setContentTitle(title).build();
        // The package serves as both package and op package, with id 1, no tag, uid and pid 0 and
        // this process's user. The post time comes from the given calendar.
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification,
                Process.myUserHandle(), null, postTime.getTimeInMillis());
    }

    /** A device without contacts. */
    public static class NoContacts extends Contacts {

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor has only its column headers, whatever URI is asked for.
            return new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
        }
    }

    /** The device contacts: one contact with one number. */
    public static class Contacts extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Phone queries get the one number and any other URI gets the one contact. Selections
            // are ignored, so any contact id yields the same number.
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DATA1});
                phones.addRow(new Object[]{"+91 98765-43210"});
                return phones;
            }
            MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            contacts.addRow(new Object[]{"1", "Asha Traders"});
            return contacts;
        }

        /**
         * The remaining provider operations do nothing, since the tests only query.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
