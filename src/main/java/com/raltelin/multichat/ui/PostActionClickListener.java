/*
 * Runs the post's main action by service type: 6 toggles the like using isLikedByMe, 5 retweets,
 * and any other type does nothing.
 */
package com.raltelin.multichat.ui;

import android.view.View;

class PostActionClickListener implements View.OnClickListener {
  final PostActivity activity;

  PostActionClickListener(PostActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    if (6 == activity.serviceType.byteValue()) {
      activity.updateLike(activity.isLikedByMe);
    } else if (5 == activity.serviceType.byteValue()) {
      activity.retweet();
    }
  }
}
