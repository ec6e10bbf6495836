/*
 * Makes the post screen's comments adapter redraw its list. Android requires this call to run on
 * the UI thread.
 */
package com.raltelin.multichat.ui;

class AdapterRefreshRunnable2 implements Runnable {
  final PostActivity activity;

  AdapterRefreshRunnable2(PostActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.commentsAdapter.notifyDataSetChanged();
  }
}
