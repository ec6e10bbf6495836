/*
 * When the observed content changes, restarts PostActivity's loader with id 12, passing the
 * activity as callbacks, and hides the header's progress bar; onChange runs on the handler given
 * to the constructor.
 */
package com.raltelin.multichat.ui;

import android.database.ContentObserver;
import android.os.Handler;
import android.view.View;

class PostHideProgressObserver extends ContentObserver {

    final PostActivity activity;

    public PostHideProgressObserver(PostActivity a, Handler handler) {
        super(handler);
        activity = a;
    }

    @Override
    public void onChange(boolean selfChange) {
        activity.getSupportLoaderManager().restartLoader(12, null, activity);
        activity.headerHolder.progressBar.setVisibility(View.GONE);
        super.onChange(selfChange);
    }
}
