/*
 * Cancel button of the auto-subscription confirmation dialog. It only cancels the dialog and
 * leaves the setting and the server untouched.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;

class LogoutCancelListener implements DialogInterface.OnClickListener {
	final LogoutClickListener listener;

	LogoutCancelListener(LogoutClickListener clickListener) {
		super();
		listener = clickListener;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
