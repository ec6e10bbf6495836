/*
 * Starts a load-more cycle on any message: it fades the list's load-more button, launches a
 * LoadMoreDataTask, and swaps the button for the progress indicator. feedList.listView must be a
 * PullAndLoadListView, because every step casts it. The message contents are ignored.
 */
package com.raltelin.multichat.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.raltelin.multichat.util.CommonUtilFunctions;

class FeedListLoadHandler extends Handler {
    final FeedList feedList;

    FeedListLoadHandler(FeedList fList) {
        feedList = fList;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void
    handleMessage(Message msg) {
        CommonUtilFunctions.fadeOut(
                ((PullAndLoadListView) feedList.listView).loadMoreButton,
                1f, 0.4f);
        new LoadMoreDataTask(feedList).execute();

        ((PullAndLoadListView) feedList.listView).loadMoreButton
                .setVisibility(View.GONE);
        ((PullAndLoadListView) feedList.listView).loadMoreProgress
                .setVisibility(View.VISIBLE);
        super.handleMessage(msg);
    }
}
