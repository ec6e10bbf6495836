package com.raltelin.multichat.ui;

import android.view.View;

class FriendsCloseListener implements View.OnClickListener
{

    final FriendsFollowersFollowedActivity activity;

    FriendsCloseListener(FriendsFollowersFollowedActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v2)
    {
        // The session's entries for this list and its user's page are dropped before finishing,
        // and the static load flags shared by all instances are cleared.
        com.raltelin.multichat.session.SessionManager.friendListsByKey.remove(activity.listKey);
        com.raltelin.multichat.session.SessionManager.friendListPositions.remove(activity.listKey);
        com.raltelin.multichat.session.SessionManager.contactNames.remove(activity.userId);

        FriendsFollowersFollowedActivity.isLoaded = false;
        FriendsFollowersFollowedActivity.isLoading = false;

        activity.finish();
    }
}
