/*
 * Runs when the delete-image alert is confirmed. It greys and disables publishing, clears the
 * image source and attachment flag, restores the counter and re-lays out the post views. Unlike
 * ConfirmClearImageListener, it leaves postImage's drawable in place.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;

import com.raltelin.multichat.R;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {

    final DeleteImageClickListener deleteImageClickListener;

    ConfirmDeleteListener(DeleteImageClickListener deleteImageClickListener) {
        this.deleteImageClickListener = deleteImageClickListener;
    }

    public void onClick(DialogInterface dialog, int which) {

        deleteImageClickListener.container.publishButton.setTextColor(deleteImageClickListener.container.getResources().getColor(R.color.date_grey));
        deleteImageClickListener.container.publishButton.setEnabled(false);
        deleteImageClickListener.container.postContent.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        deleteImageClickListener.container.imageSource = null;
        deleteImageClickListener.container.hasAttachment = false;

        // With the attachment gone, limited mode falls back to the fixed 140 limit; for example,
        // 30 characters show 30/140.
        if (deleteImageClickListener.container.limitWordCount) {
            deleteImageClickListener.container.wordCountView.setText(String.valueOf(deleteImageClickListener.container.postContent.length()) + "/140");
        } else {
            // Unlimited mode caps input at 5000 characters and shows only the current length.
            deleteImageClickListener.container.setMaxLength(5000);
            deleteImageClickListener.container.wordCountView.setText(String.valueOf(deleteImageClickListener.container.postContent.length()));
        }

        deleteImageClickListener.container.layoutPostViews(false, 50);
    }
}
