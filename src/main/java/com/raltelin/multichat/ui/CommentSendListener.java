/*
 * Posts the text in the activity's comment input when it is not empty; a click on an empty box
 * does nothing.
 */
package com.raltelin.multichat.ui;

import android.view.View;

class CommentSendListener implements View.OnClickListener {
	final NotificationPhotoActivity activity;

	CommentSendListener(NotificationPhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!activity.postInput.getText().toString().equals("")) {
			activity.postComment(activity.postInput.getText().toString());
		}
	}
}
