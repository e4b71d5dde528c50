/*
 * Draws every placed widget from the shortcut database. It reads all stored values once and joins
 * them with newlines in insertion order. Each widget gets the same text and a tap that opens
 * MainActivity.
 */
package com.sydatix.registerbook;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

/**
 * Home-screen widget: the stored shortcut values one a line; a tap opens the app.
 */
public class DocumentShortcutWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ShortcutDatabase database = new ShortcutDatabase(context.getApplicationContext());
        // The values are read once for all widget ids. Stored values "Passport scan" and "Tax
        // return" give "Passport scan\nTax return". An empty store gives an empty string, so the
        // list shows blank.
        String shortcuts = TextUtils.join("\n", database.readAll());
        database.close();
        PendingIntent openApp = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.document_shortcut_widget);
            views.setTextViewText(R.id.shortcut_list, shortcuts);
            views.setOnClickPendingIntent(R.id.shortcut_list, openApp);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
