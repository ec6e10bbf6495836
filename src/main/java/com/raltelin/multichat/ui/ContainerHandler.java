/*
 * Message dispatcher for the container, keyed on msg.what. Code 44 rebuilds the pager's page list,
 * and codes 55 to 58 refresh toolbar icons. The page rebuild resets the adapter only when the new
 * list differs from the current one; otherwise only the menu adapter is refreshed.
 */
package com.raltelin.multichat.ui;

import android.os.Handler;
import android.os.Message;

import com.raltelin.multichat.session.SessionManager;
import com.raltelin.multichat.util.ThemeUtils;

import java.util.List;

class ContainerHandler extends Handler {

    final SwipeFragmentsContainer container;

    ContainerHandler(SwipeFragmentsContainer swipeFragmentsContainer) {
        container = swipeFragmentsContainer;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Code 44 compares a freshly built page list with the adapter's list; List.equals compares
        // them element by element in order.
        if (msg.what == 44) {
            List feedPages = container.buildPageList();

            if (!SwipeFragmentsContainer.pagerAdapter.fragments.equals(feedPages)) {
                SwipeFragmentsContainer.pagerAdapter.fragments = feedPages;

                if (container.viewPager != null) {

                    container.viewPager.setAdapter(SwipeFragmentsContainer.pagerAdapter);
                    SwipeFragmentsContainer.pagerAdapter.notifyDataSetChanged();
                    // After a reset the pager jumps to index 1.
                    container.viewPager.setCurrentItem(1);
                }

                // The tag is the class name of the item now shown. It is empty when the list has
                // no pages or there is no pager.
                String previousTag = feedPages.size() > 0 && container.viewPager != null ? SwipeFragmentsContainer.pagerAdapter.getItem(container.viewPager.getCurrentItem()).getClass().getName() : "";

                container.updateToolbarForPage(previousTag);
                container.setupMenuAdapter();
            } else {
                // If the list is unchanged, only the menu adapter is refreshed and the toolbar is
                // left as it is.
                container.setupMenuAdapter();
            }
        } else if (msg.what == 55) {
            SwipeFragmentsContainer.socialButton.setImageResource(ThemeUtils.getSocialIcon(SessionManager.sessionStatus > 0));
        } else if (msg.what == 56) {
            container.chatButton.setImageResource(ThemeUtils.getChatIcon(true));
        } else if (msg.what == 57) {
            // Codes 57 and 58 map to refreshIconState(57) and refreshIconState(56) respectively.
            container.refreshIconState(57);
        } else if (msg.what == 58) {
            container.refreshIconState(56);
        }
    }
}
