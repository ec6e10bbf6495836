/*
 * Toggles the pager's comment box: a hidden box is shown with its input focused, and a shown box
 * is hidden.
 */
package com.raltelin.multichat.ui;

import android.view.View;

class CommentBoxToggleListener implements View.OnClickListener {
  final PhotoPager pager;

  CommentBoxToggleListener(PhotoPager pager) {
    this.pager = pager;
  }

  @Override
  public void onClick(View view) {
    // Only GONE counts as hidden, so an INVISIBLE box gets hidden again.
    if (pager.postLayout.getVisibility() == View.GONE) {
      pager.postLayout.setVisibility(View.VISIBLE);
      pager.postInput.requestFocus();
    } else {
      pager.postLayout.setVisibility(View.GONE);
    }
  }
}
