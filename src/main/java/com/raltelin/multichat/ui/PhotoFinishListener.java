/*
 * Closes the photo activity when the view it is set on is clicked.
 */
package com.raltelin.multichat.ui;

import android.view.View;

class PhotoFinishListener implements View.OnClickListener {
	final NotificationPhotoActivity activity;

	PhotoFinishListener(NotificationPhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
