/*
 * A mutable record pairing one contact's display name with its phone numbers, filled in through
 * the setters.
 */
package com.sydatix.registerbook;

import java.util.ArrayList;

/**
 * A device contact: its display name and its phone numbers.
 */
public class ContactEntry {

    private String name;
    /**
     * Starts as an empty list, so getPhoneNumbers is not null before any set. The getter and the
     * setter pass the list object itself, so the caller and this entry share it.
     */
    private ArrayList<String> phoneNumbers = new ArrayList<String>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(ArrayList<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }
}
