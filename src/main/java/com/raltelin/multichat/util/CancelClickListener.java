/*
 * Dialog click handler that cancels its dialog on any button press and keeps a reference to its
 * owning AccountSyncManager.
 */
package com.raltelin.multichat.util;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	final AccountSyncManager owner;

	CancelClickListener(AccountSyncManager owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
