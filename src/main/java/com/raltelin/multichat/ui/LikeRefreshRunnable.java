/*
 * Runnable queued by LikeListMessageHandler to redraw the like list on the UI thread.
 */
package com.raltelin.multichat.ui;

class LikeRefreshRunnable implements Runnable
{
    final LikeListMessageHandler handler;

    LikeRefreshRunnable(LikeListMessageHandler handler)
    {
        this.handler = handler;
    }

    public void run()
    {
        handler.activity.adapter.notifyDataSetChanged();
    }
}
