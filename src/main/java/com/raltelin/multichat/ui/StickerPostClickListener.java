/*
 * Posts the previewed sticker. The preview bitmap is compressed to PNG, a fresh OutgoingPost is
 * set as container.imageSource, StickerUploadTask runs on the bytes, and the dialog is dismissed.
 * A toast asks for a sticker when none is chosen.
 */
package com.raltelin.multichat.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.raltelin.multichat.R;
import com.raltelin.multichat.session.OutgoingPost;
import com.raltelin.multichat.session.Scope;
import com.raltelin.multichat.util.CommonUtilFunctions;

import java.io.ByteArrayOutputStream;

class StickerPostClickListener implements View.OnClickListener {
	final StickerSelectorDialog2 dialog;
	
	StickerPostClickListener(StickerSelectorDialog2 stickerDialog) {
		this.dialog = stickerDialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog.hasSelection) {
			// Integer.MAX_VALUE is the dialog's marker for no sticker chosen.
			if (dialog.selectedIndex != Integer.MAX_VALUE) {
				dialog.hasSelection = false;
				dialog.container.hasAttachment = true;
				dialog.container.layoutPostViews(true, 110);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				dialog.previewBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
				byte[] data = bos.toByteArray();
				// imageSource must exist before the task starts, because uploadSticker writes the
				// encoded data into it.
				dialog.container.imageSource = new OutgoingPost(new Scope());
				new StickerUploadTask(dialog.container).execute(new byte[][]{data});
				dialog.selfRef.dismiss();
			} else {
				Toast toast = Toast.makeText(CommonUtilFunctions.getContext(), R.string.select_sticker, 2000);
				toast.show();
			}
		} else {
			// Without a selection, a toast appears only when no sticker index is set; otherwise
			// the click does nothing.
			if (dialog.selectedIndex == Integer.MAX_VALUE) {
				Toast toast = Toast.makeText(CommonUtilFunctions.getContext(), R.string.select_sticker, 2000);
				toast.show();
			}
		}
	}
}
