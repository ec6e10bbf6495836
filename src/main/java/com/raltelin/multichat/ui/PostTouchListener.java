/*
 * Gives touch feedback by setting a 5-pixel padding on all sides on press. On release or cancel it
 * restores the padding saved at press time.
 */
package com.raltelin.multichat.ui;

import android.view.MotionEvent;
import android.view.View;

class PostTouchListener implements View.OnTouchListener {

    final PostActivity activity;

    /**
     * Saved per listener, so one instance shared by several views restores the values of whichever
     * view was pressed last.
     */
    private int savedLeft;
    private int savedTop;
    private int savedRight;
    private int savedBottom;

    PostTouchListener(PostActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            savedLeft = v.getPaddingLeft();
            savedTop = v.getPaddingTop();
            savedRight = v.getPaddingRight();
            savedBottom = v.getPaddingBottom();
            int padding = 5;
            v.setPadding(padding, padding, padding, padding);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            v.setPadding(savedLeft, savedTop, savedRight, savedBottom);
        }
        // Returning false lets click and long-click handling proceed.
        return false;
    }
}
