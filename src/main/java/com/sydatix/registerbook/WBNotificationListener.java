/*
 * Watches posted notifications and ignores any that come from another package. Each remaining one
 * is rebroadcast within the process as its title plus the post time and date formatted as text.
 */
package com.sydatix.registerbook;

import android.app.Notification;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns each WhatsApp Business notification into the local "WB_NOTIFICATION" broadcast that
 * WBBroadCastService receives. Notification-listener access can be granted only to an app that
 * declares such a service.
 */
public class WBNotificationListener extends NotificationListenerService {

    private static final String WHATSAPP_BUSINESS_PACKAGE = "com.whatsapp.w4b";

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (!WHATSAPP_BUSINESS_PACKAGE.equals(sbn.getPackageName())) {
            return;
        }
        // A notification can lack a title, so null is turned into "" and receivers always get a
        // string.
        CharSequence title = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
        Date postTime = new Date(sbn.getPostTime());
        Intent intent = new Intent("WB_NOTIFICATION");
        intent.putExtra("title", title == null ? "" : title.toString());
        // Uses a 12-hour clock with an AM/PM marker in the device locale: a post at 14:05 gives
        // "02:05 PM" in an English locale. The date line gives day/month/four-digit year.
        intent.putExtra("time", new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(postTime));
        intent.putExtra("date", new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(postTime));
        // A local broadcast reaches only receivers registered inside this process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
