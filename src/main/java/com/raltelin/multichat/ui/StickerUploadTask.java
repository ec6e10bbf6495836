/*
 * Encodes sticker PNG bytes in the background and fills container.imageSource with the data, a
 * fixed file name, the size and the extension. The publish button is refreshed on the UI thread
 * afterwards. container.imageSource must be set before execute, as StickerPostClickListener does.
 */
package com.raltelin.multichat.ui;

import android.os.AsyncTask;

import com.raltelin.multichat.util.Base64;
import com.raltelin.multichat.util.BitmapCompressor;
import com.raltelin.multichat.util.CommonUtilFunctions;

class StickerUploadTask extends AsyncTask {
	final SwipeFragmentsContainer container;
	
	StickerUploadTask(SwipeFragmentsContainer layoutContainer) {
		this.container = layoutContainer;
	}
	
	protected Void uploadSticker(byte[]... imageBytes) {
		byte[] fileBytes = imageBytes[0];
		// Integer kilobytes: only data above 200 KB, that is 205,824 bytes or more, is compressed.
		int fileSizeKB = fileBytes.length / 1024;
		
		if (fileSizeKB > 200) {
			fileBytes = BitmapCompressor.compressBitmap(fileBytes);
		} 
		
		String fileData = new String(Base64.encodeBytes(fileBytes));
		
		container.imageSource.fileData = fileData;
		container.imageSource.fileName = "sticker.png";
		// The size recorded is that of the bytes actually encoded, after any compression.
		container.imageSource.fileSize = String.valueOf(fileBytes.length);
		container.imageSource.extension = CommonUtilFunctions.getImageExtension(container.imageSource.fileName);
		
		return null;
	}
	
	protected void finishUpload(Void v) {
		// Any exception from the refresh is swallowed, so the task ends without error.
		try {
			container.updatePublishButton();
		} catch (Exception e) {
			
		}
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// execute receives a byte[][]; only its first array is used.
		return uploadSticker((byte[][]) params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		finishUpload((Void) result);
	}
}
