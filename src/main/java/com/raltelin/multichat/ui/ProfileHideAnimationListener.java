/*
 * Completes the hide animation of ProfileHideAnimationRunnable. When the scale animation ends it
 * sets the profile's postLayout to GONE, so the view disappears only after collapsing; start and
 * repeat are ignored.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.view.animation.Animation;

class ProfileHideAnimationListener implements Animation.AnimationListener {

    final ProfileHideAnimationRunnable hideRunnable;

    ProfileHideAnimationListener(ProfileHideAnimationRunnable r) {
        hideRunnable = r;
    }

    public void onAnimationEnd(Animation animation) {
        hideRunnable.activity.postLayout.setVisibility(View.GONE);
    }

    public void onAnimationRepeat(Animation animation) {

    }

    public void onAnimationStart(Animation animation) {

    }

}
