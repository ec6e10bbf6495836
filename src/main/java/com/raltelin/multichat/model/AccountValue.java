/*
 * Serializable account record; populate copies its fields from a cursor row by column name.
 */
package com.raltelin.multichat.model;

import android.database.Cursor;

import com.raltelin.multichat.util.CommonUtilFunctions;

import java.io.Serializable;

public class AccountValue implements Serializable
{
    public byte service;

    public String userId;

    public String userName;

    public String password;

    private String alias;

    public byte rememberPassword;

    public byte autoSignIn;

    public String secret;

    private String statusMessage;

    public int presenceCode;

    public byte loginState;

    private int rowId;

    public byte encrypted;

    public AccountValue()
    {

    }

    /**
     * Reads the cursor's current row, so the caller must position the cursor first. Any exception
     * during the reads is caught and only its message is logged. Fields read before the failure
     * keep their new values, and the rest stay unchanged.
     */
    public void populate(Cursor cursor)
    {
        try
        {
            rowId = cursor.getInt(cursor.getColumnIndex("_id"));
            userId = cursor.getString(cursor.getColumnIndex("userid"));
            userName = cursor.getString(cursor.getColumnIndex("username"));
            password = cursor.getString(cursor.getColumnIndex("password"));
            secret = cursor.getString(cursor.getColumnIndex("secret"));
            // Numeric columns are read as short or int and cast to byte, so values outside
            // -128..127 wrap around.
            service = (byte) cursor.getShort(cursor.getColumnIndex("service"));
            rememberPassword = (byte) cursor.getShort(cursor.getColumnIndex("rememberpassword"));
            alias = cursor.getString(cursor.getColumnIndex("alias"));
            autoSignIn = (byte) cursor.getShort(cursor.getColumnIndex("autosignin"));
            presenceCode = cursor.getInt(cursor.getColumnIndex("presencecode"));
            statusMessage = cursor.getString(cursor.getColumnIndex("statusmsg"));
            loginState = (byte) cursor.getInt(cursor.getColumnIndex("loginstate"));
            encrypted = (byte) cursor.getShort(cursor.getColumnIndex("isencrypted"));
        }
        catch (Exception e)
        {
            CommonUtilFunctions.logDebug("AccountValue--- populateAccountValue()",e.getMessage());
        }
    }

    /**
     * True only for service codes 5 and 6.
     */
    public boolean usesAlternateService()
    {
        return (service == 5 || service == 6); 
    }

    /**
     * Writes every field as a bracketed label followed by its value, on one line.
     */
    public String toString() {
        return ("[rowId]"+rowId+" [userid]"+userId+" [username]"+userName+" [password]"+
                password+" [service]"+service+" [remememberPassword]"+rememberPassword+
                " [alias]"+alias+" [autosignin]"+autoSignIn+" [presenceCode]"+presenceCode+
                " [statusMsg]"+statusMessage+" [loginState]"+loginState+ "[encrypted]"+encrypted);
    }

}
