/*
 * Handles a tap on a sticker in the dialog's grid. The grid is swapped for the preview, and the
 * preview bitmap is built from the chosen sticker and any caption already typed. The bitmap is
 * shown both in the dialog and in the container's post image.
 */
package com.raltelin.multichat.ui;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;

import com.raltelin.multichat.util.TextBitmapRenderer;

class StickerItemClickListener2 implements AdapterView.OnItemClickListener {
	final StickerSelectorDialog2 dialog;
	
	StickerItemClickListener2(StickerSelectorDialog2 stickerDialog) {
		this.dialog = stickerDialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The sticker index comes from the item view's tag, not from the adapter position.
		dialog.selectedIndex = (Integer) view.getTag();
		dialog.stickersGrid.setVisibility(View.GONE);
		dialog.previewImage.setVisibility(View.VISIBLE);
		
		String stickerTextString = dialog.stickerText.getText().toString();
		
		// A typed caption is rendered onto the sticker; with no caption, the plain bitmap from
		// StickerAdapter.stickers is used.
		if (!stickerTextString.equals("")) {
			BitmapDrawable drawable = TextBitmapRenderer.getInstance().createTextDrawable(dialog.selectedIndex, 
					stickerTextString);
			dialog.previewBitmap = drawable.getBitmap();	
			dialog.container.postImage.setImageBitmap(dialog.previewBitmap);
		} else {
			dialog.previewBitmap = StickerAdapter.stickers[dialog.selectedIndex];
			dialog.container.postImage.setImageBitmap(dialog.previewBitmap);
		}
		
		dialog.previewImage.setImageBitmap(dialog.previewBitmap);
		dialog.stickerText.requestFocus();
		// This enables posting and lets the back key return to the grid.
		dialog.hasSelection = true;
	}
}
