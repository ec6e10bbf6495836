/*
 * Negative-button handler for the exit dialog built in DrawerMenuAdapter's runGroupAction;
 * clicking it only cancels the dialog.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;

class CancelDialogListener2 implements DialogInterface.OnClickListener {
    final DrawerMenuAdapter owner;
	
	CancelDialogListener2(DrawerMenuAdapter adapter) {
      owner = adapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
