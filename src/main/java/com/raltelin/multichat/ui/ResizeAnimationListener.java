/*
 * Reacts only to the animation's start: through the runnable's layout listener it shows the
 * activity's post layout, so the panel is visible while it grows.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the post panel when its expansion after a keyboard resize starts.
 */
class ResizeAnimationListener implements Animation.AnimationListener {

    final ProfileResizeAnimationRunnable resizeRunnable;

    ResizeAnimationListener(ProfileResizeAnimationRunnable r) {
        resizeRunnable = r;
    }

    /**
     * End and repeat need no action.
     */
    public void onAnimationEnd(Animation animation) {

    }

    public void onAnimationRepeat(Animation animation) {

    }

    public void onAnimationStart(Animation animation) {
        resizeRunnable.layoutListener.activity.postLayout.setVisibility(View.VISIBLE);
    }

}
