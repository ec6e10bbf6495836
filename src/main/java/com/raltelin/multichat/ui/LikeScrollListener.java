/*
 * Saves the like list's first visible row in SessionManager.contactsById under the activity's
 * feedId on each scroll; LikeCloseListener removes that entry when the screen closes.
 */
package com.raltelin.multichat.ui;

import android.widget.AbsListView;

class LikeScrollListener implements AbsListView.OnScrollListener
{
    final LikeListActivity activity;

    LikeScrollListener(LikeListActivity activity)
    {
        this.activity = activity;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        com.raltelin.multichat.session.SessionManager.contactsById.put(activity.feedId, firstVisibleItem);
    }

    public void onScrollStateChanged(AbsListView absListView, int scrollState)
    {
    }
}
