/*
 * On any touch, closes the slide menu if it is open by clicking the slide button. It returns false
 * so the touch still reaches the view.
 */
package com.raltelin.multichat.ui;

import android.view.MotionEvent;
import android.view.View;

class TouchHideKeyboardListener implements View.OnTouchListener {

    final SwipeFragmentsContainer container;

    TouchHideKeyboardListener(SwipeFragmentsContainer swipeFragmentsContainer) {
        this.container = swipeFragmentsContainer;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (container.isMenuOpen()) {
            this.container.slideButton.performClick();
        }

        return false;
    }
}
