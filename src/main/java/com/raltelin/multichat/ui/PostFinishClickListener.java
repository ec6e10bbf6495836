/*
 * Closes the post screen when the bound view is clicked.
 */
package com.raltelin.multichat.ui;

import android.view.View;

class PostFinishClickListener implements View.OnClickListener {
  final PostActivity activity;

  PostFinishClickListener(PostActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.finish();
  }
}
