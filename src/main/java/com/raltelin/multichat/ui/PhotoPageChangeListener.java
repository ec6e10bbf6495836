/*
 * Handles page selection in the photo pager. It prefetches around the new page, records it as the
 * current position, and clears and hides the comment box.
 */
package com.raltelin.multichat.ui;

import android.view.View;

import com.raltelin.multichat.util.AlbumCacheManager;

class PhotoPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
  final PhotoPager pager;

  PhotoPageChangeListener(PhotoPager pager) {
    this.pager = pager;
  }


  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageScrollStateChanged(int value) {
  }

  @Override
  public void onPageSelected(int pagePosition) {
    pager.pager.requestFocus();
    AlbumCacheManager.getInstance().prefetchAround(pagePosition);

    // Set before refreshCurrentPage, because fragments compare their position with this value.
    pager.pagePosition = pagePosition;

    // A true ready flag skips a single refresh and is then cleared, so each later selection
    // refreshes.
    if (!pager.ready) {
      pager.refreshCurrentPage();
    }

    pager.postInput.setText("");
    pager.postLayout.setVisibility(View.GONE);

    if (pager.ready) {
      pager.ready = false;
    }
  }
}
