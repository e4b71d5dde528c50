package com.sydatix.registerbook;

import android.content.res.Resources;

/**
 * The app's resources, set by WBBroadCastService before NotificationHelper reads its text.
 */
public class ResourceHolder {

    public static Resources resources;
}
