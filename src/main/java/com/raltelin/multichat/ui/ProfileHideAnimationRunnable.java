/*
 * Collapses postLayout vertically from full height to zero over 300 ms. The listener attached
 * after starting sets the layout to GONE when the animation ends.
 */
package com.raltelin.multichat.ui;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

class ProfileHideAnimationRunnable implements Runnable {

    final ProfileActivity activity;

    ProfileHideAnimationRunnable(ProfileActivity a) {
        activity = a;
    }

    public void run() {
        Animation myAnim = new ScaleAnimation((float) 1.0, (float) 1.0, (float) 1.0, (float) 0.0);
        myAnim.setDuration(300);// animation duration
        activity.postLayout.startAnimation(myAnim);
        myAnim.setAnimationListener(new ProfileHideAnimationListener(this));
    }
}
