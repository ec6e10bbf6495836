/*
 * Acts on load results for the friends screen by message code. Code 0 copies
 * SessionManager.pendingItems into a list without duplicates, stores it under the activity's
 * listKey, refills the adapter and ends the loading state. Code 1 ends paging and shows a no-more
 * dialog, code 2 shows an access message for the current service, code 3 opens the details page
 * and code 4 only redraws the list. Codes 0 and 1 skip their list or dialog work unless the shared
 * current context is a FriendsFollowersFollowedActivity.
 */
package com.raltelin.multichat.ui;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.raltelin.multichat.R;
import com.raltelin.multichat.session.Member;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class FriendsMessageHandler extends Handler
{
    final FriendsFollowersFollowedActivity activity;

    FriendsMessageHandler(FriendsFollowersFollowedActivity activity)
    {
        this.activity = activity;
    }

    public void handleMessage(Message msg)
    {
        if (msg.what == 0)
        {
            // If the current context is some other screen, the pending items are neither copied
            // nor stored.
            if (com.raltelin.multichat.util.CommonUtilFunctions.getContext() instanceof FriendsFollowersFollowedActivity)
            {
                activity.titleText.setText(com.raltelin.multichat.util.CommonUtilFunctions.getFriendListLabel(activity.listType));

                ArrayList temp = new ArrayList();

                Object object;
                for (object = ((List) com.raltelin.multichat.session.SessionManager.pendingItems).iterator(); ((Iterator)object).hasNext();)
                {
                    Member member = (Member)((Iterator)object).next();
                    // contains relies on Member.equals, so the first of any equal members is kept;
                    // each check scans the whole list, so the copy is quadratic in the list size.
                    if (!temp.contains(member))
                    {
                        temp.add(member);
                    }
                }

                // Kept as session state per listKey; FriendsCloseListener removes this entry when
                // the screen closes.
                com.raltelin.multichat.session.SessionManager.friendListsByKey.put(activity.listKey, temp);

                FriendsListUpdater displayState = new FriendsListUpdater(activity);
                displayState.replaceItems(activity.adapter, temp);


                activity.runOnUiThread(new FriendsRefreshAfterLoad(this));
            }

            // Always true inside this branch, so the loading indicators are ended even when the
            // context check above failed.
            if (msg.what == 0)
            {
                activity.contactName = (java.lang.String)com.raltelin.multichat.session.SessionManager.contactNames.get(activity.userId);
                activity.listView.finishLoading();
                // 8 is View.GONE.
                activity.loadingView.setVisibility(8);
            }

        }
        else
        if (msg.what == 4)
        {

            activity.runOnUiThread(new FriendsRefreshOnUpdate(this));

        }
        else
        if (msg.what == 1)
        {

            activity.listView.finishLoading();

            // Code 1 means no more pages, so the load-more button is removed with GONE.
            activity.listView.loadMoreButton.setVisibility(8);

            if (com.raltelin.multichat.util.CommonUtilFunctions.getContext() instanceof FriendsFollowersFollowedActivity)
            {
                AlertDialog.Builder internalError = com.raltelin.multichat.util.CommonUtilFunctions.buildNoMoreDialog(activity.listType);

                AlertDialog dialog = internalError.create();

                dialog.show();
            }

        }
        else
        if (msg.what == 2)
        {

            activity.listView.finishLoading();

            activity.loadingView.setVisibility(8);

            android.app.AlertDialog.Builder internalError = new android.app.AlertDialog.Builder(com.raltelin.multichat.util.CommonUtilFunctions.getContext());

            // Services 6 and 5 each get their own message, icon and title; any other service id
            // shows a dialog with only the accept button.
            if (activity.serviceId == (byte)6)
            {
                internalError.setMessage(com.raltelin.multichat.util.CommonUtilFunctions.getContext().getString(R.string.cant_see_friends));
                internalError.setIcon(com.raltelin.multichat.util.CommonUtilFunctions.getServiceIcon((byte)6));
                internalError.setTitle(com.raltelin.multichat.util.CommonUtilFunctions.getServiceDisplayName((byte)6));
            }
            else
            if (activity.serviceId == (byte)5)
            {
                internalError.setMessage(com.raltelin.multichat.util.CommonUtilFunctions.getContext().getString(R.string.cant_see_followers_following));
                internalError.setIcon(com.raltelin.multichat.util.CommonUtilFunctions.getServiceIcon((byte)5));
                internalError.setTitle(com.raltelin.multichat.util.CommonUtilFunctions.getServiceDisplayName((byte)5));
            }

            internalError.setPositiveButton(R.string.accept, new DismissOnClickListener(this)).create().show();

        }
        else
        if (msg.what == 3)
        {

            // Code 3 is handed to the activity; any other code is ignored.
            activity.openDetailsPage();
        }

    }
}
