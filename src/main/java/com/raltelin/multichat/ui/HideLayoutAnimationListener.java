/*
 * Finishes the hide animation started by HideLayoutRunnable. When the collapse ends it sets the
 * post layout to GONE so it takes no space; start and repeat are ignored.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.view.animation.Animation;

class HideLayoutAnimationListener implements Animation.AnimationListener {

    final HideLayoutRunnable listener;

    HideLayoutAnimationListener(HideLayoutRunnable hideLayoutRunnable) {
        this.listener = hideLayoutRunnable;
    }

    public void onAnimationEnd(Animation animation) {
        listener.container.postLayout.setVisibility(View.GONE);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
