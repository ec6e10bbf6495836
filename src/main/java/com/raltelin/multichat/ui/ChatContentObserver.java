/*
 * Whenever it is notified, restarts loader 8 through the stored activity's loader manager, using
 * ChatWindowActivity.activeInstance as the callbacks. The constructor's handler decides which
 * thread onChange runs on, and any exception is swallowed.
 */
package com.raltelin.multichat.ui;

import android.database.ContentObserver;
import android.os.Handler;

class ChatContentObserver extends ContentObserver {
    final ChatWindowActivity activity;

    public ChatContentObserver(ChatWindowActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        try {
            this.activity.getSupportLoaderManager().restartLoader(8, null, ChatWindowActivity.activeInstance);
        } catch (Exception e) {
        }
    }
}
