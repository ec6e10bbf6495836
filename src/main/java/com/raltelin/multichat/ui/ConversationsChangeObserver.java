/*
 * On any observed content change, restarts ConversationsList's loader with id 10, using the list
 * as callbacks; any exception from the restart is silently swallowed.
 */
package com.raltelin.multichat.ui;

import android.database.ContentObserver;
import android.os.Handler;

class ConversationsChangeObserver extends ContentObserver {
    final ConversationsList list;

    public ConversationsChangeObserver(ConversationsList list, Handler handler) {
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
