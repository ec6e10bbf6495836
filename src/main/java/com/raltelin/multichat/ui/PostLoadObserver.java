/*
 * On a change to the observed content, restarts PostActivity's loader with id 6, using the
 * activity as callbacks, and sets the activity's at flag to true.
 */
package com.raltelin.multichat.ui;

import android.database.ContentObserver;
import android.os.Handler;

class PostLoadObserver extends ContentObserver {

    final PostActivity activity;

    public PostLoadObserver(PostActivity a, Handler handler) {
        super(handler);
        activity = a;
    }

    @Override
    public void onChange(boolean selfChange) {
        activity.getSupportLoaderManager().restartLoader(6, null, activity);
        activity.at = true;
        super.onChange(selfChange);
    }
}
