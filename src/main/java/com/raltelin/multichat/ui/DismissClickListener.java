/*
 * OK-button handler that does nothing, so clicking just closes the dialog.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final ErrorHandler owner;

	DismissClickListener(ErrorHandler owner) {
		this.owner = owner;
	}
	public void onClick(DialogInterface dialog, int which) {			
		//do nothing
	}	
}
