package com.raltelin.multichat.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.raltelin.multichat.ui.TelcelNewsActivity;

import java.lang.ref.WeakReference;

/**
 * Downloads one url off the main thread and puts the bitmap into the view only if that view still
 * shows this task's placeholder.
 */
class BitmapLoaderTask extends AsyncTask {

    private final WeakReference imageViewRef;

    final ImageDownloader downloader;

    String url;

    public BitmapLoaderTask(ImageDownloader downloader, ImageView imageView) {
        this.downloader = downloader;
        // Use a WeakReference to ensure the ImageView can be garbage collected
        this.imageViewRef = new WeakReference<ImageView>(imageView);
    }

    // Download image in background.
    @Override
    protected Bitmap doInBackground(Object... params) {
        // The String[] given to execute arrives as the varargs array itself, so this cast holds;
        // only element 0 is used.
        return loadBitmap((String[]) params);
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Object bitmap) {
        showBitmap((Bitmap) bitmap);
    }

    protected Bitmap loadBitmap(String... urls) {
        return ImageDownloader.downloadBitmap(urls[0]);
    }
    
    /**
     * A cancelled task clears the view instead of showing a late bitmap. A collected view yields
     * null, no task matches, and nothing is touched.
     */
    protected void showBitmap(Bitmap bitmap) {
        Bitmap value = bitmap;
        if (isCancelled()) {
            value = null;
		}
        if (imageViewRef != null) {
			ImageView imageView = (ImageView) imageViewRef.get();
            BitmapLoaderTask bitmapTask = ImageDownloader.getBitmapTask(imageView);
			// Change bitmap only if this process is still associated with it
			if (this == bitmapTask) {
                if (value != null) {
                	BitmapDrawable drawable2 =  new BitmapDrawable(value);
                    imageView.setImageDrawable(drawable2);
                    BitmapUtils.fitImageToView(imageView, drawable2, ImageLoader.displayMetrics, ImageKind.NEWS);
                } else {
                	// Set a blank canvas!
                    imageView.setImageDrawable(null);
                }
                // The refresh message goes out only when this task still owned the view.
                TelcelNewsActivity.refreshHandler.sendEmptyMessage(0);
            }
        }
    }

}
