package com.raltelin.multichat.ui;

import android.view.View;

/**
 * Toggles the like state of the activity's photo on each click.
 */
class PhotoRefreshListener implements View.OnClickListener {
	final NotificationPhotoActivity activity;

	PhotoRefreshListener(NotificationPhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.toggleLike();
	}
}
