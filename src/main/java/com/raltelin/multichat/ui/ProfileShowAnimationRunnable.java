/*
 * Grows postLayout vertically from zero to full height over 300 ms in the landscape branch of the
 * keyboard listener. It hands the animation's events to an ExpandAnimationListener given this
 * runnable.
 */
package com.raltelin.multichat.ui;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

class ProfileShowAnimationRunnable implements Runnable {

    final ProfileKeyboardLayoutListener layoutListener;

    ProfileShowAnimationRunnable(ProfileKeyboardLayoutListener l) {
        layoutListener = l;
    }

    @Override
    public void run() {
        Animation myAnim = new ScaleAnimation((float) 1.0, (float) 1.0, (float) 0.0, (float) 1.0);
        myAnim.setDuration(300);
        layoutListener.activity.postLayout.startAnimation(myAnim);
        myAnim.setAnimationListener(new ExpandAnimationListener(this));
    }
}
