/*
 * Reacts to a change in observed content by restarting the feed list's loader with id 1, passing
 * the feed list itself as the loader callbacks, so the list reloads its data.
 */
package com.raltelin.multichat.ui;

import android.database.ContentObserver;
import android.os.Handler;

import com.raltelin.multichat.util.CommonUtilFunctions;

class AccountsChangeObserver extends ContentObserver {
    final FeedList feedList;

    public AccountsChangeObserver(FeedList fList,
            Handler handler) {
        super(handler);
        feedList = fList;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.database.ContentObserver#onChange(boolean)
     */
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        try {
            // Any exception from the restart is caught and logged at debug level with its message,
            // so a failed restart leaves the list showing its previous data and nothing is thrown
            // back to the observer's caller.
            feedList.getLoaderManager().restartLoader(
                    1, null,
                    feedList);
        } catch (Exception ex) {
            CommonUtilFunctions
            .logDebug(
                    "AccountsObserver - FeedList",
                    "OnChange - "
                            + ex.getMessage());
        }
    }
}
