/*
 * OK button of the auto-subscription confirmation dialog.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;

import com.raltelin.multichat.service.MPService;

class LogoutOkListener implements DialogInterface.OnClickListener {
	final LogoutClickListener listener;

	LogoutOkListener(LogoutClickListener clickListener) {
		super();
		listener = clickListener;
	}
	
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	// Hides the auto-subscription option before the cancellation goes to the server.
    	NewSettings.showAutoSubscription = false;
    	// Refreshes the settings screen so the now-false flag takes effect before the server call
    	// is made.
    	listener.settings.updateAutoSubscriptionVisibility();
		// Sends the cancellation through the session of the running MPService instance.
		MPService.getInstance().getSession().cancelAutoSubscription();
    }
}
