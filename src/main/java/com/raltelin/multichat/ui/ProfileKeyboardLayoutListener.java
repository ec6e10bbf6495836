/*
 * Resizes the profile's post box on layout changes while composing. In landscape it sets
 * postLayout to a third of the longer screen side and plays the show animation. In portrait, once
 * the visible frame has shrunk by more than a third of the root height, it fits the box between
 * header r1 and the keyboard and plays the resize animation. Either branch clears wasComposing;
 * otherwise it checks again on the next layout.
 */
package com.raltelin.multichat.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.raltelin.multichat.R;

class ProfileKeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ProfileActivity activity;
    private final View contentView;

    ProfileKeyboardLayoutListener(ProfileActivity a, View cv) {
        contentView = cv;
        activity = a;
    }

    public void onGlobalLayout() {
        if (activity.wasComposing) {
            // r will be populated with the coordinates of your view that area
            // still visible.
            Rect r = new Rect();
            contentView.getWindowVisibleDisplayFrame(r);

            // Height hidden below the visible frame: a root of 1920 with a visible frame from 0 to
            // 1100 gives 820, above 1920 / 3 = 640, so the portrait branch runs.
            int heightDiff = contentView.getRootView().getHeight() - (r.bottom - r.top);
            int totalHeight = contentView.getRootView().getHeight();
            int totalWidth = contentView.getRootView().getWidth();
            activity.postLayout = (RelativeLayout) activity.findViewById(R.id.postLayoutProfile);
            ViewGroup.LayoutParams params = activity.postLayout.getLayoutParams();
            if (ProfileActivity.landscape) {
                if (totalHeight > totalWidth) {
                    params.height = totalHeight / 3;
                } else {
                    params.height = totalWidth / 3;
                }
                activity.postLayout.setLayoutParams(params);
                Runnable r1 = new ProfileShowAnimationRunnable(this);
                r1.run();

                activity.wasComposing = false;
            } else if (heightDiff > totalHeight / 3) { // if more than third of the
                // screen, it's likely a keyboard is
                // showing.
                if (activity.layoutHeight == 0) {
                    // Only the first measured keyboard height is kept; later layouts reuse it.
                    activity.layoutHeight = heightDiff;
                }
                RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.r1);
                // Example: root 1920, r1 measured at 200 and stored height 820 give a box height
                // of 900.
                params.height = totalHeight - layout.getMeasuredHeight() - activity.layoutHeight;
                activity.postLayout.setLayoutParams(params);
                Runnable r1 = new ProfileResizeAnimationRunnable(this);
                r1.run();

                activity.wasComposing = false;
            }
        }
    }
}
