/*
 * Gallery click handler that takes clicks without acting on them.
 */
package com.raltelin.multichat.ui;

import android.view.View;

class NoopGalleryClickListener implements View.OnClickListener
{
    final GalleryActivity activity;

    NoopGalleryClickListener(GalleryActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
    }
}
