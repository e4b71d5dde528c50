/*
 * Drives the shortcut module the way React Native's bridge would, through real promises wrapped by
 * PromiseResult, against the SQLite key/value store. Insert refuses a duplicate key, update
 * refuses a missing one, remove reports whether a row was deleted, deleteTableData empties the
 * table, and refreshWidget redraws a placed widget with the stored values.
 */
package com.sydatix.registerbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class DocumentShortcutTest {

    private Application app;
    private DocumentShortcutModule shortcuts;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Index 1 relies on the module order in RegisterBookPackage.
        shortcuts = (DocumentShortcutModule) new RegisterBookPackage().createNativeModules(new ReactApplicationContext(app)).get(1);
    }

    /**
     * Maps a method name to the module call and returns what that call's promise resolved with.
     * getData and removeData ignore value, and any name not listed falls through to getData.
     */
    private Object call(String method, String key, String value) {
        return PromiseResult.resolvedValue(result -> {
            switch (method) {
                case "addData": shortcuts.addData(key, value, result.promise); break;
                case "updateData": shortcuts.updateData(key, value, result.promise); break;
                case "removeData": shortcuts.removeData(key, result.promise); break;
                default: shortcuts.getData(key, result.promise);
            }
        });
    }

    @Test
    public void addThenGetGivesTheValueAndASecondAddOfTheKeyIsRefused() {
        assertEquals(true, call("addData", "invoice", "content://docs/invoice.pdf"));
        assertEquals("content://docs/invoice.pdf", call("getData", "invoice", null));
        // The refused second add resolves false rather than rejecting, and it leaves the first
        // value in place.
        assertEquals(false, call("addData", "invoice", "content://docs/other.pdf"));
        assertEquals("content://docs/invoice.pdf", call("getData", "invoice", null));
    }

    @Test
    public void updateChangesAnExistingKeyAndIsRefusedForAMissingOne() {
        call("addData", "receipt", "old");
        assertEquals(true, call("updateData", "receipt", "new"));
        assertEquals("new", call("getData", "receipt", null));
        assertEquals(false, call("updateData", "missing", "value"));
        // A key that was never stored resolves null rather than rejecting.
        assertNull(call("getData", "missing", null));
    }

    @Test
    public void removeDataDeletesTheKeyAndDeleteTableDataEmptiesTheStore() {
        call("addData", "a", "1");
        call("addData", "b", "2");
        assertEquals(true, call("removeData", "a", null));
        assertNull(call("getData", "a", null));
        // A second remove of the same key finds no row, so it resolves false.
        assertEquals(false, call("removeData", "a", null));

        shortcuts.deleteTableData();
        assertNull(call("getData", "b", null));
    }

    @Test
    public void refreshWidgetShowsTheStoredValuesInAPlacedWidget() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Places a widget with the real layout so that its text view can be read back.
        int id = widgets.createWidget(DocumentShortcutWidget.class, R.layout.document_shortcut_widget);

        call("addData", "first", "Passport scan");
        call("addData", "second", "Tax return");
        shortcuts.refreshWidget();
        // Runs whatever is queued on the main looper, so any update the refresh posted reaches the
        // widget before its view is read.
        shadowOf(Looper.getMainLooper()).idle();

        TextView text = widgets.getViewFor(id).findViewById(R.id.shortcut_list);
        // The values are joined by newlines in insertion order, which is the order readAll's rowid
        // sort gives.
        assertEquals("Passport scan\nTax return", text.getText().toString());
    }
}
