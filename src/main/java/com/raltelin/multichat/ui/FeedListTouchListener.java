/*
 * On every touch of the list, it reloads the enable_animations preference (default false) into the
 * static flag the feed adapter reads, then returns false so the touch still reaches the list.
 */
package com.raltelin.multichat.ui;

import android.view.MotionEvent;
import android.view.View;

import com.raltelin.multichat.log.Prefs;

class FeedListTouchListener implements View.OnTouchListener {
    final FeedList feedList;

    FeedListTouchListener(FeedList fList) {
        feedList = fList;
    }

    @Override
    public boolean onTouch(
            View v,
            MotionEvent event) {
        FeedCursorAdapter.animationsEnabled =
            Prefs.getPrefBool(
                    "enable_animations", false);
        return false;
    }
}
