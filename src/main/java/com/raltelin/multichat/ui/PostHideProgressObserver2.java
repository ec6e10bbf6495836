/*
 * Hides PostActivity's header progress bar on any change to the observed content, without
 * restarting a loader; onChange runs on the handler passed in at construction.
 */
package com.raltelin.multichat.ui;

import android.database.ContentObserver;
import android.os.Handler;
import android.view.View;

class PostHideProgressObserver2 extends ContentObserver {

    final PostActivity activity;

    public PostHideProgressObserver2(PostActivity a, Handler handler) {
        super(handler);
        activity = a;
    }

    @Override
    public void onChange(boolean selfChange) {
        activity.headerHolder.progressBar.setVisibility(View.GONE);
        super.onChange(selfChange);
    }
}
