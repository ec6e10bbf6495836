/*
 * Keeps the sticker dialog's counter and preview in step with the caption text. On each change,
 * the counter is rewritten as length over 30. If a sticker is chosen, the preview is rebuilt with
 * the caption, or from the plain sticker when the caption is empty. Unlike the grid tap, this does
 * not update the container's post image.
 */
package com.raltelin.multichat.ui;

import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;

import com.raltelin.multichat.util.TextBitmapRenderer;
import com.raltelin.multichat.util.ThemeUtils;

class StickerTextWatcher2 implements TextWatcher {
	final StickerSelectorDialog2 dialog;
	
	StickerTextWatcher2(StickerSelectorDialog2 stickerDialog) {
		this.dialog = stickerDialog;
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The count is the new text length; for example, "hello" shows "5/30" in the theme colour.
		dialog.wordCountView.setText(Html.fromHtml(ThemeUtils.getTextColorTag() +
                String.valueOf(s.length()) +
                "/" + "30" +
                FontTags.FONT_END));
		
		// With no sticker chosen, only the counter changes.
		if (dialog.selectedIndex != Integer.MAX_VALUE) {
			String stickerTextString = dialog.stickerText.getText().toString();
			
			if (!stickerTextString.equals("")) {
				BitmapDrawable drawable = TextBitmapRenderer.getInstance().createTextDrawable(dialog.selectedIndex, 
						stickerTextString);
				dialog.previewBitmap = drawable.getBitmap();
			} else {
				dialog.previewBitmap = StickerAdapter.stickers[dialog.selectedIndex];
			}
			
			dialog.previewImage.setImageBitmap(dialog.previewBitmap);
		}
	}
}
