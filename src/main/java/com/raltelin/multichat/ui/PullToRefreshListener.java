/*
 * Starts a new PullToRefreshDataTask for the feed list each time the list reports a
 * pull-to-refresh.
 */
package com.raltelin.multichat.ui;

class PullToRefreshListener implements OnRefreshListener {
    final FeedList feedList;

    PullToRefreshListener(FeedList fList) {
        feedList = fList;
    }

    @Override
    public void
    onRefresh() {
        new PullToRefreshDataTask(feedList).execute();
    }
}
