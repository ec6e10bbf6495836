/*
 * Background task behind the load-more button: it sends a close request for each of accounts 6 and
 * 5 that exists, then blocks on the feed list's loadMoreLock, and finally resets the list header.
 * If other code notifies loadMoreLock, the wait ends early; otherwise it lasts until the timeout.
 * The header is reset on both completion and cancellation, so the list leaves its loading state
 * either way.
 */
package com.raltelin.multichat.ui;

import android.os.AsyncTask;

import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.util.AccountSyncManager;
import com.raltelin.multichat.util.CommonUtilFunctions;

class LoadMoreDataTask extends
        AsyncTask<Void, Void, Void> {
    final FeedList feedList;

    LoadMoreDataTask(FeedList aList) {
        feedList = aList;
    }

    protected Void loadMoreInBackground(
            Void... params) {
        // If the task is already cancelled, it skips both the requests and the wait and returns
        // null at once.
        if (!isCancelled()) {
            if (AccountSyncManager.INSTANCE.getAccount((byte) 6) != null) {
                MPService.getInstance().getSession()
                        .sendCloseRequest((byte) 6);
            }
            if (AccountSyncManager.INSTANCE
                    .getAccount((byte) 5) != null) {
                MPService.getInstance().getSession()
                        .sendCloseRequest((byte) 5);
            }
            synchronized (feedList.loadMoreLock) {
                try {
                    // 10 * 2000 ms caps the wait at 20000 ms (20 s). On timeout the task finishes
                    // as if it had been signalled; an interrupt is logged and also ends the wait.
                    feedList.loadMoreLock.wait(10
                            * 2000);
                } catch (InterruptedException e) {
                    CommonUtilFunctions
                    .logDebug(
                            "LoadMoreDataTask - doInBackground - FeedList",
                            e.getMessage());
                }
            }
        }
        return null;
    }

    protected void finishLoadMore(Void result) {
        ((PullAndLoadListView) feedList.listView)
                .resetHeader();
        super.onPostExecute(result);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadMoreInBackground(params);
    }

    /**
     * When cancelled, only the header is reset, matching what completion does through
     * finishLoadMore.
     */
    @Override
    protected void onCancelled() {
        ((PullAndLoadListView) feedList.listView)
                .resetHeader();
    }

    @Override
    protected void onPostExecute(Void result) {
        finishLoadMore(result);
    }
}
