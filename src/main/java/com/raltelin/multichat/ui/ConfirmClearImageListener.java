/*
 * Runs when the clear-image alert is confirmed. It empties the preview image, greys and disables
 * the publish button, and drops the image source and attachment flag. It then restores the counter
 * for the no-attachment case and re-lays out the post views.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;

import com.raltelin.multichat.R;

class ConfirmClearImageListener implements DialogInterface.OnClickListener {

    final ClearImageClickListener clearImageListener;

    ConfirmClearImageListener(ClearImageClickListener clearImageClickListener) {
        this.clearImageListener = clearImageClickListener;
    }

    public void onClick(DialogInterface dialog, int which) {

        clearImageListener.container.postImage.setImageDrawable(null);
        clearImageListener.container.publishButton.setTextColor(clearImageListener.container.getResources().getColor(R.color.date_grey));
        clearImageListener.container.publishButton.setEnabled(false);
        // The post field's IME options are reset along with the publish button.
        clearImageListener.container.postContent.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        clearImageListener.container.imageSource = null;
        clearImageListener.container.hasAttachment = false;

        // Limited mode shows the 140 limit used when no attachment is present; for example, 12
        // characters show 12/140.
        if (clearImageListener.container.limitWordCount) {
            clearImageListener.container.wordCountView.setText(String.valueOf(clearImageListener.container.postContent.length()) + "/140");
        } else {
            // Unlimited mode caps input at 5000 characters and shows a bare count.
            clearImageListener.container.setMaxLength(5000);
            clearImageListener.container.wordCountView.setText(String.valueOf(clearImageListener.container.postContent.length()));
        }

        clearImageListener.container.layoutPostViews(false, 50);
    }
}
