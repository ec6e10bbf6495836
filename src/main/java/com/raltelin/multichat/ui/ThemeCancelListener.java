/*
 * Cancel button of the theme dialog. It only cancels the dialog and applies nothing.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;

class ThemeCancelListener implements DialogInterface.OnClickListener {
	final NewSettings settings;

	ThemeCancelListener(NewSettings newSettings) {
		super();
		settings = newSettings;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	dialog.cancel();
    }
}
