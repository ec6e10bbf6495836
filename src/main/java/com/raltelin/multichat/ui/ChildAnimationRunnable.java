/*
 * Runs a 300 ms vertical slide on one contact row and then stores that row's cursor position in
 * the adapter's lastAnimatedPosition, so each row's direction depends on the row animated before
 * it.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class ChildAnimationRunnable implements Runnable
{

    ChildAnimationRunnable(UnifiedContactListAdapter unifiedcontactlistadapter, int i, View view)
    {
        adapter = unifiedcontactlistadapter;
        position = i;
        this.view = view;
    }

    public void run()
    {
        // Slide the row in from below when moving down the list, from above otherwise
        Object obj;
        // Type 1 is Animation.RELATIVE_TO_SELF, so the row starts 0.6 of its own height away.
        // Positions equal to or past the last one count as scrolling down.
        if (position >= adapter.lastAnimatedPosition)
            obj = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 0.6F, 1, 0.0F);
        else
            obj = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, -0.6F, 1, 0.0F);
        ((Animation) (obj)).setDuration(300L);
        view.startAnimation(((Animation) (obj)));
        // Updated after the animation starts, so the next comparison uses this row.
        adapter.lastAnimatedPosition = position;
    }

    final UnifiedContactListAdapter adapter;
    private final int position;
    private final View view;
}
