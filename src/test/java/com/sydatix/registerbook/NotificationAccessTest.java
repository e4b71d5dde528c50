/*
 * Checks the permission module against the settings, activity and service records that Robolectric
 * keeps. Access status follows the secure setting that lists enabled notification listeners. The
 * request and battery calls open settings screens. updateWBBroadcastService starts or stops
 * WBBroadCastService depending on the stored templates.
 */
package com.sydatix.registerbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NotificationAccessTest {

    private Application app;
    private GetNotificationPermission permission;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Index 2 is the permission module in RegisterBookPackage's order.
        permission = (GetNotificationPermission) new RegisterBookPackage().createNativeModules(new ReactApplicationContext(app)).get(2);
    }

    @Test
    public void permissionStatusIsAuthorizedOnlyOnceThisPackageIsAnEnabledListener() {
        assertEquals("denied", PromiseResult.resolvedValue(r -> permission.getPermissionStatus(r.promise)));
        // The setting holds flattened component names. Listing this app's WBNotificationListener
        // component is what turns "denied" into "authorized".
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, WBNotificationListener.class).flattenToString());
        assertEquals("authorized", PromiseResult.resolvedValue(r -> permission.getPermissionStatus(r.promise)));
    }

    @Test
    public void requestPermissionOpensTheListenerSettings() {
        assertEquals(true, PromiseResult.resolvedValue(r -> permission.requestPermission(r.promise)));
        // The action is checked as a raw string, the value that
        // Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS holds.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void autoStartAndBatteryPermissionOpensThisAppsDetails() {
        permission.getAutoStartAndBatteryPermission();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The intent names this package through a "package:" URI, so the details screen opens for
        // this app.
        assertEquals("package:com.sydatix.registerbook", started.getDataString());
    }

    @Test
    public void updateWBBroadcastServiceStartsTheServiceForStoredTemplatesAndStopsItOnceTheyAreGone() {
        ShadowApplication shadowApp = shadowOf(app);
        // This is the same file as MainActivity.isBroadcastEnabled reads: the package name plus
        // "_preferences". One template plus BROADCAST_ENABLED set to "true" is the start
        // condition.
        app.getSharedPreferences("com.sydatix.registerbook_preferences", 0).edit()
                .putString("SMART_TEMPLATE_LIST", "{\"greeting\":\"Hello\"}")
                .putString("BROADCAST_ENABLED", "true").commit();
        assertEquals(true, PromiseResult.resolvedValue(r -> permission.updateWBBroadcastService(r.promise)));
        // The shadow application records the started service; no real service runs.
        assertEquals(WBBroadCastService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, WBBroadCastService.class);
        // Reports the service as running, so a running-service lookup by class name, as in
        // MainActivity.ServiceChecker, finds it.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        // With the template list removed, the next call resolves false, starts nothing and stops
        // the running service.
        app.getSharedPreferences("com.sydatix.registerbook_preferences", 0).edit().remove("SMART_TEMPLATE_LIST").commit();
        assertEquals(false, PromiseResult.resolvedValue(r -> permission.updateWBBroadcastService(r.promise)));
        assertNull(shadowApp.getNextStartedService());
        assertEquals(WBBroadCastService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }
}
