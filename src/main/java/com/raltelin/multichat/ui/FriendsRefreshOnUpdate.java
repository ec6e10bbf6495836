/*
 * UI-thread runnable for message code 4 that redraws the friends list without changing its data.
 */
package com.raltelin.multichat.ui;

class FriendsRefreshOnUpdate implements Runnable
{
    final FriendsMessageHandler handler;

    FriendsRefreshOnUpdate(FriendsMessageHandler handler)
    {
        this.handler = handler;
    }

    public void run()
    {
        handler.activity.adapter.notifyDataSetChanged();
    }
}
