/*
 * Resizes an ImageView's layout so the bitmap's longer side spans the screen width divided by a
 * kind-specific factor. The aspect ratio is kept.
 */
package com.raltelin.multichat.util;

import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

class ImageFitter implements Runnable {
	
	private final ImageView view;
	private final DisplayMetrics metrics;
	private final BitmapDrawable drawable;	
	private final ImageKind imageType;
	
	ImageFitter(ImageView imageView, DisplayMetrics displayMetrics, 
			BitmapDrawable bitmapDrawable, ImageKind kind) {
		view = imageView;
		metrics = displayMetrics;
		drawable = bitmapDrawable;
		imageType = kind;
	}
	
	@Override
	public void run() {
		try {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			int width = metrics.widthPixels;
			float scaleR = 1;
			int initialHeight = drawable.getBitmap().getHeight();
			int initialWidth = drawable.getBitmap().getWidth();
			float scale = 1f;
			// The divisor is 1.1 for ALL_PICTURES, the shared fontScale for CONTENT_THUMB, and 1
			// for every other kind.
			if (imageType == ImageKind.ALL_PICTURES) {
				scale = 1.1f;
			} else if (imageType == ImageKind.CONTENT_THUMB) {
				scale = CommonUtilFunctions.fontScale;
			}
			// For example, with a 1080-pixel screen, a 400x300 bitmap and ALL_PICTURES, scaleR is
			// 1080 / 1.1 / 400, about 2.45. That gives a layout of 981 by 736.
			if (initialHeight > initialWidth) {
				scaleR = width / scale / initialHeight; 
			} else {
				scaleR = width / scale / initialWidth;	
			}
	
			params.width = (int) (initialWidth * scaleR);
			params.height = (int) (initialHeight * scaleR);
			view.setLayoutParams(params);
		} catch (Exception exc) {
			// Any exception, such as a missing layout or bitmap, is swallowed.
			;
		}
	}
	
}
