/*
 * Tints a view's background while it is pressed and clears the tint on release or cancel,
 * redrawing the view each time. It returns false, so the touch still reaches the view's normal
 * click and press handling.
 */
package com.raltelin.multichat;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

class ViewHighlightTouchListener implements View.OnTouchListener {
    final MultichatMainActivity activity;

    ViewHighlightTouchListener(MultichatMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // SRC_ATOP limits the colour to the pixels the background already draws, keeping
                // its shape.
                v.getBackground().setColorFilter(0xe0f47521, PorterDuff.Mode.SRC_ATOP);
                v.invalidate();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.getBackground().clearColorFilter();
                v.invalidate();
                break;
        }
        return false;
    }
}
