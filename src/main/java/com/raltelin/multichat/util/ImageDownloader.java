/*
 * Shows a news image in an ImageView, either straight from stored bytes or by downloading it in
 * the background. For a download it puts an AsyncDrawable placeholder in the view that weakly
 * points at a new BitmapLoaderTask. getBitmapTask reads that task back from the view, which lets a
 * newer request cancel an older one and lets a finished task check that it still owns the view.
 * downloadBitmap runs on the task's thread, fetches the URL with HTTP GET, decodes it, and saves a
 * PNG copy into the news rows that have that url.
 */
package com.raltelin.multichat.util;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.database.NewsContract;
import com.raltelin.multichat.ui.TelcelNewsActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageDownloader {

    public static ImageDownloader instance = null;
    
    private ImageDownloader() {
        
    }
    
    public static ImageDownloader getInstance() {
        // Created lazily on the first call; the constructor is private, so this is the way callers
        // get an instance.
        if (instance == null) instance = new ImageDownloader();
        return instance;
    }

	public void displayImage(String url, ImageView imageView, byte[] imageBytes) {

		// Null or empty bytes mean there is no stored copy, so the image is fetched instead.
		if (imageBytes != null && imageBytes.length > 0) {
			BitmapDrawable drawable = new BitmapDrawable(BitmapUtils.decodeSampledBytes(imageBytes, Integer.MAX_VALUE, Integer.MAX_VALUE));
			imageView.setImageDrawable(drawable);
			BitmapUtils.fitImageToView(imageView, drawable, ImageLoader.displayMetrics, ImageKind.NEWS);
			TelcelNewsActivity.refreshHandler.sendEmptyMessage(0);
		} else {
			// False means this view is already loading the same URL, so no second task starts.
			if (cancelPotentialDownload(url, imageView)) {
				BitmapLoaderTask task = new BitmapLoaderTask(this, imageView);
				// Set before the placeholder goes in, so a later cancelPotentialDownload on this
				// view can compare URLs.
				task.url = url;
				AsyncDrawable downloadedDrawable = new AsyncDrawable(task);
				imageView.setImageDrawable(downloadedDrawable);
				task.execute(new String[]{url});
			}
		}
	}

    /**
     * Returns null on a non-200 status, a missing entity or any exception; the finally block shuts
     * down the client's connection manager on every path.
     */
    static Bitmap downloadBitmap(String url) {
		final DefaultHttpClient client = new DefaultHttpClient();
		final HttpGet getRequest = new HttpGet(url);

		try {
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
                CommonUtilFunctions.logDebug("ImageDownloader", "Error " + statusCode + " descargando imagen desde " + url);
                return null;
			}

			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent();
					// The wrapper makes skip advance the full requested count unless the stream
					// ends, so the decoder's skips are not cut short by a partial skip.
					Bitmap bitmap = BitmapFactory.decodeStream(new FullySkippingInputStream(inputStream));
				    // If decoding gave null, compress throws inside saveBitmap, whose catch
				    // ignores it, and the null is still returned.
				    saveBitmap(url, bitmap);
					return bitmap;

				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
					entity.consumeContent();
				}
			}
		} catch (Exception e) {
			getRequest.abort();
			CommonUtilFunctions.logDebug("ImageDownloader", "Error descargando imagen de " + url);
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return null;
	}

    static BitmapLoaderTask getBitmapTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
                if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable downloadedDrawable = (AsyncDrawable) drawable;
                return downloadedDrawable.getTask();
            }
        }
        return null;
    }
    
    // Stores the downloaded image as PNG in the news row with the same url
    private static void saveBitmap(String url, Bitmap bitmap) {
    	try {
    		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
    		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
    		byte[] image = baos.toByteArray();
    		ContentValues values = new ContentValues();
            values.put("image", image);
            // Every row whose url column equals the URL gets the image, not only the first one.
            String selection = "url=?";
            MultichatApplication application = MultichatApplication.getInstance();
            application.getContentResolver().update(NewsContract.contentUri, values, selection, new String[]{url});
            baos.close();
    	} catch (Exception e) {
    		
    	}
    }
    
    private static boolean cancelPotentialDownload(String url, ImageView imageView) {
        BitmapLoaderTask bitmapDownloaderTask = getBitmapTask(imageView);
        if (bitmapDownloaderTask != null) {
            String bitmapUrl = bitmapDownloaderTask.url;
            // A task with a null or different URL is cancelled and true tells the caller to start
            // a fresh one; a view with no task also returns true.
            if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
                    bitmapDownloaderTask.cancel(true);
            } else {
                return false; // The same URL is already downloading.
            }
        }
        return true;
    }
    
}
