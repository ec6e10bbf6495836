/*
 * Opens the profile of the post's author with the user id, network and user picture id. It sets
 * the static isFinishingFlag on PostActivity and restores the tapped view's alpha before
 * launching.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.view.View;

import com.raltelin.multichat.util.CommonUtilFunctions;

class PostUserPicClickListener implements View.OnClickListener {
  final PostActivity activity;

  PostUserPicClickListener(PostActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    Intent intent = new Intent();
    intent.putExtra("szContactId", activity.userId);
    intent.putExtra("szServiceId", activity.network);
    intent.putExtra("szUserPicId", activity.pictureUserId);
    intent.setClass(activity, ProfileActivity.class);
    PostActivity.isFinishingFlag = true;
    CommonUtilFunctions.fadeIn(view, 0.4F, 1.0F);
    activity.startActivity(intent);
  }
}
