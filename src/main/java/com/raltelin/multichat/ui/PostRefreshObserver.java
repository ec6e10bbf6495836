/*
 * Refreshes PostActivity's header when the observed content changes. It reloads the 80x80 profile
 * picture at size "S" and calls loadFeedImage. It then restarts loader 7 and, if the header pager
 * has an adapter, notifies it so the pages are rebuilt.
 */
package com.raltelin.multichat.ui;

import android.database.ContentObserver;
import android.os.Handler;

import com.raltelin.multichat.util.ImageKind;
import com.raltelin.multichat.util.ImageLoader;

class PostRefreshObserver extends ContentObserver {

    final PostActivity activity;

    public PostRefreshObserver(PostActivity a, Handler handler) {
        super(handler);
        activity = a;
    }

    @Override
    public void onChange(boolean selfChange) {
        ImageLoader.getInstance().display(activity.pictureUserId, activity.headerHolder.mainImage,
                80, 80, "S", true,
                ImageKind.PROFILE, activity.serviceType.byteValue());
        activity.loadFeedImage();
        activity.getSupportLoaderManager().restartLoader(7, null, activity);
        // The adapter may not be set yet, so it is notified only when present.
        if (activity.headerHolder.pagerContainer.getViewPager().getAdapter() != null) {
            activity.headerHolder.pagerContainer.getViewPager().getAdapter().notifyDataSetChanged();
        }
        super.onChange(selfChange);
    }
}
