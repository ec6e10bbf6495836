package com.raltelin.multichat.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class BitmapUtils {

	/**
	 * Picks the smallest-ratio subsample, then raises it until the pixel count is within twice the
	 * requested area. Example, with a request of 400×300 px after dp conversion: a 4000×3000 image
	 * gives ratios of 10 and 10, and 12,000,000 / 100 = 120,000 stays under the 240,000 cap, so
	 * the result is 10. An 8000×1000 panorama starts at 3 and climbs to 6, where 8,000,000 / 36 ≈
	 * 222,222.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, 
			int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Requested sizes are in dp and are converted to pixels before comparing.
		final float scaledWidth = MenuHelper.dpToPx(reqWidth);
		final float scaledHeight = MenuHelper.dpToPx(reqHeight);
		
		// Images no larger than the request keep a sample size of 1.
		if (height > scaledHeight || width > scaledWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height / scaledHeight);
			final int widthRatio = Math.round((float) width / scaledWidth);

			// Choose the smallest ratio as inSampleSize value, this will guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large to fit into memory. So we need to 
			// force the insample size to also result in a sensible total
			// pixel count that is roughly equivalent to the requested width
			// width and height.
			final float totalPixels = width * height;

			// Anything more than 2x the requested pixels we'll sample down further
			final float totalReqPixelsCap = scaledWidth * scaledHeight * 2;
			
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}

	/**
	 * Returns null when the file cannot be decoded or any Exception occurs.
	 */
	public static Bitmap decodeSampledFile(String filePath, int reqWidth, 
	        int reqHeight) {
		Bitmap bmp = null;
		try {
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// Bounds-only pass: fills outWidth and outHeight without allocating pixels.
			BitmapFactory.decodeFile(filePath, options);

			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			bmp = BitmapFactory.decodeFile(filePath, options);

		} catch (Exception e) {
			;
		}
		return bmp;
	}

	public static Bitmap decodeSampledBytes(byte[] bytes, int reqWidth, int reqHeight) {
		Bitmap bmp = null;

		if (bytes == null) {
			return null;
		}
		
		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
		BitmapFactory.decodeStream(inputStream, null, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		try {
			// Rewinds to the start, since the bounds pass already read the stream.
			inputStream.reset();
			// An OutOfMemoryError here leaves bmp null.
			bmp = BitmapFactory.decodeStream(inputStream, new Rect(), options);
		} catch (OutOfMemoryError oom) {
			; // ya ni modo
		} 

		try {
			inputStream.close();
		}
		catch (IOException ex) {
			;
		}
		
		return bmp;
	}

	/**
	 * Scales the pager so its longer side becomes the screen width divided by 1.3. Example: a
	 * width of 1080 with 600×400 gives a scale of 1.385 and 830×553. Any failure leaves the layout
	 * unchanged.
	 */
	public static void resizePagerToScreen(ViewPager viewPager, DisplayMetrics displayMetrics) {
		try {
			ViewGroup.LayoutParams params = viewPager.getLayoutParams();
			int width = displayMetrics.widthPixels;
			float scaleR = 1;
			int initialHeight = params.height;
			int initialWidth = params.width;

			if (initialHeight > initialWidth) {
				scaleR = width / 1.3f / initialHeight; 
			} else {
				scaleR = width / 1.3f / initialWidth;	
			}

			params.width = (int) (initialWidth * scaleR);
			params.height = (int) (initialHeight * scaleR);
			viewPager.setLayoutParams(params);
		} catch (Exception exc) {
			;
		}
	}
	
	public static void fitImageToView(ImageView imageView, BitmapDrawable drawable, 
			DisplayMetrics displayMetrics, ImageKind imageType) {
		new ImageFitter(imageView, displayMetrics, drawable, imageType).run();
	}

}
