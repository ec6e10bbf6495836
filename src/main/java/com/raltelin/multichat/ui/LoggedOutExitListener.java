/*
 * Confirm-button handler of the exit dialog shown with a service 6 account; it posts message 3
 * through BaseActivity and finishes the adapter's activity when one is present.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;

import com.raltelin.multichat.BaseActivity;

class LoggedOutExitListener implements DialogInterface.OnClickListener {
    final DrawerMenuAdapter owner;
	
	LoggedOutExitListener(DrawerMenuAdapter adapter) {
      owner = adapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		BaseActivity.postMessage(3);
		if (owner.activity != null)
			owner.activity.finish();
	}
}
