/*
 * Minimize button handler for the reconnect dialog. It clears the foreground flag, posts message 5
 * through BaseActivity, marks the owner as not reconnecting, and dismisses the shared reconnect
 * dialog.
 */
package com.raltelin.multichat.ui;

import android.view.View;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.MultichatApplication;

class MinimizeClickListener implements View.OnClickListener {
	final ErrorHandler owner;
	
	MinimizeClickListener(ErrorHandler owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		MultichatApplication.setForeground(false);
		BaseActivity.postMessage(5);
		owner.reconnecting = false;
		ErrorHandler.reconnectDialog.dismiss();
	}
}
