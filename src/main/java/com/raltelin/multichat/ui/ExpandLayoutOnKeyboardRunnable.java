/*
 * Reveals the post layout with a 300 ms vertical scale from zero to full height, pivoting at the
 * top-left. KeyboardLayoutListener runs it on its keyboard-open path.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

class ExpandLayoutOnKeyboardRunnable implements Runnable {

    final KeyboardLayoutListener listener;

    ExpandLayoutOnKeyboardRunnable(KeyboardLayoutListener keyboardLayoutListener) {
        this.listener = keyboardLayoutListener;
    }

    public void run() {
        Animation showHeader = new ScaleAnimation(1, 1, 0, 1);
        showHeader.setDuration(300);

        this.listener.container.postLayout.startAnimation(showHeader);
        // Visibility is set right after the animation starts, so the layout is shown while it
        // grows.
        this.listener.container.postLayout.setVisibility(View.VISIBLE);
    }
}
