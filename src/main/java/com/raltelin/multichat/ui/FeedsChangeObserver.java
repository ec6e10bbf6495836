/*
 * On a feed content change, it turns off adapter animations, hides the list, restarts the feed
 * list's loader 1 with the feed list as callbacks, and shows the list again. A failed restart is
 * logged and does not stop the list from becoming visible. The animation flag stays false until
 * the touch listener next reloads it from preferences.
 */
package com.raltelin.multichat.ui;

import android.database.ContentObserver;
import android.os.Handler;
import android.view.View;

import com.raltelin.multichat.util.CommonUtilFunctions;

class FeedsChangeObserver extends ContentObserver {
    final FeedList feedList;

    public
    FeedsChangeObserver(
            FeedList fList,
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
        // Disable item animations while the feed list reloads
        FeedCursorAdapter.animationsEnabled =
                false;
        // restartLoader only schedules the reload, so the list is hidden and shown again within
        // this one call rather than for the whole load.
        feedList.listView.setVisibility(View.GONE);
        try {
            feedList.getLoaderManager().restartLoader(
                    1, null,
                    feedList);
        } catch (Exception ex) {
            CommonUtilFunctions
            .logDebug(
                    "FeedsObserver - FeedList",
                    "OnChange - "
                            + ex.getMessage());
        }
        feedList.listView.setVisibility(View.VISIBLE);
    }
}
