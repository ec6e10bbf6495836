/*
 * Loads an image file for a post in the background. The file is read; if it is over 200 KB it is
 * compressed, then Base64-encoded. Its data, name, size and extension are stored on
 * container.imageSource, which must exist before execute. On the UI thread, the bytes are shown in
 * the post preview. If reading failed, the attachment is dropped and the layout restored.
 * fileBytes carries the raw data from loadFile to displayImage and is null on failure.
 */
package com.raltelin.multichat.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.raltelin.multichat.util.Base64;
import com.raltelin.multichat.util.BitmapCompressor;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ImageCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

class ImageFileLoadTask2 extends AsyncTask {
	/**
	 * Written on the background thread and read on the UI thread; null signals that the file could
	 * not be read.
	 */
	private byte[] fileBytes;
	
	final SwipeFragmentsContainer container;
	ImageFileLoadTask2(SwipeFragmentsContainer layoutContainer) {
		this.container = layoutContainer;
	}
	
	protected String loadFile(String... filePaths) {
		String filePath = filePaths[0];
		File file = new File(filePath);
		String fileName = file.getName();
		// Set to -1 if the size cannot be read; nothing is encoded if the file cannot be opened or read.
		int fileSize = 0;
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(file);
			// The stream's available() count is taken as the whole file's size.
			fileSize = fis.available();
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			fileSize = -1;
		}

		// A buffer is allocated only when the stream opened and its size was read. For example, a
		// missing file leaves fis null, so fileBytes is null.
		fileBytes = (fis != null && fileSize >= 0) ? new byte[fileSize] : null;
		
		if (fis != null) {
			try {
				if (fileBytes != null) {
					fis.read(fileBytes);
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
				fileBytes = null;
			}
			
			try {
				fis.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		
		if (fileBytes == null) {
			return null;
		}
		byte[] inputBytes = null;
		// Integer division: 204,800 bytes gives 200 and is kept as is, while 205,824 bytes gives
		// 201 and is compressed.
		int fileSizeKB = fileBytes.length / 1024;
		
		if (fileSizeKB > 200) {
			inputBytes = BitmapCompressor.compressBitmap(fileBytes);
		} else {
			inputBytes = fileBytes;
		}
		
		String fileData = new String(Base64.encodeBytes(inputBytes));
		
		container.imageSource.fileData = fileData;
		container.imageSource.fileName = fileName;
		// The recorded size is that of the possibly compressed bytes, not the original file.
		container.imageSource.fileSize = String.valueOf(inputBytes.length);
		container.imageSource.extension = CommonUtilFunctions.getImageExtension(fileName);
		
		// The result travels through imageSource and fileBytes, so null is returned on success
		// too.
		return null;
	}
	
	protected void displayImage(String result) {
		if (fileBytes == null) {
			container.hasAttachment = false;
			container.updatePublishButton();
			container.layoutPostViews(false, 50);
			return;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.outHeight = 40;
			options.outWidth = 40;
			// scaleToScreen is a static flag raised only for this decode; the finally block lowers
			// it even if decoding throws.
			ImageCache.scaleToScreen = true;
			container.postImage.setImageBitmap(ImageCache.decodeBitmap(fileBytes, 
					(Activity) CommonUtilFunctions.getContext(), null));
			ImageCache.scaleToScreen = false;
			container.updatePublishButton();
		} catch (Exception e) {
			CommonUtilFunctions.logDebug("WebDialog", "onPostExecute - " + e.getMessage());
		} finally {
			ImageCache.scaleToScreen = false;
		}
	}
	
	
	@Override
	protected Object doInBackground(Object... params) {
		// params[0] is the file path given to execute.
		return loadFile((String) params[0]);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		displayImage((String) result);
	}
}
