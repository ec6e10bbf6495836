/*
 * Click handler that only finishes the UserGuideActivity it was built with, closing the guide
 * screen.
 */
package com.raltelin.multichat.ui;

import android.view.View;

class UserGuideCloseListener implements View.OnClickListener {

	final UserGuideActivity activity;

	UserGuideCloseListener(UserGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
