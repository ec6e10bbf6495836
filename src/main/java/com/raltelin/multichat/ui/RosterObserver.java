/*
 * Restarts ConversationsList's loader 10 whenever the observed content changes. Unlike the sibling
 * observers, it logs a failed restart's message through CommonUtilFunctions.logDebug instead of
 * discarding it.
 */
package com.raltelin.multichat.ui;

import android.database.ContentObserver;
import android.os.Handler;

import com.raltelin.multichat.util.CommonUtilFunctions;

class RosterObserver extends ContentObserver {
    final ConversationsList list;

    public RosterObserver(ConversationsList list, Handler handler) {
        super(handler);
        this.list = list;
    }

    @Override
    public void onChange(boolean selfChange) {
        try {
            list.getLoaderManager().restartLoader(10, null, list);
        } catch (Exception e) {
            CommonUtilFunctions.logDebug("RosterObserver", "ConversationsList -- " + e.getMessage());
        }
    }    
}
