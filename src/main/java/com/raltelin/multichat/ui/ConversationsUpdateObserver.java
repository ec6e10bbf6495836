/*
 * Restarts loader 10 of ConversationsList, with the list as callbacks, whenever the observed
 * content changes; exceptions thrown by the restart are discarded.
 */
package com.raltelin.multichat.ui;

import android.database.ContentObserver;
import android.os.Handler;

class ConversationsUpdateObserver extends ContentObserver {
    final ConversationsList list;

    public ConversationsUpdateObserver(ConversationsList list, Handler handler) {
        super(handler);
        this.list = list;
    }

    @Override
    public void onChange(boolean selfChange) {
        try {
            list.getLoaderManager().restartLoader(10, null, list);
        } catch (Exception e) {
        }
    }

}
