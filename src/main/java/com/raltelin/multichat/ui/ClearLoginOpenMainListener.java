/*
 * Dialog click handler that sets login state 23 on all account rows, signals the change on the
 * accounts URI, and then launches the main activity using the host's context. It performs the same
 * steps, in the same order, as ClearAllLoginsListener.
 */
package com.raltelin.multichat.ui;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.MultichatMainActivity;
import com.raltelin.multichat.database.AccountsContract;

/**
 * On click listener that resets the login state of all services and opens the main screen.
 */
class ClearLoginOpenMainListener implements DialogInterface.OnClickListener {

    final ErrorHandler host;

    ClearLoginOpenMainListener(ErrorHandler aHost) {
        host = aHost;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        ContentValues values = new ContentValues();
        values.put("loginstate",
                (byte) 23);
        // Null selection and selection arguments mean the update applies to every row in the
        // accounts table.
        MultichatApplication.getInstance().getAppContext().getContentResolver()
                .update(AccountsContract.contentUri, values, null,
                        null);
        MultichatApplication.getInstance().getAppContext().getContentResolver()
                .notifyChange(AccountsContract.contentUri, null);
        // No intent flags are added, so the main activity is started with the launch behaviour its
        // declaration gives it, from whatever context the host holds.
        Intent intent = new Intent(host.context,
                MultichatMainActivity.class);
        host.context.startActivity(intent);
    }
}
