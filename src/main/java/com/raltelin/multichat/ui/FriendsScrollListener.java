/*
 * Records the friends list's first visible row in SessionManager.friendListPositions under the
 * activity's listKey on every scroll callback; FriendsCloseListener clears that entry.
 */
package com.raltelin.multichat.ui;

import android.widget.AbsListView;

class FriendsScrollListener implements AbsListView.OnScrollListener
{
    final FriendsFollowersFollowedActivity activity;

    FriendsScrollListener(FriendsFollowersFollowedActivity activity)
    {
        this.activity = activity;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        com.raltelin.multichat.session.SessionManager.friendListPositions.put(activity.listKey, firstVisibleItem);
    }

    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }
}
