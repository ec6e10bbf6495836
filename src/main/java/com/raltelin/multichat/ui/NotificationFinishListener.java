/*
 * Closes the notification activity when the view it is set on is clicked.
 */
package com.raltelin.multichat.ui;

import android.view.View;

class NotificationFinishListener implements View.OnClickListener {
	final NotificationActivity activity;

	NotificationFinishListener(NotificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
