/*
 * Close button handler for the like list: drops the session's cached likers and the saved scroll
 * position for this feed, then finishes the activity.
 */
package com.raltelin.multichat.ui;

import android.view.View;

class LikeCloseListener implements View.OnClickListener
{
    final LikeListActivity activity;

    LikeCloseListener(LikeListActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        com.raltelin.multichat.session.SessionManager.likeListsByFeedId.remove(activity.feedId);
        com.raltelin.multichat.session.SessionManager.contactsById.remove(activity.feedId);
        activity.finish();
    }
}
