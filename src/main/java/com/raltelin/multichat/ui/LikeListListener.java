/*
 * Opens the like list screen for the current photo. It passes type 2, an empty comment id, the
 * activity's user id, the photo id held statically in the photo activity, and the like count fixed
 * when this listener was built.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.view.View;

import com.raltelin.multichat.util.CommonUtilFunctions;

class LikeListListener implements View.OnClickListener {
	final NotificationPhotoActivity activity;
	private final int likesCount;

	LikeListListener(NotificationPhotoActivity activity, int likesCount) {
		this.activity = activity;
		this.likesCount = likesCount;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		i.putExtra("type", 2);
		i.putExtra("commentId", "");
		i.putExtra("userId", activity.userId);
		i.putExtra("feedId", NotificationPhotoActivity.photoId);
		i.putExtra("likesCount", likesCount);
		i.setClass(CommonUtilFunctions.getContext(), LikeListActivity.class);
		CommonUtilFunctions.getContext().startActivity(i);
	}
}
