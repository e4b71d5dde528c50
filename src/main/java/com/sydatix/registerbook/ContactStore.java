/*
 * One process-wide instance holds the current contact list. Callers either replace the list whole
 * with setContacts or change the returned list in place.
 */
package com.sydatix.registerbook;

import java.util.ArrayList;

/**
 * Holds the contacts of the last lookup, empty at first.
 */
public class ContactStore {

    /**
     * Created when the class loads, so getInstance has no lazy setup.
     */
    private static final ContactStore INSTANCE = new ContactStore();
    private ArrayList<ContactEntry> contacts = new ArrayList<ContactEntry>();

    public static ContactStore getInstance() {
        return INSTANCE;
    }

    public ArrayList<ContactEntry> getContacts() {
        return contacts;
    }

    public void setContacts(ArrayList<ContactEntry> contacts) {
        this.contacts = contacts;
    }
}
