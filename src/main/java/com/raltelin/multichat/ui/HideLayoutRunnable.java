/*
 * Collapses the post layout with a 300 ms vertical scale to zero height. The listener attached
 * here sets the layout to GONE when the animation ends.
 */
package com.raltelin.multichat.ui;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

class HideLayoutRunnable implements Runnable {

    final SwipeFragmentsContainer container;

    HideLayoutRunnable(SwipeFragmentsContainer swipeFragmentsContainer) {
        this.container = swipeFragmentsContainer;
    }

    public void run() {
        Animation hideHeader = new ScaleAnimation(1, 1, 1, 0);
        hideHeader.setDuration(300);

        container.postLayout.startAnimation(hideHeader);

        // The animation advances only on later draw passes, so the listener set just after
        // startAnimation still receives the end callback.
        hideHeader.setAnimationListener(new HideLayoutAnimationListener(this));
    }
}
