/*
 * On click, clears the MUST_RESTART_SESSION preference, brings MultichatMainActivity forward,
 * finishes this screen, and then posts message 2 through BaseActivity.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.view.View;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.MultichatMainActivity;
import com.raltelin.multichat.log.Prefs;

class ContractRestartListener implements View.OnClickListener {
	ContractRestartListener(final ContractActivity a) {
		activity = a;
	}
	final ContractActivity activity;

	@Override
	public void onClick (final View v) {

		Prefs.setPrefBool("MUST_RESTART_SESSION", false);

		Intent restart = new Intent(activity.activity, MultichatMainActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a running instance of the main activity and removes the
		// activities above it, instead of stacking a new copy.
		restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		restart.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// start the new home activity
		activity.startActivity(restart);	
		activity.finish();	
		BaseActivity.postMessage(2);
	}
}
