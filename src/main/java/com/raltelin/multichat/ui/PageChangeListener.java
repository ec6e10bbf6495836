/*
 * Reacts to pager page changes. It refreshes the menu adapter, shows the slide button, and closes
 * the menu unless a configuration change is flagged. It then updates the toolbar from the selected
 * item's class name and refreshes icon state when the conversations list is shown.
 */
package com.raltelin.multichat.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

class PageChangeListener implements ViewPager.OnPageChangeListener {

    final SwipeFragmentsContainer container;

    /**
     * Set from the pager's current item at construction; onPageSelected does not update it.
     */
    int position;

    PageChangeListener(SwipeFragmentsContainer swipeFragmentsContainer) {
        this.container = swipeFragmentsContainer;
        this.position = this.container.viewPager.getCurrentItem();
    }

    @Override
    public void onPageSelected(int page) {
        this.container.setupMenuAdapter();

        this.container.slideButton.setVisibility(View.VISIBLE);

        if (!SwipeFragmentsContainer.configChanged) {
            // menuOpen is set true just before the click, so the slide button's handler sees an
            // open menu.
            SwipeFragmentsContainer.menuOpen = true;
            this.container.slideButton.performClick();
        }

        // Any Throwable from this block is caught and ignored, so page selection finishes even if
        // the toolbar update fails.
        try {
            String previousTag = SwipeFragmentsContainer.pagerAdapter.getItem(page).getClass().getName();

            this.container.updateToolbarForPage(previousTag);

            this.container.viewPager.requestFocus();
            this.container.viewPager.setCurrentItem(page);

            if (previousTag.equalsIgnoreCase(ConversationsList.class.getName())) {
                // 56 is the same code that ContainerHandler passes for message 58.
                this.container.refreshIconState(56);
            }
        } catch (Throwable throwable) {
        }
    }

    @Override
    public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
