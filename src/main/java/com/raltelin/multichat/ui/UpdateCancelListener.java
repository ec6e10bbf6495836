/*
 * Cancel button of the update download confirmation. It only cancels the dialog and opens no link.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;

class UpdateCancelListener implements DialogInterface.OnClickListener {
	final UpdateClickListener listener;

	UpdateCancelListener(UpdateClickListener clickListener) {
		super();
		listener = clickListener;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	dialog.cancel();
    }
}
