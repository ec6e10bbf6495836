/*
 * Cancel-button handler: closes the dialog, sets the "is_HIDE_YHO_CHECKED" preference to true and
 * disconnects the account for service code 2, passing no account object.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;

import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.util.AccountSyncManager;

class CancelClickListener implements DialogInterface.OnClickListener
{
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		Prefs.setPrefBool("is_HIDE_YHO_CHECKED", true);
		AccountSyncManager.INSTANCE.disconnectAccount(null, (byte) 2);
	}
}
