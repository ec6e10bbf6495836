/*
 * Dialog click handler that logs out the account rows whose service column is 2 and wipes their
 * saved sign-in data, then notifies observers of the accounts URI; unlike the sibling listeners,
 * it opens no screen.
 */
package com.raltelin.multichat.ui;

import android.content.ContentValues;
import android.content.DialogInterface;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.database.AccountsContract;

/**
 * On click listener that resets the login state of service 2 and clears its stored credentials.
 */
class ClearLoginOnClickListener implements DialogInterface.OnClickListener {

    final ErrorHandler host;

    ClearLoginOnClickListener(ErrorHandler aHost) {
        host = aHost;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        ContentValues values = new ContentValues();
        values.put("loginstate",
                (byte) 23);
        // Auto sign-in and remember-password go to 0 and the user name and password to empty
        // strings, so stored credentials for this service are not kept.
        values.put("autosignin", 0);
        values.put("rememberpassword", 0);
        values.put("username", "");
        values.put("password", "");
        MultichatApplication.getInstance().getAppContext().getContentResolver()
                .update(AccountsContract.contentUri, values,
                        "service=2", null);
        // Notifying after the update has been applied means any observer of the accounts URI reads
        // the cleared rows.
        MultichatApplication.getInstance().getAppContext().getContentResolver()
                .notifyChange(AccountsContract.contentUri, null);

    }
}
