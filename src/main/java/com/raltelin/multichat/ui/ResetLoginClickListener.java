/*
 * OK handler for invalid-credentials errors. It sets loginstate 24 and turns off autosignin and
 * rememberpassword for the rows of the given service, then notifies observers of the accounts URI.
 * When serviceType is 2, it applies the same reset to service 2 rows and notifies again.
 */
package com.raltelin.multichat.ui;

import android.content.ContentValues;
import android.content.DialogInterface;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.database.AccountsContract;

/**
 * Resets the account's login state and turns off auto sign-in and 
 * the remembered password
 */
class ResetLoginClickListener implements DialogInterface.OnClickListener {
	final ErrorHandler owner;
	private final Integer service;
	private final int serviceType;
	
	ResetLoginClickListener(ErrorHandler owner, Integer service, int serviceType) {
		this.owner = owner;
		this.service = service;
		this.serviceType = serviceType;
	}
	
    public void onClick(DialogInterface dialog, int which) {
    	ContentValues values = new ContentValues();
		values.put("loginstate", Byte.valueOf((byte) 24));
		values.put("autosignin", 0);
		values.put("rememberpassword", 0);
		// The selection is "service=" followed by the boxed code, e.g. service 3 gives
		// "service=3".
		MultichatApplication.getInstance().getAppContext().getContentResolver().update(AccountsContract.contentUri, values, 
				"service=" + service, null);
		MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(AccountsContract.contentUri, null);
		// From ErrorHandler both constructor arguments come from msg.obj, so this block runs only
		// when the service itself is 2.
		if(serviceType == 2){
			ContentValues cv = new ContentValues();
			cv.put("loginstate", Byte.valueOf((byte) 24));
			cv.put("autosignin", 0);
			cv.put("rememberpassword", 0);
			MultichatApplication.getInstance().getAppContext().getContentResolver().update(AccountsContract.contentUri, cv, 
					"service=2", null);
			MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(AccountsContract.contentUri, null);
		}
   }
}
