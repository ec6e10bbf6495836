package com.raltelin.multichat.ui;

import android.view.View;

/**
 * Asks the photo activity to start its service when the view is clicked.
 */
class PhotoReloadListener implements View.OnClickListener {
	final NotificationPhotoActivity activity;

	PhotoReloadListener(NotificationPhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startMPService();
	}
}
