/*
 * Lets JavaScript check and request notification-listener access, open the app's settings page,
 * and start or stop WBBroadCastService. The constructor stores the context in a static field,
 * which the methods here read and getReactContext hands out. Before any instance exists,
 * getPermissionStatus answers "unknown". updateWBBroadcastService decides from MainActivity's
 * broadcast item count, its broadcast-enabled flag and whether the service is already running.
 */
package com.sydatix.registerbook;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class GetNotificationPermission extends ReactContextBaseJavaModule {

    private static final int IGNORE_BATTERY_OPTIMIZATION_REQUEST = 1002;

    private static final String TAG = "GetNotificationPermission";
    /**
     * Static, so it holds the context of the most recently constructed instance and can be read
     * without an instance.
     */
    private static ReactApplicationContext reactContext;



    public GetNotificationPermission(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }


    public static ReactApplicationContext getReactContext() {
        return reactContext;
    }

    @Override
    public String getName() {
        return "GetNotificationPermission";
    }

    @ReactMethod
    public void getPermissionStatus(Promise promise) {

        if(reactContext == null){
            promise.resolve("unknown");
        }else {
            String packageName = reactContext.getPackageName();

        // This checks notification-listener access, meaning the packages allowed to read
        // notifications, not permission to post notifications.
        if (NotificationManagerCompat.getEnabledListenerPackages(reactContext).contains(packageName)) {
                promise.resolve("authorized");
            } else {
                promise.resolve("denied");
            }}

    }

    @ReactMethod
    public void getAutoStartServiceCheck(Promise promise) {

        // Returns MainActivity's static flag as it stands at call time.
        promise.resolve(MainActivity.autoStartServiceCheck);

    }

    @ReactMethod
    public void getAutoStartAndBatteryPermission() {
        try {

                // Opens this app's details page in system settings; NEW_TASK is needed because the
                // start comes from a non-activity context.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.parse("package:" + reactContext.getPackageName());
                intent.setData(uri);
                reactContext.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            // Fallback when no activity handles the details screen: opens the general list of
            // installed applications.
            Intent intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            reactContext.startActivity(intent);
        }
    }



    @ReactMethod()
    public void updateWBBroadcastService(Promise promise) {
        boolean WBBroadCastServiceStatus = new  MainActivity.ServiceChecker().isServiceRunning(WBBroadCastService.class.getName(),getReactContext());
        final  Intent notificationIntent = new Intent("WBSERVICE_BROADCAST", null, getReactContext(), WBBroadCastService.class);

        // Starts the service only when it is not running, at least one broadcast item exists and
        // broadcasting is enabled. For example, a count of 3 with broadcasting on and the service
        // stopped starts it.
        if (!WBBroadCastServiceStatus && (MainActivity.getBroadcastItemCount(getReactContext()) != 0) && MainActivity.isBroadcastEnabled(getReactContext())) {
            getReactContext().getApplicationContext().startService(notificationIntent);
            promise.resolve(true);
        } else {
            promise.resolve(false);
        }



        // Stops a running service when there are no broadcast items or broadcasting is switched
        // off.
        if ((new MainActivity.ServiceChecker()).isServiceRunning(WBBroadCastService.class.getName(), getReactContext())
                && ((MainActivity.getBroadcastItemCount(getReactApplicationContext()) == 0) || !MainActivity.isBroadcastEnabled(getReactContext()))) {
            getReactContext().getApplicationContext().stopService(notificationIntent);
            promise.resolve(false);
        }else {
            promise.resolve(true);
        }



    }


    @ReactMethod
    public void requestPermission(Promise promise) {
        if (reactContext != null) {
            Intent intent = new Intent();
            intent.setAction("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
            // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the listener settings screen out of the
            // back stack and the recent-apps list once the user leaves it.
            intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags( Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            reactContext.startActivity(intent);
            promise.resolve(true);

        }
    }
}
