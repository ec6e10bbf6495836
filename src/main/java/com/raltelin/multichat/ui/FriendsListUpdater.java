/*
 * Replaces the adapter's contents with the given members in list order, by clearing the adapter
 * and then adding each member; a null list throws on iterator().
 */
package com.raltelin.multichat.ui;

import com.raltelin.multichat.session.Member;

import java.util.ArrayList;
import java.util.Iterator;

class FriendsListUpdater
{
    final FriendsFollowersFollowedActivity activity;

    FriendsListUpdater(FriendsFollowersFollowedActivity activity)
    {
        this.activity = activity;
    }

    public void replaceItems(FriendsAdapter adapter, ArrayList items)
    {
        adapter.clear();
        Iterator iterator = items.iterator();
        while (iterator.hasNext())
        {
            Member message = (Member)iterator.next();
            adapter.add(message);
        }
    }
}
