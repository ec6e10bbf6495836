/*
 * Contact record filled from a cursor row by populate.
 */
package com.raltelin.multichat.model;

import android.database.Cursor;

import java.io.Serializable;

public class Contact implements Serializable
{
    public int userService;

    public String groupId;

    public String userName;

    public byte isMessengerUser;

    public String displayName;

    public byte isBlocked;

    public byte hasPicture;

    public String email;

    public String contactId;

    public byte presence;

    public boolean isFavorite;

    public Contact()
    {
    }

    /**
     * Reads the cursor's current row with no exception handling, so a failed read reaches the
     * caller. Byte fields are cast down from short.
     */
    public void populate(Cursor cursor)
    {
        contactId = cursor.getString(cursor.getColumnIndex("contactid"));
        userService = cursor.getInt(cursor.getColumnIndex("userservice"));
        userName = cursor.getString(cursor.getColumnIndex("username"));
        groupId = cursor.getString(cursor.getColumnIndex("groupid"));
        isMessengerUser = (byte) cursor.getShort(cursor.getColumnIndex("ismessengeruser"));
        displayName = cursor.getString(cursor.getColumnIndex("displayname"));
        isBlocked = (byte) cursor.getShort(cursor.getColumnIndex("isblocked"));
        hasPicture = (byte) cursor.getShort(cursor.getColumnIndex("haspicture"));
        email = cursor.getString(cursor.getColumnIndex("email"));
        userService = cursor.getInt(cursor.getColumnIndex("userservice"));
        presence = (byte) cursor.getShort(cursor.getColumnIndex("presence"));
        // Any positive value counts as a favourite; 0 and negative values give false.
        isFavorite = cursor.getInt(cursor.getColumnIndex("isfavorite")) > 0 ? true : false;
    }

    public String toString()
    {
        // Returns an empty string, so printing or joining a Contact shows nothing.
        return "";
    }
}
