/*
 * Dialog click handler that marks one service's account rows with login state 23, notifies account
 * observers, asks the running service session to connect that service, and opens the main
 * activity. The static fromFragments flag on the main activity is set first, so it is already true
 * before the activity is started.
 */
package com.raltelin.multichat.ui;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.MultichatMainActivity;
import com.raltelin.multichat.database.AccountsContract;
import com.raltelin.multichat.service.MPService;

/**
 * On click listener that resets the login state of a service, connects it and opens the main screen.
 */
class ConnectServiceListener
        implements DialogInterface.OnClickListener {
    /**
     * Appended to the "service=" selection and passed unchanged to connectService, so the row
     * update and the connection attempt address the same service.
     */
    final private Integer serviceId;

    final ErrorHandler host;

    ConnectServiceListener(ErrorHandler aHost, Integer aServiceId) {
        host = aHost;
        this.serviceId = aServiceId;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        MultichatMainActivity.fromFragments =
                true;
        ContentValues values = new ContentValues();
        values.put("loginstate",
                (byte) 23);
        MultichatApplication.getInstance().getAppContext().getContentResolver()
                .update(AccountsContract.contentUri, values,
                        "service=" + serviceId, null);
        MultichatApplication.getInstance().getAppContext().getContentResolver()
                .notifyChange(AccountsContract.contentUri, null);
        // The reset row is written and announced before the connection is requested, so observers
        // see the reset state before any change the connection makes.
        MPService.getInstance().getSession()
                .connectService(serviceId);
        Intent intent = new Intent(host.context,
                MultichatMainActivity.class);
        host.context.startActivity(intent);
    }
}
