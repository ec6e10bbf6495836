/*
 * Refresh callback that hides the load-more progress indicator and shows the load-more button only
 * when the feed adapter holds at least one item; with an empty adapter the button stays hidden.
 */
package com.raltelin.multichat.ui;

import android.view.View;

class ListVisibilityListener implements Callback {
    final FeedList feedList;

    ListVisibilityListener(FeedList fList) {
        feedList = fList;
    }

    @Override
    public void
    onRefresh() {
        ((PullAndLoadListView) feedList.listView).loadMoreProgress
                .setVisibility(View.GONE);

        if (feedList.adapter.getCount() > 0) {
            ((PullAndLoadListView) feedList.listView).loadMoreButton
                    .setVisibility(View.VISIBLE);
        } else {
            ((PullAndLoadListView) feedList.listView).loadMoreButton
                    .setVisibility(View.GONE);
        }
    }
}
