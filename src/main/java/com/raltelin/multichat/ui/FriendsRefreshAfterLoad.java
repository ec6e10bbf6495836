/*
 * Runnable posted to the UI thread after a load, telling the friends adapter to redraw its rows.
 */
package com.raltelin.multichat.ui;

class FriendsRefreshAfterLoad implements Runnable
{
    final FriendsMessageHandler handler;

    FriendsRefreshAfterLoad(FriendsMessageHandler handler)
    {
        this.handler = handler;
    }

    public void run()
    {
        handler.activity.adapter.notifyDataSetChanged();
    }
}
