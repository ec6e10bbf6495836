/*
 * Keeps the sticker dialog's "n/30" counter in step with the caption. Once a sticker is chosen, it
 * also re-renders the preview on every edit. The preview is the caption drawn onto the sticker, or
 * the bare sticker bitmap when the caption is empty.
 */
package com.raltelin.multichat.ui;

import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;

import com.raltelin.multichat.util.TextBitmapRenderer;
import com.raltelin.multichat.util.ThemeUtils;

class StickerTextWatcher implements TextWatcher {

    final StickerSelectorDialog dialog;

    StickerTextWatcher(StickerSelectorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // s holds the caption field's current text, so typing "hi" makes the counter read "2/30"
        // in the theme's text color.
        dialog.wordCounter.setText(Html.fromHtml(ThemeUtils.getTextColorTag()
                + String.valueOf(s.length()) + "/" + 30
                + FontTags.FONT_END));
        // Before any sticker is chosen only the counter changes, and no preview bitmap is built.
        if (dialog.selectedSticker != Integer.MAX_VALUE) {
            String message = dialog.stickerText.getText().toString();

            if (!message.equals("")) {
                BitmapDrawable bd = TextBitmapRenderer.getInstance()
                        .createTextDrawable(dialog.selectedSticker, message);
                dialog.previewBitmap = bd.getBitmap();
            } else {
                dialog.previewBitmap = StickerAdapter.stickers[dialog.selectedSticker];
            }
            dialog.previewImage.setImageBitmap(dialog.previewBitmap);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
