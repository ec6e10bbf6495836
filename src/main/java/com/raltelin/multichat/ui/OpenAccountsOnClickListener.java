/*
 * Dialog click handler that sets login state 23 on the account rows whose service column is 2,
 * notifies observers of the accounts URI, and opens the Accounts activity from the host's context.
 */
package com.raltelin.multichat.ui;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.database.AccountsContract;

/**
 * On click listener that resets the login state of service 2 and opens the accounts screen.
 */
class OpenAccountsOnClickListener implements DialogInterface.OnClickListener {

    final ErrorHandler host;

    OpenAccountsOnClickListener(ErrorHandler aHost) {
        host = aHost;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        ContentValues values = new ContentValues();
        values.put("loginstate",
                (byte) 23);
        MultichatApplication.getInstance().getAppContext().getContentResolver()
                .update(AccountsContract.contentUri, values,
                        "service=2", null);
        MultichatApplication.getInstance().getAppContext().getContentResolver()
                .notifyChange(AccountsContract.contentUri, null);
        Intent intent = new Intent(host.context,
                Accounts.class);
        // FLAG_ACTIVITY_NEW_TASK allows the start even when host.context is not an activity.
        // CLEAR_TOP finishes any activities above an existing Accounts instance in its task, so
        // that instance comes forward instead of a new one being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        host.context.startActivity(intent);
    }
}
