/*
 * Finds the ids of every placed DocumentShortcutWidget and sends the provider an explicit update
 * broadcast carrying those ids, so its onUpdate redraws each one.
 */
package com.sydatix.registerbook;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Makes every placed DocumentShortcutWidget update from the stored shortcuts.
 */
public class WidgetRefresher {

    public static void updateAllWidgets(Context context) {
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, DocumentShortcutWidget.class));
        Intent intent = new Intent(context, DocumentShortcutWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        // When no widget is placed, the id array is empty and AppWidgetProvider does not call
        // onUpdate.
        context.sendBroadcast(intent);
    }
}
