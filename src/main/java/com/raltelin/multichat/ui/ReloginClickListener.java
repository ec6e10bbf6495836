/*
 * OK handler for service-unavailable errors. It writes loginstate 23 to the account rows of the
 * given service, notifies observers of the accounts URI, and starts the main activity from the
 * owner's current context.
 */
package com.raltelin.multichat.ui;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.MultichatMainActivity;
import com.raltelin.multichat.database.AccountsContract;

/**
 * Resets the login state of the service and opens the main activity
 */
class ReloginClickListener implements DialogInterface.OnClickListener {
	final ErrorHandler owner;
	private final Integer service;
	
	ReloginClickListener(ErrorHandler owner, Integer service) {
		this.owner = owner;
		this.service = service;
	}

	public void onClick(DialogInterface dialog, int which) {
		ContentValues values = new ContentValues();
		values.put("loginstate", Byte.valueOf((byte) 23));
		// A null service leaves the selection null, so the update matches every account row;
		// otherwise the selection is "service=N", e.g. "service=5".
		if(service != null)
			MultichatApplication.getInstance().getAppContext().getContentResolver().update(AccountsContract.contentUri, values, 
					"service=" + service, null);
		else
			MultichatApplication.getInstance().getAppContext().getContentResolver().update(AccountsContract.contentUri, values, null, null);
		MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(AccountsContract.contentUri, null);
		// owner.context is the context set by the latest handleMessage call and must be non-null
		// to build the intent.
		Intent i = new Intent(owner.context, MultichatMainActivity.class);
		owner.context.startActivity(i);
	}
}
