/*
 * Handles a message whose what field is a service code. It looks up that service's account,
 * reports it to AccountSyncManager, then shows an alert with the service's name and icon saying
 * the account could not connect.
 */
package com.raltelin.multichat.ui;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.raltelin.multichat.R;
import com.raltelin.multichat.database.AccountDao;
import com.raltelin.multichat.model.AccountValue;
import com.raltelin.multichat.util.AccountSyncManager;
import com.raltelin.multichat.util.CommonUtilFunctions;

class ErrorHandler2 extends Handler {
	final ThemeHelper themeHelper;

	ErrorHandler2(ThemeHelper helper) {
		super();
		themeHelper = helper;
	}

	@Override
	public void handleMessage(Message msg) {
		AccountDao dao = new AccountDao(CommonUtilFunctions.getContext());
		// msg.what is used as the service for the lookup and is passed again alongside the
		// account.
		AccountValue account = dao.findByService(msg.what);
		AccountSyncManager.INSTANCE.onServiceStateChanged(account, msg.what);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(CommonUtilFunctions.getContext());
		builder.setMessage(CommonUtilFunctions.getServiceDisplayName(msg.what) + " " + CommonUtilFunctions.getContext().getString(R.string.accountCouldNotConnect));
		builder.setIcon(CommonUtilFunctions.getServiceIcon(msg.what));
		builder.setTitle(CommonUtilFunctions.getServiceDisplayName(msg.what));
		// The accept button's listener receives this handler. create() builds the dialog and
		// show() displays it at once.
		builder.setPositiveButton(R.string.accept, new MainActivityDialogListener(this)).create().show();
	}
}
