/*
 * Opens the like list for the fragment's photo, passing the current user, the picture id and the
 * like count.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.view.View;

import com.raltelin.multichat.util.CommonUtilFunctions;

class LikeListClickListener implements View.OnClickListener {
  private final int likesCount;
  final PhotoFragment fragment;

  LikeListClickListener(PhotoFragment fragment, int likes) {
    this.fragment = fragment;
    // The count is fixed when the listener is built, so bindPhoto attaches a new listener each
    // time it rebinds.
    this.likesCount = likes;
  }

  @Override
  public void onClick(View view) {
    Intent intent = new Intent();
    // The photo list sends type 2, and the post screen's like list sends type 1.
    intent.putExtra("type", 2);
    intent.putExtra("commentId", "");
    intent.putExtra("userId", fragment.currentUserId);
    intent.putExtra("feedId", fragment.pictureId);
    intent.putExtra("likesCount", likesCount);
    intent.setClass(CommonUtilFunctions.getContext(), LikeListActivity.class);
    CommonUtilFunctions.getContext().startActivity(intent);
  }
}
