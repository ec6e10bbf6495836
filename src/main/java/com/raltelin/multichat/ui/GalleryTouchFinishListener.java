/*
 * Closes the gallery screen on any touch of the view it is set on, and reports the event as
 * consumed.
 */
package com.raltelin.multichat.ui;

import android.view.MotionEvent;
import android.view.View;

class GalleryTouchFinishListener implements View.OnTouchListener
{
    final GalleryActivity activity;

    GalleryTouchFinishListener(GalleryActivity activity)
    {
        this.activity = activity;
    }

    public boolean onTouch(View v, MotionEvent event)
    {
        activity.finish();
        return true;
    }
}
