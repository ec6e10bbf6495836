/*
 * On message code 0, copies SessionManager.likers into a list without duplicates and caches it
 * under the activity's feedId. It then refills the like adapter, queues a redraw on the UI thread
 * and hides the progress bar. Any other code is ignored.
 */
package com.raltelin.multichat.ui;

import android.os.Handler;
import android.os.Message;

import com.raltelin.multichat.session.Participant;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class LikeListMessageHandler extends Handler
{
    final LikeListActivity activity;

    LikeListMessageHandler(LikeListActivity activity)
    {
        this.activity = activity;
    }

    public void handleMessage(Message msg)
    {
        if (msg.what == 0)
        {
            ArrayList temp = new ArrayList();

            Object object;
            for (object = ((List) com.raltelin.multichat.session.SessionManager.likers).iterator(); ((Iterator)object).hasNext();)
            {
            	Participant message = (Participant)((Iterator)object).next();
                // Duplicates are judged by Participant.equals, and the first occurrence is kept.
                if (!temp.contains(message))
                {
                    temp.add(message);
                }
            }

            com.raltelin.multichat.session.SessionManager.likeListsByFeedId.put(activity.feedId, temp);

            LikeListUpdater displayState = new LikeListUpdater(activity);
            displayState.replaceItems(activity.adapter, temp);

            activity.runOnUiThread(new LikeRefreshRunnable(this));
            // 8 is View.GONE.
            activity.likeProgressBar.setVisibility(8);
        }

    }
}
