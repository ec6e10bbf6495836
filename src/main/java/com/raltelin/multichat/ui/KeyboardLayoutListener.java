/*
 * Global layout listener that sizes the post layout to the space left once the keyboard shows. It
 * acts only while previousPostMode is true and clears that flag after resizing, so each entry into
 * post mode resizes once. In landscape-lock mode the height comes from the shorter screen side;
 * otherwise a visible-frame drop of more than a third of the screen is treated as the keyboard.
 */
package com.raltelin.multichat.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.raltelin.multichat.R;

class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final SwipeFragmentsContainer container;

    private final View view;

    KeyboardLayoutListener(SwipeFragmentsContainer swipeFragmentsContainer, View view) {
        this.container = swipeFragmentsContainer;
        this.view = view;
    }

    public void onGlobalLayout() {
        if (this.container.previousPostMode) {
            final Rect r = new Rect();

            view.getWindowVisibleDisplayFrame(r);

            final int screenHeight = view.getRootView().getHeight();
            final int screenWidth = view.getRootView().getWidth();

            // The layout is looked up again on each pass, so the container field points at the
            // current view.
            this.container.postLayout = (RelativeLayout) this.container.findViewById(R.id.postLayout);

            final ViewGroup.LayoutParams params = this.container.postLayout.getLayoutParams();

            if (SwipeFragmentsContainer.samsungLandscapeLock) {
                // Uses the shorter root side; for example, a 1280x720 root gives 720 minus the
                // layout's top and the status bar height.
                params.height = (screenHeight > screenWidth ? screenWidth : screenHeight) - this.container.postLayout.getTop() - this.container.getStatusBarHeight();

                this.container.postLayout.setLayoutParams(params);

                new ExpandLayoutRunnable(this).run();

                this.container.previousPostMode = false;
            } else {
                // Root height minus visible frame height. For example, a 1920 root with 1100
                // visible gives 820, which is above 640 and so counts as the keyboard.
                int keypadHeight = screenHeight - (r.bottom - r.top);

                // IF SIZE DECREASE GREATER THAN 1/3:PROBABLY KEYBOARD IS OPEN
                if (keypadHeight > screenHeight / 3) {
                    if (this.container.pendingIndex == 0) {
                        // The first measured keyboard height is cached in pendingIndex and reused
                        // on later passes.
                        this.container.pendingIndex = keypadHeight;
                    }

                    int headerHeight = ((RelativeLayout) this.container.findViewById(R.id.swipe_header)).getMeasuredHeight();

                    // Fills the space between the header and the keyboard.
                    params.height = screenHeight - headerHeight - this.container.pendingIndex;

                    this.container.postLayout.setLayoutParams(params);

                    ExpandLayoutOnKeyboardRunnable showIt = new ExpandLayoutOnKeyboardRunnable(this);

                    // Expansion runs only while pagerEnabled is true, and CharCounterTextWatcher
                    // sets it false on typing.
                    if (this.container.pagerEnabled) {
                        showIt.run();
                        this.container.pagerEnabled = true;
                    }

                    // When the drop is a third or less, this is skipped and the flag stays set, so
                    // the next layout pass checks again.
                    this.container.previousPostMode = false;
                }
            }
        }
    }
}
