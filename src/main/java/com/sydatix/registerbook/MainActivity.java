package com.sydatix.registerbook;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

    /**
     * Whether WBBroadCastService was already running when the app opened, that is, it came back by
     * itself.
     */
    public static boolean autoStartServiceCheck;

    @Override
    protected String getMainComponentName() {
        return "RegisterBook";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        autoStartServiceCheck = new ServiceChecker().isServiceRunning(WBBroadCastService.class.getName(), this);
        super.onCreate(savedInstanceState);
    }

    /**
     * The broadcast items are the stored smart templates.
     */
    static int getBroadcastItemCount(Context context) {
        return WBBroadCastService.getSmartTemplateCount(context);
    }

    /**
     * "true" under BROADCAST_ENABLED in the preferences that hold SMART_TEMPLATE_LIST.
     */
    static boolean isBroadcastEnabled(Context context) {
        String PREFS_NAME = context.getApplicationContext().getPackageName() + "_preferences";
        return "true".equals(context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("BROADCAST_ENABLED", null));
    }

    static class ServiceChecker {

        boolean isServiceRunning(String className, Context context) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (className.equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        }
    }
}
