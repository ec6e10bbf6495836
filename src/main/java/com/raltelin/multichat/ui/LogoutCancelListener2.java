/*
 * Handles Cancel in the logout confirmation by cancelling that dialog, leaving everything else as
 * it is.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;

class LogoutCancelListener2 implements DialogInterface.OnClickListener {

	final ContactFilterAdapter adapter;

	LogoutCancelListener2(ContactFilterAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}

}
