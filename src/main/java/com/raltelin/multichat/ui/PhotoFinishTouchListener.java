/*
 * Closes the photo pager on any touch and returns true, which consumes the event.
 */
package com.raltelin.multichat.ui;

import android.view.MotionEvent;
import android.view.View;

class PhotoFinishTouchListener implements View.OnTouchListener {
  final PhotoPager pager;

  PhotoFinishTouchListener(PhotoPager pager) {
    this.pager = pager;
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    pager.finish();
    return true;
  }
}
