/*
 * Dialog OK handler that, for service codes 3 and 4 only, blanks the stored password of that
 * service's account, saves the account through the session, and logs that service out. Any other
 * code does nothing.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.database.AccountDao;
import com.raltelin.multichat.model.AccountValue;
import com.raltelin.multichat.service.MPService;

/**
 * Clears the stored password and logs the service out
 */
class ClearCredentialsClickListener implements DialogInterface.OnClickListener {
	final ErrorHandler owner;
	private final Integer service;
	
	ClearCredentialsClickListener(ErrorHandler owner, Integer service) {
	this.owner = owner;
	this.service = service;
}
    public void onClick(DialogInterface dialog, int which) {
    	AccountDao accountDao = new AccountDao(MultichatApplication.getInstance().getAppContext());
	// findByService must return an account for these two codes, because the password is assigned
	// without a null check.
	if (service == 3 || service == 4) {
		AccountValue account = accountDao.findByService(service);
		account.password = "".intern();
		MPService.getInstance().getSession().saveAccount(account, false);
		MPService.getInstance().getSession().logoutService(service);
	}
   }
}
