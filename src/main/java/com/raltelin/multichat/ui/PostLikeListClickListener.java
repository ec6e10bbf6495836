/*
 * Opens the like list for a post with type 1, the user, the post id and the like count. It acts
 * only for service type 6 when likesNumber is above zero, and otherwise does nothing.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.view.View;

class PostLikeListClickListener implements View.OnClickListener {
  final PostActivity activity;

  PostLikeListClickListener(PostActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    if (activity.serviceType.byteValue() == 6 && activity.likesNumber > 0) {
      Intent intent = new Intent();
      intent.putExtra("type", 1);
      intent.putExtra("commentId", "");
      intent.putExtra("userId", activity.userId);
      intent.putExtra("feedId", activity.postId);
      intent.putExtra("likesCount", activity.likesNumber);
      intent.setClass(activity, LikeListActivity.class);
      activity.startActivity(intent);
    }
  }
}
