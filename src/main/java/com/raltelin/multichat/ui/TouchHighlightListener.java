/*
 * Dims a touched view to 0.4 alpha on press. Returning false lets the click still reach the view's
 * click listener, and several post listeners restore full alpha there.
 */
package com.raltelin.multichat.ui;

import android.view.MotionEvent;
import android.view.View;

import com.raltelin.multichat.util.CommonUtilFunctions;

class TouchHighlightListener implements View.OnTouchListener {
  final PostActivity activity;

  TouchHighlightListener(PostActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      CommonUtilFunctions.fadeIn(view, 1.0F, 0.4F);
    }
    return false;
  }
}
