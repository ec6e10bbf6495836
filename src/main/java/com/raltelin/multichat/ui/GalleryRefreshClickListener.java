/*
 * Load-more button handler for the gallery. It shows the progress view, hides the button and
 * remembers the current album count. It then asks the session for the next small page of albums,
 * starting from the activity's cursor, for the cached album owner.
 */
package com.raltelin.multichat.ui;

import android.view.View;

import com.raltelin.multichat.service.MPService;

class GalleryRefreshClickListener implements View.OnClickListener
{
    final GalleryActivity activity;

    GalleryRefreshClickListener(GalleryActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        activity.progressView.setVisibility(0);
        activity.loadMoreButton.setVisibility(4);

        activity.previousCount = activity.adapter.getCount();

        MPService.getInstance().getSession().sendChatUpdate(
                (byte)6, activity.pageCursor, com.raltelin.multichat.util.AlbumCacheManager.smallPageSize,
                null, com.raltelin.multichat.util.AlbumCacheManager.getInstance().albumInfo.userId);
    }
}
