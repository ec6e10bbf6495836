/*
 * Background work for a pull-to-refresh, started by PullToRefreshListener on each pull. When the
 * task is not cancelled and the feed list has an activity, it sends a leave request for each of
 * accounts 6 and 5 that exists, then waits on pullRefreshLock for up to 20 seconds. On completion
 * it calls onRefreshComplete on the list; on cancellation it only resets the header.
 */
package com.raltelin.multichat.ui;

import android.os.AsyncTask;

import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.util.AccountSyncManager;
import com.raltelin.multichat.util.CommonUtilFunctions;

class PullToRefreshDataTask extends
        AsyncTask<Void, Void, Void> {
    final FeedList feedList;

    PullToRefreshDataTask(FeedList aList) {
        feedList = aList;
    }

    protected Void pullRefreshInBackground(
            Void... params) {
        try {
            // A null activity means the fragment is not attached to an activity; in that case the
            // requests and the wait are skipped.
            if (!isCancelled()
                    && feedList.getActivity() != null) {
                if (AccountSyncManager.INSTANCE
                        .getAccount((byte) 6) != null) {
                    MPService.getInstance()
                            .getSession()
                            .sendLeaveRequest((byte) 6);
                }
                if (AccountSyncManager.INSTANCE
                        .getAccount((byte) 5) != null) {
                    MPService.getInstance()
                            .getSession()
                            .sendLeaveRequest((byte) 5);
                }
                synchronized (feedList.pullRefreshLock) {
                    try {
                        // 10 * 2000 ms caps the wait at 20 s. An interrupt ends the wait without
                        // being logged, unlike in the load-more task.
                        feedList.pullRefreshLock.wait(10
                                * 2000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        } catch (Exception e) {
            // The outer catch logs any failure from the session calls at debug level, so
            // doInBackground still returns normally.
            CommonUtilFunctions
            .logDebug(
                    "PullToRefreshDataTask - doInBackground - FeedList",
                    e.getMessage());
        }
        return null;
    }

    protected void finishPullRefresh(Void result) {
        ((PullAndLoadListView) feedList.listView)
                .onRefreshComplete();
        super.onPostExecute(result);
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        return pullRefreshInBackground(arg0);
    }

    @Override
    protected void onCancelled() {
        ((PullAndLoadListView) feedList.listView)
                .resetHeader();
    }

    @Override
    protected void onPostExecute(Void result) {
        finishPullRefresh(result);
    }
}
