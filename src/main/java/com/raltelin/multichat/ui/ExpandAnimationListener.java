/*
 * Reacts only to the animation's start: it reaches the activity through the runnable's layout
 * listener and shows the post layout, so the panel is already visible while it expands.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the post panel when its expansion in landscape starts.
 */
class ExpandAnimationListener implements Animation.AnimationListener {

    final ProfileShowAnimationRunnable showRunnable;

    ExpandAnimationListener(ProfileShowAnimationRunnable r) {
        showRunnable = r;
    }

    /**
     * End and repeat need no action.
     */
    public void onAnimationEnd(Animation animation) {

    }

    public void onAnimationRepeat(Animation animation) {

    }

    public void onAnimationStart(Animation animation) {
        showRunnable.layoutListener.activity.postLayout.setVisibility(View.VISIBLE);
    }

}
