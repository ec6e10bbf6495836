/*
 * On a dialog button press, starts the main activity unless the shared context already is that
 * activity. Before starting it, firstTime is cleared and fromFragments is set, so the main
 * activity sees those static flags when it starts.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.raltelin.multichat.MultichatMainActivity;
import com.raltelin.multichat.util.CommonUtilFunctions;

class MainActivityDialogListener implements DialogInterface.OnClickListener {
	final ErrorHandler2 dialogHost;

	MainActivityDialogListener(ErrorHandler2 dialogHost) {
		this.dialogHost = dialogHost;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (!(CommonUtilFunctions.getContext() instanceof MultichatMainActivity)) {
			Intent i = new Intent();
			i.setClass(CommonUtilFunctions.getContext(), MultichatMainActivity.class);
			MultichatMainActivity.firstTime = false;
			MultichatMainActivity.fromFragments = true;
			CommonUtilFunctions.getContext().startActivity(i);
		}
	}
}
