/*
 * Expands postLayout vertically from zero to full height over 300 ms after the keyboard listener
 * resizes it. It attaches a ResizeAnimationListener that receives this runnable.
 */
package com.raltelin.multichat.ui;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

class ProfileResizeAnimationRunnable implements Runnable {

    final ProfileKeyboardLayoutListener layoutListener;

    ProfileResizeAnimationRunnable(ProfileKeyboardLayoutListener l) {
        layoutListener = l;
    }

    public void run() {
        Animation myAnim = new ScaleAnimation((float) 1.0, (float) 1.0, (float) 0.0, (float) 1.0);
        myAnim.setDuration(300); // animation duration
        layoutListener.activity.postLayout.startAnimation(myAnim);
        myAnim.setAnimationListener(new ResizeAnimationListener(this));
    }
}
