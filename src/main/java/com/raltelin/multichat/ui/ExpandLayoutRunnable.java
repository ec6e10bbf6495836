/*
 * Reveals the post layout with a 300 ms vertical scale from zero to full height.
 * KeyboardLayoutListener runs it on its landscape-lock path.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

class ExpandLayoutRunnable implements Runnable {

    final KeyboardLayoutListener listener;

    ExpandLayoutRunnable(KeyboardLayoutListener keyboardLayoutListener) {
        this.listener = keyboardLayoutListener;
    }

    public void run() {
        Animation showHeader = new ScaleAnimation(1, 1, 0, 1);
        showHeader.setDuration(300);

        this.listener.container.postLayout.startAnimation(showHeader);
        // The layout becomes visible as the scale-in animation begins.
        this.listener.container.postLayout.setVisibility(View.VISIBLE);
    }
}
