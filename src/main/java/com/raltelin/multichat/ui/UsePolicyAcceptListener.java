/*
 * Accept-button handler that sets the first_time_installed preference to false, then finishes the
 * activity with RESULT_OK and a result extra holding byte 11.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.view.View;

import com.raltelin.multichat.log.Prefs;

class UsePolicyAcceptListener implements View.OnClickListener {

	final UsePolicyActivity activity;

	UsePolicyAcceptListener(UsePolicyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Prefs.setPrefBool("first_time_installed", false);
		Intent resultIntent = new Intent();
		// The extra is stored as a byte, so the receiver has to read it with getByteExtra.
		resultIntent.putExtra("result", (byte) 11);
		activity.setResult(activity.RESULT_OK, resultIntent);
		activity.finish();
	}
}
