/*
 * Runs a sticky background service that turns local "WB_NOTIFICATION" broadcasts into
 * notifications, labelling each with a contact name or a phone number. onCreate registers the
 * receiver once, and each broadcast carries title, time and date extras. Without contacts
 * permission, the title is only sorted into a name or a phone number. With permission, the title
 * is matched against contacts held in ContactStore; if the store is empty, a ContactLookupTask
 * reads the device contacts off the main thread, fills the store and shows the waiting
 * notification. showNotification posts through NotificationHelper only when it is enabled and at
 * least one smart template is stored.
 */
package com.sydatix.registerbook;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.os.ShellCallback;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import m.f.r3;

import org.json.JSONException;
import org.json.JSONObject;

public class WBBroadCastService extends Service {

    /**
     * The shared ContactStore instance taken in onCreate; later broadcasts are matched against the
     * contacts it holds.
     */
    private ContactStore contactStore;
    /**
     * Non-null while a lookup is running; onPostExecute clears it so a later broadcast can start
     * another.
     */
    ContactLookupTask contactLoadTask = null;
    /**
     * Holds the latest lookup result and is replaced as a whole in onPostExecute.
     */
    private AtomicReference<ArrayList<ContactEntry>> contactsCache =  new AtomicReference<ArrayList<ContactEntry>>(new ArrayList<ContactEntry>());
    /**
     * Set in onCreate; while it is null, showNotification posts nothing.
     */
    Context appContext=null;

    private  void showNotification(String time,String date,String title,String subtitle){
        try {

            if (appContext != null) {
                NotificationHelper notificationHelper = new NotificationHelper(appContext);
                // Both checks must pass, so with no stored smart templates every broadcast is
                // dropped without a notification.
                if (NotificationHelper.isEnabled() && getSmartTemplateCount(appContext)!=0){
                    ResourceHolder.resources=appContext.getResources();
                    NotificationHelper.sendNotification(time,date,title,subtitle).addOnCompleteListener(task -> {
                    });
                }

            }

        }catch (Exception e){
            // Any failure while posting is printed and not rethrown, so it does not reach the
            // receiver or the lookup task.
            e.printStackTrace();
        }
    }


    /** class for contact look up task **/
    private class ContactLookupTask extends AsyncTask<String,String, ArrayList<ContactEntry>>     {

        /**
         * The broadcast's values, kept until the lookup finishes so onPostExecute can show the
         * notification for that broadcast.
         */
        String time =null;
        String date = null;
        String title=null;


        ContactLookupTask(String time,String date,String title){
            this.time=time;
            this.date=date;
            this.title=title;
        }

        @Override  protected void onPreExecute()
        {
            super.onPreExecute();
        }

        /**
         * Runs on a background thread and returns one ContactEntry for each contact that has at
         * least one phone number. Any exception stops the scan, and the contacts gathered so far
         * are returned.
         */
        @Override protected ArrayList<ContactEntry> doInBackground(String... params)
        {
            ArrayList<ContactEntry> contacts = new ArrayList<ContactEntry>();
            Cursor cur = null;
            Cursor phoneCursor = null;

            try
            {
                ContentResolver cr = WBBroadCastService.this.getApplicationContext().getContentResolver();
                Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
                String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
                String sortOrder = DISPLAY_NAME + " ASC";
                // Sorted by display name. findContactNumber scans in this order and keeps the last
                // match.
                cur = cr.query(CONTENT_URI, null, null, null, sortOrder);
                if (cur.getCount() > 0) {
                    // to avoid duplicate number
                    Set<String> uniqueNumbers;
                    while (cur.moveToNext()) {
                        // A new set for each contact, so duplicates are removed within one
                        // contact, but the same number can still appear under two contacts.
                        uniqueNumbers = new HashSet<String>();
                        String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                        String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                        Uri uriPhone = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                        String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " =?";
                        phoneCursor = getApplicationContext().getContentResolver().query(
                                uriPhone, null, selection, new String[]{id}, null);
                        while (phoneCursor.moveToNext()) {
                            String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                            // Keeps only digits and "+", so "98 765-43210" and "9876543210" count
                            // as one number.
                            String phoneNumberWithoutSpecialCharacter = phoneNumber.replaceAll("[^0-9+]", "");
                            if (!uniqueNumbers.contains(phoneNumberWithoutSpecialCharacter)) {
                                uniqueNumbers.add(phoneNumberWithoutSpecialCharacter);
                            }
                        }
                        if (!uniqueNumbers.isEmpty()) {
                            ContactEntry con = new ContactEntry();
                            con.setName(name);
                            // The list follows HashSet iteration order, so the number that
                            // findContactNumber takes first is not necessarily the first one in
                            // the contacts provider.
                            con.setPhoneNumbers((ArrayList<String>) uniqueNumbers.stream().collect(Collectors.toList()));
                            contacts.add(con);
                        }
                        // Closed for each contact because a new cursor is opened for the next one;
                        // the finally block closes a cursor left open by an exception.
                        phoneCursor.close();
                    }
                }
            }catch(Exception e){
                r3.e(e);
            }finally{
                if (phoneCursor != null && !phoneCursor.isClosed()) phoneCursor.close();
                if (cur != null) cur.close();
            }
            return contacts;
        }
        @Override protected void onPostExecute(ArrayList<ContactEntry> result)
        {
            String subtitle =null;
            super.onPostExecute(result);
            // Cleared before anything that may throw, so a failure below does not block future
            // lookups.
            contactLoadTask = null;

            try {
                contactsCache.set(result);
                contactStore.setContacts(result);
                // A phone-number title becomes the subtitle and the title is emptied. Otherwise
                // the subtitle is that contact's number, or "" when no contact has that name.
                subtitle = isPhoneNumber(this.title)?this.title:findContactNumber(result,this.title);
                if (isPhoneNumber(this.title)) {
                    this.title = "";
                }
                showNotification(time, date, this.title, subtitle);
            }catch(Exception e){
                r3.e(e);
            }
        }

    }



    /**
     * Returns the first phone number of the contact whose display name equals contactName. The
     * last matching contact wins. Returns "" when nothing matches and null for a matched contact
     * with no numbers.
     */
    private String findContactNumber(ArrayList<ContactEntry> contacts,String contactName){
        String number="";

        for(int i=0;i< contacts.size();i++){

            if (contactName.equals(contacts.get(i).getName())){
                number=contacts.get(i).getPhoneNumbers().size()>0 ? contacts.get(i).getPhoneNumbers().get(0):null;
            };
        }


        return number;
    }

    public static Integer getSmartTemplateCount(Context context){
        // Reads the file named after the package plus "_preferences", the same name the default
        // shared preferences use.
        String PREFS_NAME =context.getApplicationContext().getPackageName()+"_preferences";
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
        String SMART_TEMPLATE_LIST = prefs.getString("SMART_TEMPLATE_LIST", null);
        Integer length=0;
       if(SMART_TEMPLATE_LIST!=null){
            JSONObject smartTemplates = null;
            try {
                smartTemplates = new JSONObject(SMART_TEMPLATE_LIST);
                // The count is the number of top-level keys in the stored JSON object; a missing
                // or malformed value gives 0.
                length=smartTemplates.length();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return length;

    }

    /**
     * Never returns null: a missing or malformed value yields an empty JSONObject.
     */
    public static JSONObject getSmartTemplateList(Context context){
        String PREFS_NAME =context.getApplicationContext().getPackageName()+"_preferences";
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,MODE_PRIVATE);

        String SMART_TEMPLATE_LIST = prefs.getString("SMART_TEMPLATE_LIST", null);
        JSONObject smartTemplates =null;
        if(SMART_TEMPLATE_LIST!=null){
            try {
                smartTemplates = new JSONObject(SMART_TEMPLATE_LIST);
            } catch (JSONException e) {
                e.printStackTrace();
                smartTemplates = new JSONObject();
            }

        }else{
            smartTemplates = new JSONObject();
        }

        return smartTemplates;

    }

    /**
     * Whitespace is removed first. A value of digits, "+", "-" and parentheses that is 7 to 13
     * characters long counts. For example, "98 765 43210" gives 10 characters and is true, while
     * "Meeting 1", "Mary-Jane" and "Alice" are false.
     */
    private boolean isPhoneNumber(String number){
        String phone=number.replaceAll("\\s+", "");
        return Pattern.matches("[0-9+()-]+", phone) && (phone.length() > 6 && phone.length() <= 13);
    }

    /**
     * Kept per service instance; it stops onCreate from registering the receiver twice.
     */
    private boolean receiverRegistered = false;
    @Override
    public IBinder onBind(Intent intent) {
        // Every method of this binder does nothing and reports null or false, so a bound client
        // gets no usable interface.
        return new IBinder() {
            @Override
            public String getInterfaceDescriptor() {
                return null;
            }

            @Override
            public boolean pingBinder() {
                return false;
            }

            @Override
            public boolean isBinderAlive() {
                return false;
            }

            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            public void dump(FileDescriptor fd, String[] args) {

            }

            @Override
            public void dumpAsync(FileDescriptor fd, String[] args) {

            }

            @Override
            public void shellCommand(FileDescriptor in, FileDescriptor out, FileDescriptor err, String[] args,
                    ShellCallback shellCallback, ResultReceiver resultReceiver) {

            }

            @Override
            public boolean transact(int code, Parcel data, Parcel reply, int flags) {
                return false;
            }

            @Override
            public void linkToDeath(DeathRecipient recipient, int flags) {

            }

            @Override
            public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
                return false;
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        contactStore = ContactStore.getInstance();
        appContext = getApplicationContext();
        if (appContext != null && !receiverRegistered) {
            receiverRegistered = true;
            // Registered with LocalBroadcastManager, so only broadcasts with the "WB_NOTIFICATION"
            // action sent inside this app's process reach it.
            LocalBroadcastManager.getInstance(appContext).registerReceiver(notificationReceiver, new IntentFilter("WB_NOTIFICATION"));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read.
        return START_STICKY;
    }



    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String time = intent.getStringExtra("time");
            String date = intent.getStringExtra("date");
            String subtitle ="";
            if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
               // Without contacts permission no names are looked up: "98 765 43210" becomes the
               // subtitle with an empty title, while "Alice" stays the title with an empty
               // subtitle.
               subtitle =isPhoneNumber(title)?title:"";
               title =isPhoneNumber(title)? "":title;
               showNotification(time,date,title,subtitle);

            }else{
              // A broadcast with an empty store starts a lookup when none is running and is shown
              // when that lookup finishes. While it runs, further broadcasts match neither branch
              // and show nothing.
              if( contactStore.getContacts().size()==0 && contactLoadTask==null ){
                   contactLoadTask = new ContactLookupTask(time,date,title);
                   contactLoadTask.execute();

              }else if(contactStore.getContacts().size() > 0){
                  // Uses the contacts already stored, and no new lookup runs once the store is
                  // non-empty.
                  subtitle=isPhoneNumber(title)?title:findContactNumber(contactStore.getContacts(),title);
                  title=isPhoneNumber(title)? "":title;
                  showNotification(time,date,title,subtitle);
              }
          }
        }
    };


}
