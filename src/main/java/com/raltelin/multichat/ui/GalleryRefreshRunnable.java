/*
 * UI-thread runnable that redraws the gallery after its shared album list has changed.
 */
package com.raltelin.multichat.ui;

class GalleryRefreshRunnable implements Runnable
{
    final GalleryActivity activity;

    GalleryRefreshRunnable(GalleryActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.adapter.notifyDataSetChanged();
    }
}
