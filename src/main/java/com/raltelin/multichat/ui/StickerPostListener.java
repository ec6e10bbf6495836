/*
 * Confirms a sticker choice from the selector dialog. When a preview is shown and a sticker is
 * chosen, it converts the preview bitmap to PNG bytes and replaces the profile activity's pending
 * post. It then starts StickerEncodeTask to fill that post, shows the attachment views and closes
 * the dialog. For service 5 it also lowers the character limit by the URL length read from the
 * builds content provider. Without a chosen sticker it only shows a toast.
 */
package com.raltelin.multichat.ui;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.R;
import com.raltelin.multichat.database.BuildsContract;
import com.raltelin.multichat.util.CommonUtilFunctions;

import java.io.ByteArrayOutputStream;
import java.util.Objects;

class StickerPostListener implements View.OnClickListener {

    final StickerSelectorDialog dialog;

    StickerPostListener(StickerSelectorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.previewShown) {
            // Integer.MAX_VALUE is the dialog's "nothing chosen" value, set initially and again
            // when the back key leaves the preview.
            if (dialog.selectedSticker != Integer.MAX_VALUE) {
                dialog.previewShown = false;
                dialog.profileActivity.imageAttached = true;
                dialog.profileActivity.publishButton.setTextColor(com.raltelin.multichat.util.CommonUtilFunctions
                        .getContext().getResources().getColor(R.color.solid_black));
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Android's PNG encoder ignores the quality argument; the encode task compresses
                // the resulting bytes later only if they exceed 200 KB.
                dialog.previewBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                byte[] imageArray = stream.toByteArray();

                // A fresh post object is created before the task starts, because the task fills
                // its file fields from the background thread.
                dialog.profileActivity.pendingPost = new com.raltelin.multichat.session.OutgoingPost(
                        Objects.requireNonNull(new com.raltelin.multichat.session.Scope()));

                StickerEncodeTask task = new StickerEncodeTask(dialog.profileActivity);
                task.execute(new byte[][]{imageArray});

                dialog.profileActivity.publishButton.setTextColor(dialog.profileActivity
                        .getResources().getColor(R.color.solid_black));
                dialog.profileActivity.setInputBottomMargin(60);

                dialog.profileActivity.postImageView.setVisibility(View.VISIBLE);
                dialog.profileActivity.cancelImageView.setVisibility(View.VISIBLE);
                if (dialog.profileActivity.serviceId == 5) {
                    Cursor cursor = MultichatApplication.getInstance().getAppContext()
                            .getContentResolver()
                            .query(BuildsContract.contentUri,
                                    new String[]{"urllength"}, null, null, null);
                    // If the query returns no row, the previous urlLength and maxCharacters stay
                    // as they were. A urllength of 23 gives 140 - 23 = 117, so ten typed
                    // characters show "10/117".
                    if (cursor != null && cursor.moveToFirst()) {
                        // The column is parsed as a decimal integer; a non-numeric value throws
                        // NumberFormatException from this click handler.
                        dialog.profileActivity.urlLength = Integer.parseInt(cursor.getString(0));
                        dialog.profileActivity.maxCharacters = 140
                                - dialog.profileActivity.urlLength;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    dialog.profileActivity.setCharLimit(
                            dialog.profileActivity.maxCharacters);
                    dialog.profileActivity.wordCountText.
                            setText(dialog.profileActivity.postInput.length()
                                    + "/"
                                    + dialog.profileActivity.maxCharacters);
                }
                dialog.dialog.dismiss();
            } else {
                Toast.makeText(CommonUtilFunctions.getContext(),
                        R.string.select_sticker, 2000).show();
            }
        } else {
            // Outside preview mode the button only warns when no sticker has been chosen;
            // otherwise it does nothing.
            if (dialog.selectedSticker == Integer.MAX_VALUE) {
                Toast.makeText(CommonUtilFunctions.getContext(), R.string.select_sticker,
                        2000).show();
            }
        }
    }
}
