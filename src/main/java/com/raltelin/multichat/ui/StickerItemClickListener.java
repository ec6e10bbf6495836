/*
 * Handles a tap on a sticker cell: it records the sticker index from the cell's tag and swaps the
 * grid for the large preview. It builds the preview bitmap from that sticker plus any caption
 * typed so far and shows it both in the dialog and in the profile activity's post image. Focus
 * goes back to the caption field, so further typing updates the preview through
 * StickerTextWatcher.
 */
package com.raltelin.multichat.ui;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;

import com.raltelin.multichat.util.TextBitmapRenderer;

class StickerItemClickListener implements AdapterView.OnItemClickListener {

    final StickerSelectorDialog dialog;

    StickerItemClickListener(StickerSelectorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // The tag must be an Integer index into StickerAdapter.stickers, since the empty-caption
        // branch reads that array with it.
        dialog.selectedSticker = (Integer) view.getTag();
        // enable preview
        dialog.stickerGrid.setVisibility(View.GONE);
        dialog.previewImage.setVisibility(View.VISIBLE);

        String message = dialog.stickerText.getText().toString();

        if (!message.equals("")) {
            BitmapDrawable bd = TextBitmapRenderer.getInstance()
                    .createTextDrawable(dialog.selectedSticker, message);
            dialog.previewBitmap = bd.getBitmap();
            dialog.profileActivity.postImageView.setImageBitmap(dialog.previewBitmap);
        } else {
            dialog.previewBitmap = StickerAdapter.stickers[dialog.selectedSticker];
            dialog.profileActivity.postImageView.setImageBitmap(dialog.previewBitmap);
        }
        dialog.previewImage.setImageBitmap(dialog.previewBitmap);
        dialog.stickerText.requestFocus();
        dialog.previewShown = true;
    }
}
