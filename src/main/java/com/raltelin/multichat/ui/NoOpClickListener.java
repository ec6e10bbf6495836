/*
 * Click listener for the post screen whose click handler is empty, so a click does nothing.
 */
package com.raltelin.multichat.ui;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
  final PostActivity activity;

  NoOpClickListener(PostActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {

  }
}
