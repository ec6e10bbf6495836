/*
 * Dialog click handler that writes login state 23 into every row of the accounts provider,
 * notifies observers of the accounts URI, and then starts the main activity from the host's
 * context. The update comes before the notification, so observers that reload on that URI read
 * rows that have already changed.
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
class ClearAllLoginsListener implements DialogInterface.OnClickListener {
    final ErrorHandler host;

    ClearAllLoginsListener(ErrorHandler aHost) {
        host = aHost;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        ContentValues values = new ContentValues();
        // No selection is passed to the update, so every account row is changed; the dialog and
        // button id arguments are ignored.
        values.put("loginstate",
                (byte) 23);
        MultichatApplication.getInstance().getAppContext().getContentResolver()
                .update(AccountsContract.contentUri, values, null,
                        null);
        MultichatApplication.getInstance().getAppContext().getContentResolver()
                .notifyChange(AccountsContract.contentUri, null);
        Intent intent = new Intent(host.context,
                MultichatMainActivity.class);
        // host.context both builds and launches the intent, so it must be non-null when the button
        // is clicked.
        host.context.startActivity(intent);
    }
}
