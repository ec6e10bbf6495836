/*
 * Writes login state 23 to the accounts provider, limited to one service's rows when an id is
 * given, then sends one notification on the accounts URI and starts the main activity from the
 * host's context.
 */
package com.raltelin.multichat.ui;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.MultichatMainActivity;
import com.raltelin.multichat.database.AccountsContract;

/**
 * On click listener that resets the login state of one service (or all, if none is given)
 * and opens the main screen.
 */
class ResetServiceLoginListener implements DialogInterface.OnClickListener {

    final ErrorHandler host;

    private final Integer serviceId;

    ResetServiceLoginListener(ErrorHandler aHost, Integer
            aServiceId) {
        host = aHost;
        this.serviceId = aServiceId;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        ContentValues values = new ContentValues();
        values.put("loginstate",
                (byte) 23);
        // A null serviceId selects every row; otherwise the selection is "service=" plus the id,
        // so an id of 3 gives "service=3".
        if (serviceId != null) {
            MultichatApplication.getInstance().getAppContext()
                    .getContentResolver()
                    .update(AccountsContract.contentUri, values,
                            "service=" + serviceId, null);
        } else {
            MultichatApplication.getInstance().getAppContext().getContentResolver()
                    .update(AccountsContract.contentUri, values, null, null);
        }
        // A single notification follows whichever update ran, covering both branches.
        MultichatApplication.getInstance().getAppContext().getContentResolver()
                .notifyChange(AccountsContract.contentUri, null);
        Intent intent = new Intent(host.context,
                MultichatMainActivity.class);
        // No intent flags are set, so host.context must be a context that can start an activity
        // without FLAG_ACTIVITY_NEW_TASK.
        host.context.startActivity(intent);
    }
}
