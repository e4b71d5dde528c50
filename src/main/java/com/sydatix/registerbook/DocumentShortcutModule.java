/*
 * Exposes to JavaScript, under the name DocumentShortcutWidget, a key-value store backed by
 * ShortcutDatabase and a call that refreshes every widget through WidgetRefresher. Add, update,
 * remove and get each resolve their promise with what the static ShortcutDatabase call returns.
 * Add and update both call save and differ only in its boolean flag. Each method first recreates
 * the database object if the field is null, but only deleteTableData calls that object directly.
 */
package com.sydatix.registerbook;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class DocumentShortcutModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext mContext;
    /**
     * Created in the constructor from the application context and kept so deleteTableData can
     * clear all rows.
     */
    private ShortcutDatabase databaseConnection;

    DocumentShortcutModule(ReactApplicationContext context) {
        super(context);
        mContext = context;
        databaseConnection = new ShortcutDatabase(mContext);
    }

    // make the Java class name visible to the javascript code
    @Override
    public String getName() {
        return "DocumentShortcutWidget";
    }

    @ReactMethod
    public void refreshWidget()
    {
        WidgetRefresher.updateAllWidgets(mContext);
    }

    @ReactMethod
    public void addData(final String key, String value, Promise promise )
    {
        if(databaseConnection == null)
            databaseConnection = new ShortcutDatabase(mContext);
        // The false flag is what tells save this is an add; updateData passes true.
        promise.resolve(ShortcutDatabase.save(key,value,false));

    }

    @ReactMethod
    public void updateData(final String key, String value, Promise promise )
    {
        if(databaseConnection == null)
            databaseConnection = new ShortcutDatabase(mContext);

        promise.resolve(ShortcutDatabase.save(key,value,true));
    }

    @ReactMethod
    public void removeData(final String key, Promise promise)
    {
        if(databaseConnection == null)
            databaseConnection = new ShortcutDatabase(mContext);
        promise.resolve(ShortcutDatabase.delete(key));

    }

    @ReactMethod public void getData(final String key, Promise promise)
    {
        if(databaseConnection == null)
            databaseConnection = new ShortcutDatabase(mContext);
        promise.resolve(ShortcutDatabase.read(key));

    }

    // delete the table data
    @ReactMethod
    public void  deleteTableData()
    {
        if(databaseConnection == null)
            databaseConnection = new ShortcutDatabase(mContext);
        // There is no promise here, so JavaScript gets no signal when clearing finishes or fails.
        databaseConnection.clearAll();
    }

}
