/*
 * Empties a like adapter and re-adds the given participants in iteration order, so the adapter
 * ends up holding exactly that list; the caller handles the redraw.
 */
package com.raltelin.multichat.ui;

import com.raltelin.multichat.session.Participant;

import java.util.ArrayList;
import java.util.Iterator;

class LikeListUpdater
{
    final LikeListActivity activity;

    LikeListUpdater(LikeListActivity activity)
    {
        this.activity = activity;
    }

    public void replaceItems(LikeAdapter adapter, ArrayList items)
    {
        adapter.clear();
        Iterator iterator = items.iterator();
        while (iterator.hasNext())
        {
        	Participant conversation = (Participant)iterator.next();
            adapter.add(conversation);
        }
    }
}
