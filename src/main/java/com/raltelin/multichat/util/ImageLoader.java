/*
 * Shows images in ImageViews, checking the shared BitmapCache first. On a miss it either decodes
 * synchronously from ImageCache data or hands the job to an ImageLoadTask. Lookups use the key
 * imageId + "_" + size, and a request for size "S" also accepts a cached "_L" entry. ImageKind and
 * isASquare pick placeholders, rounding and whether fitImageToView resizes the view. A running
 * task is tracked through the AsyncDrawable2 set on its view, which getBitmapTask and
 * cancelPotentialLoad read back.
 */
package com.raltelin.multichat.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.R;

public class ImageLoader {

	/**
	 * Shared by all callers; each construction overwrites it with the application's current
	 * display metrics.
	 */
	public static DisplayMetrics displayMetrics;
	
	public ImageLoader() {
		MultichatApplication app = MultichatApplication.getInstance();			
		displayMetrics = app.getResources().getDisplayMetrics();
	}	
	
	private static ImageLoader instance = null;	
	/**
	 * Lazily creates the shared loader on first call, which also fills displayMetrics.
	 */
	public static ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		
		return instance;
	}	
	
	/**
	 * Returns a task only when the view's current drawable is an AsyncDrawable2. A null view or
	 * any other drawable yields null.
	 */
	public static ImageLoadTask getBitmapTask(ImageView imageView) {
		if (imageView != null) {

			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable2) {
				AsyncDrawable2 asyncDrawable = (AsyncDrawable2) drawable;
				return asyncDrawable.getTask();
			}
		}
		return null;
	}
	
	/**
	 * Returns false only when the view's task is already loading the same key (compared ignoring
	 * case), so the caller should not start another. Otherwise it cancels any task holding a
	 * different or unset key and returns true.
	 */
	public static boolean cancelPotentialLoad(String imageKey, ImageView imageView) {
		ImageLoadTask loadTask = getBitmapTask(imageView);

		if (loadTask != null) {
			final String bitmapData = loadTask.imageKey;
			// If bitmapData is not yet set or it differs from the new data
			if (bitmapData == null || !bitmapData.equalsIgnoreCase(imageKey)) {
				// Cancel previous task
				loadTask.cancel(true);
			}
			else {
				// The same work is already in progress
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}	
	
	/**
	 * Returns a drawable without touching any view: the cached entry first, then a synchronous
	 * decode when isImageAvailable reports false. If nothing is cached and isImageAvailable
	 * reports true, the result is null, because no task is started here. Decoded drawables are not
	 * put into BitmapCache.
	 */
	public Drawable loadDrawable(String imageId, int maxWidth, int maxHeight, String size, ImageKind kindOfImage, byte serviceId) {
        Drawable drawable = null;
        
        drawable = BitmapCache.getInstance().get(imageId + "_" + size);
        
        // Without a context, only the exact-size cache entry is returned, and both the S-to-L
        // fallback and decoding are skipped.
        if (CommonUtilFunctions.getContext() == null) {
        	return drawable;
        }
               
        if (drawable == null) {
        	// A small request can reuse a large cached copy. For example, id "abc" with size "S"
        	// tries "abc_S" and then "abc_L".
        	if (size.equalsIgnoreCase("S")) {
        		drawable = BitmapCache.getInstance().get(imageId + "_" + "L");
        	}
        	if (drawable == null) {
        		if (!ImageCache.isImageAvailable(imageId, size, kindOfImage, serviceId)) {
        			
                	Bitmap bitmap = null;
                	// ALBUM images decode from a file path and other kinds from a byte array. A
                	// null array from getImageData yields a null bitmap.
                	if (kindOfImage == ImageKind.ALBUM) {
                		bitmap = BitmapUtils.decodeSampledFile(
                    			ImageCache.getCachedPath(imageId, size), maxWidth, maxHeight);
                	} else {
                		bitmap = BitmapUtils.decodeSampledBytes(
                				ImageCache.getImageData(imageId, size), 
                				maxWidth, maxHeight);
                	}
                	if (bitmap != null) {
                		// Rounding applies to every kind except ALBUM, and never under the simple
                		// theme.
                		if ((kindOfImage != ImageKind.ALBUM) && !ThemeUtils.isSimple()) {
                			bitmap = ImageCache.toRoundedBitmap(bitmap);
                		}
                		drawable = new RecyclingBitmapDrawable(
        								MultichatApplication.getInstance().getResources(), bitmap);
                		
                	}
                	else {
                		// When decoding fails, the blank preview resource stands in. If even that
                		// runs out of memory, null is returned.
                		try {
                			bitmap = BitmapFactory.decodeResource(MultichatApplication.getInstance().getResources(), 
            						R.drawable.preview_blanca);
                			drawable = new RecyclingBitmapDrawable(
            								MultichatApplication.getInstance().getResources(), bitmap);
                		}
                		catch (OutOfMemoryError oom) {
                			; // ya ni modo
                		}
                	}
            	}                	
        	}
        }
               
        return drawable;
	}
	
	public void display(String imageId, ImageView imageView,
    		int maxWidth, int maxHeight, String size, boolean isASquare, 
    		ImageKind kindOfImage, byte serviceId) {
		// Without a context, the view is left as it is.
		if (CommonUtilFunctions.getContext() == null) {
			return;
		}
            
		BitmapDrawable drawable = null;
		
		drawable = BitmapCache.getInstance().get(imageId + "_" + size);
        if (drawable == null) {
        	if (size.equalsIgnoreCase("S")) {
        		drawable = BitmapCache.getInstance().get(imageId + "_" + "L");
        	}
        }
        // On a cache hit, the layout is left alone when isASquare is true or the kind is PROFILE.
        // CONTENT_THUMB is fitted only in notify-only mode, and all other kinds are always fitted.
        if (drawable != null) { 
        	imageView.setImageDrawable(drawable);
        	if (!isASquare && kindOfImage != ImageKind.PROFILE) {
        		// En el caso de todas las fotos las queremos con el mismo tamanio
        		if (kindOfImage == ImageKind.CONTENT_THUMB) {
        			if (CommonUtilFunctions.isNotifyOnly) {
        				BitmapUtils.fitImageToView(imageView, drawable, displayMetrics, kindOfImage);
        			}
        		} else {            				
        			BitmapUtils.fitImageToView(imageView, drawable, displayMetrics, kindOfImage);
        		}
        	}
        }
        else {        		        				
        	// This is the synchronous branch, taken when isImageAvailable reports false. The async
        	// task below starts only when it reports true.
        	if (!ImageCache.isImageAvailable(imageId, size, kindOfImage, serviceId)) {
        		
        		// Square slots get placeholders instead of a decode: the blank preview for ALBUM
        		// and the service's no-image drawable otherwise. The exception is PROFILE, which
        		// first reruns display with size "L" when hasSizedImage finds one.
        		if (isASquare) { 
        			if (kindOfImage == ImageKind.ALBUM) {
            			imageView.setImageResource(R.drawable.preview_blanca);
            		}
            		else if (kindOfImage == ImageKind.PROFILE) {  
            			if (ImageCache.hasSizedImage(imageId, "L")) {
            				display(imageId, imageView, maxWidth, maxHeight, "L",
                    				isASquare, kindOfImage, serviceId);
            			}
            			else {        			
            				imageView.setImageResource(CommonUtilFunctions.getNoImageDrawable(serviceId));
            			}
            		}
            		else {
            			imageView.setImageResource(CommonUtilFunctions.getNoImageDrawable(serviceId));
            		}
        		}
        		else {
                	// Non-square slots decode immediately and are rounded as in loadDrawable. They
                	// are fitted under the same CONTENT_THUMB rule unless the kind is PROFILE. The
                	// result is not stored in BitmapCache.
                	Bitmap bitmap = null;
                	if (kindOfImage == ImageKind.ALBUM) {
                		bitmap = BitmapUtils.decodeSampledFile(
                        		ImageCache.getCachedPath(imageId, size), maxWidth, maxHeight);
                	} else {
                		bitmap = BitmapUtils.decodeSampledBytes(
                				ImageCache.getImageData(imageId, size), 
                				maxWidth, maxHeight);
                	}                	                	
                	if (bitmap != null) {
                		if ((kindOfImage != ImageKind.ALBUM) && !ThemeUtils.isSimple()) {
                			bitmap = ImageCache.toRoundedBitmap(bitmap);
                		}
                		drawable = new RecyclingBitmapDrawable(
        								MultichatApplication.getInstance().getResources(), bitmap);
                		if (kindOfImage != ImageKind.PROFILE) {
                			// En el caso de todas las fotos las queremos con el mismo tamanio
                			if (kindOfImage == ImageKind.CONTENT_THUMB) {
                				if (CommonUtilFunctions.isNotifyOnly) {
                					BitmapUtils.fitImageToView(imageView, drawable, displayMetrics, kindOfImage);
                				}
                			} else {
                				BitmapUtils.fitImageToView(imageView, drawable, displayMetrics, kindOfImage);
                			}
                		}
                	}                	
                	else {
                		// A failed decode shows the blank preview without resizing the view.
                		bitmap = BitmapFactory.decodeResource(MultichatApplication.getInstance().getResources(), 
        						R.drawable.preview_blanca);
                		drawable = new RecyclingBitmapDrawable(
        								MultichatApplication.getInstance().getResources(), bitmap);
                	}
            		imageView.setImageDrawable(drawable);
        		}
        	}
        	else {
        		
        		// Setting the AsyncDrawable2 on the view is what lets a later call find this task
        		// through getBitmapTask and then keep or cancel it. The task receives the id,
        		// bounds, size, isASquare and kind in that order, but not serviceId.
        		if (cancelPotentialLoad(imageId, imageView)) {        			
        			ImageLoadTask task = new ImageLoadTask(imageView);
    				imageView.setImageDrawable(new AsyncDrawable2(task));
    				task.execute(imageId, Integer.valueOf(maxWidth), Integer.valueOf(maxHeight), 
    						size, Boolean.valueOf(isASquare), kindOfImage);       				
        		}
        	}
        }
	}
	
	/**
	 * Same flow as display, plus a progress bar that may be null. The bar is hidden on a cache hit
	 * or a successful decode, and shown when the blank preview replaces a failed decode. The
	 * placeholder and async branches leave it unchanged.
	 */
	public void displayWithProgress(String imageId, ImageView imageView,
    		int maxWidth, int maxHeight, String size, boolean isASquare, 
    		ImageKind kindOfImage, byte serviceId, ProgressBar progressBar) {
		if (CommonUtilFunctions.getContext() == null) {
			return;
		}
            
		BitmapDrawable drawable = null;
		
		drawable = BitmapCache.getInstance().get(imageId + "_" + size);
        if (drawable == null) {
        	if (size.equalsIgnoreCase("S")) {
        		drawable = BitmapCache.getInstance().get(imageId + "_" + "L");
        	}
        }
        if (drawable != null) {         	
        	imageView.setImageDrawable(drawable);
        	if (!isASquare && kindOfImage != ImageKind.PROFILE) {
        		// En el caso de todas las fotos las queremos con el mismo tamanio
        		if (kindOfImage == ImageKind.CONTENT_THUMB) {
        			if (CommonUtilFunctions.isNotifyOnly) {
        				BitmapUtils.fitImageToView(imageView, drawable, displayMetrics, kindOfImage);
        			}
        		} else {            				
        			BitmapUtils.fitImageToView(imageView, drawable, displayMetrics, kindOfImage);
        		}
        	}
        	if (progressBar != null) {
        		progressBar.setVisibility(View.GONE);
        	}
        }
        else {        		        				
        	if (!ImageCache.isImageAvailable(imageId, size, kindOfImage, serviceId)) {
        		
        		if (isASquare) { 
        			if (kindOfImage == ImageKind.ALBUM) {
            			imageView.setImageResource(R.drawable.preview_blanca);
            		}
            		else if (kindOfImage == ImageKind.PROFILE) {
            			// The PROFILE retry goes through display, so the progress bar is not
            			// touched on that path.
            			if (ImageCache.hasSizedImage(imageId, "L")) {
            				display(imageId, imageView, maxWidth, maxHeight, "L",
                    				isASquare, kindOfImage, serviceId);
            			}
            			else {        			
            				imageView.setImageResource(CommonUtilFunctions.getNoImageDrawable(serviceId));
            			}
            		}
            		else {
            			imageView.setImageResource(CommonUtilFunctions.getNoImageDrawable(serviceId));
            		}
        		}
        		else {
                	Bitmap bitmap = null;
                	if (kindOfImage == ImageKind.ALBUM) {
                		bitmap = BitmapUtils.decodeSampledFile(
                        		ImageCache.getCachedPath(imageId, size), maxWidth, maxHeight);
                	} else {
                		bitmap = BitmapUtils.decodeSampledBytes(
                				ImageCache.getImageData(imageId, size), 
                				maxWidth, maxHeight);
                	}                	                	
                	if (bitmap != null) {
                		if (progressBar != null) {
                    		progressBar.setVisibility(View.GONE);
                    	}
                		if ((kindOfImage != ImageKind.ALBUM) && !ThemeUtils.isSimple()) {
                			bitmap = ImageCache.toRoundedBitmap(bitmap);
                		}
                		drawable = new RecyclingBitmapDrawable(
        								MultichatApplication.getInstance().getResources(), bitmap);
                		if (kindOfImage != ImageKind.PROFILE) {
                			// En el caso de todas las fotos las queremos con el mismo tamanio
                			if (kindOfImage == ImageKind.CONTENT_THUMB) {
                				if (CommonUtilFunctions.isNotifyOnly) {
                					BitmapUtils.fitImageToView(imageView, drawable, displayMetrics, kindOfImage);
                				}
                			} else {
                				BitmapUtils.fitImageToView(imageView, drawable, displayMetrics, kindOfImage);
                			}
                		}
                	}                	
                	else {
                		bitmap = BitmapFactory.decodeResource(MultichatApplication.getInstance().getResources(), 
        						R.drawable.preview_blanca);
                		drawable = new RecyclingBitmapDrawable(
        								MultichatApplication.getInstance().getResources(), bitmap);
                		if (progressBar != null) {
                    		progressBar.setVisibility(View.VISIBLE);
                    	}
                	}
            		imageView.setImageDrawable(drawable);
        		}
        	}
        	else {
        		
        		// Same start condition as in display. The bar is not passed to the task and keeps
        		// its current visibility here.
        		if (cancelPotentialLoad(imageId, imageView)) {
    				ImageLoadTask task = new ImageLoadTask(imageView);
    				imageView.setImageDrawable(new AsyncDrawable2(task));
    				task.execute(imageId, Integer.valueOf(maxWidth), Integer.valueOf(maxHeight), 
    						size, Boolean.valueOf(isASquare), kindOfImage);       				
        		}
        	}
        }
	}
}
