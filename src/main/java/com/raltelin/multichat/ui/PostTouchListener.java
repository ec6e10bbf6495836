package com.raltelin.multichat.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives visual press feedback by padding the view when a touch begins.
 */
class PostTouchListener implements View.OnTouchListener {

    final PostActivity activity;

    PostTouchListener(PostActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int padding = 5;
            // setPadding takes pixels, so the inset is 5 px at every screen density.
            v.setPadding(padding, padding, padding, padding);
        }
        // Returns false so the touch is not consumed and click and long-click still fire.
        return false;
    }
}
