/*
 * Resets the profile's compose area when its dialog is confirmed. It disables and greys the
 * publish button, drops the pending post and attachment flag, hides the image previews and
 * restores a bottom input margin of 50.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.raltelin.multichat.R;

class ProfileResetCommentListener implements DialogInterface.OnClickListener {

    final ProfileActivity activity;

    ProfileResetCommentListener(ProfileActivity a) {
        activity = a;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.publishButton.setTextColor(activity.getResources().getColor(R.color.date_grey));
        activity.publishButton.setEnabled(false);
        activity.postInput.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        activity.pendingPost = null;
        activity.imageAttached = false;

        // Service id 5 gets a 140-character limit shown as count/140, e.g. 12/140; others get 5000
        // with a bare count.
        if (activity.serviceId == 5) {
            activity.setCharLimit(140);
            activity.wordCountText.setText(activity.postInput.length() + "/140");
        } else {
            activity.setCharLimit(5000);
            activity.wordCountText.setText(activity.postInput.length() + "");
        }

        activity.postImageView.setVisibility(View.GONE);
        activity.cancelImageView.setVisibility(View.GONE);
        activity.setInputBottomMargin(50);
    }
}
