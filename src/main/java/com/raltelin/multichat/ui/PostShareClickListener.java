/*
 * Restores the tapped view's alpha and opens the tag-list dialog for the post's id.
 */
package com.raltelin.multichat.ui;

import android.view.View;

import com.raltelin.multichat.util.CommonUtilFunctions;

class PostShareClickListener implements View.OnClickListener {
  final PostActivity activity;

  PostShareClickListener(PostActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    CommonUtilFunctions.fadeIn(view, 0.4F, 1.0F);
    new WithTagListDialog(activity, activity.postId).show();
  }
}
