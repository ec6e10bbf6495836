/*
 * Handles OK in the logout confirmation by posting message code 3 through BaseActivity's static
 * postMessage.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;
import com.raltelin.multichat.BaseActivity;

class LogoutOkListener2 implements DialogInterface.OnClickListener {

	final ContactFilterAdapter adapter;

	LogoutOkListener2(ContactFilterAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(DialogInterface dialog, int id) {

		BaseActivity.postMessage(3);
	}

}
