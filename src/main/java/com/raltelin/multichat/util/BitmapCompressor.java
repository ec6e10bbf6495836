/*
 * Shrinks image bytes by decoding them at a reduced size and re-encoding them as JPEG. It returns
 * the original bytes when they cannot be decoded, and null for null input.
 */
package com.raltelin.multichat.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapCompressor {
 
	/**
	 * Compress the bitmap.
	 * @param raw - Raw bytes of bitmap.
	 * @return outBytes
	 */
 	public static byte[] compressBitmap(byte[] raw) {
 		
 		byte[] outBytes = null;
 		
 		if (raw != null) {
 			
 			int maxHeight = 0;
 			int maxWidth = 0;
 			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
 			decodeOptions.inJustDecodeBounds = true;
 			ByteArrayInputStream bis = new ByteArrayInputStream(raw);
 			
 			// This first decode only reads the width and height.
 			BitmapFactory.decodeStream(bis, null, decodeOptions);
 			// Ratios are compared exactly. 1920x1080 gives the same float as 16f/9f and a 1280x720
 			// target, while 1000x800 falls to the else branch with a 250x200 target.
 			float ratio = (float) decodeOptions.outWidth / (float) decodeOptions.outHeight;
 			
 			// 16:9 Format
 			if (ratio == 16f / 9f) {
 				maxWidth = 1280;
 				maxHeight = 720;
 				
 			// 4:3 Format
 			} else if (ratio == 4f / 3f) {
 				maxWidth = 1024;
 				maxHeight = 768;
 			
 			} else {
 				maxWidth = decodeOptions.outWidth / 4;
 				maxHeight = decodeOptions.outHeight / 4;
 			}
 			
 			decodeOptions.inSampleSize = BitmapUtils.calculateInSampleSize(decodeOptions, maxWidth,
 					maxHeight);
 			decodeOptions.inJustDecodeBounds = false;
 			// reset returns the stream to its start, so the second decode reads the whole image
 			// again.
 			bis.reset();
 			Bitmap bitmap = BitmapFactory.decodeStream(bis, new Rect(), decodeOptions);
 			
 			try {
 				bis.close();
 			} catch (IOException e) {
 				
 			}
	
	 		if (bitmap == null) {
	 			return raw;
	 		}
	 		ByteArrayOutputStream os = new ByteArrayOutputStream();
	 		// size is in whole kilobytes, so 512000 bytes gives 500 and quality 80.
	 		int size = raw.length / 1024;
	 		
	 		// Images under 500 KB keep a higher JPEG quality.
	 		if (size < 500) { 
	 			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
	 			
	 		} else {
	 			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
	 		}
	 		
	 		outBytes = os.toByteArray();
 		}
 		
 		return outBytes;
 	}
}
