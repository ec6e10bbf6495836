/*
 * Loads further pages of an album list as the user scrolls toward its end. Each scroll callback
 * first notes when the list has grown since the last request. Then, once the bottom of the visible
 * window is within threshold rows of the last item, it asks AlbumCacheManager for the next page of
 * AlbumActivity.instance's album, but only while the list holds fewer than
 * albumActivity.albumCount items.
 */
package com.raltelin.multichat.ui;

import android.widget.AbsListView;

import com.raltelin.multichat.util.AlbumCacheManager;

public class AlbumScrollListener implements AbsListView.OnScrollListener {

    final AlbumActivity albumActivity;
    private int threshold;
    private int pageCount;
    private int lastItemCount;
    private boolean isLoading;

    public AlbumScrollListener(AlbumActivity activity) {
        super();
        this.albumActivity = activity;
        this.threshold = 5;
        this.pageCount = 0;
        this.lastItemCount = 0;
        // Starting in the loading state means the first scroll that shows any items only records
        // the count and does not request a page.
        this.isLoading = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (isLoading && totalItemCount > lastItemCount) {
            isLoading = false;
            lastItemCount = totalItemCount;
            pageCount++;
        }
        // Example with threshold 5: 20 items, 8 visible and first visible 7 gives 20 - 8 = 12 <= 7
        // + 5 = 12, so a request fires and loading is set again.
        if (!isLoading &&
                totalItemCount - visibleItemCount <= firstVisibleItem + threshold) {
            if (totalItemCount < albumActivity.albumCount) {
                AlbumCacheManager.getInstance().loadNextPage(AlbumActivity.instance.albumId);
            }
            isLoading = true;
        }
    }

    // Need to implement abstract method
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
