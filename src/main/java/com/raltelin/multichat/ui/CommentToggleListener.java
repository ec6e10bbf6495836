/*
 * Shows or hides the comment box on each click, clearing its text first. When the box is shown,
 * the input takes focus so typing can start at once.
 */
package com.raltelin.multichat.ui;

import android.view.View;

class CommentToggleListener implements View.OnClickListener {
	final NotificationPhotoActivity activity;

	CommentToggleListener(NotificationPhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.postInput.setText("".intern());

		if (activity.postLayout.getVisibility() == View.GONE) {
			activity.postLayout.setVisibility(View.VISIBLE);
			activity.postInput.requestFocus();
		} else
			activity.postLayout.setVisibility(View.GONE);
	}
}
