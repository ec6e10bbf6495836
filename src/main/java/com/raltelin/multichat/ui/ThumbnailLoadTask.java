/*
 * Loads a picture for a FeedViewHolder2 off the UI thread and shows it. doInBackground asks
 * ImageLoader for the drawable of holder.picId as a content thumbnail, with Integer.MAX_VALUE for
 * both size limits. onPostExecute runs on the UI thread; it sets the result on the holder's image
 * view and fits it when the isNotifyOnly flag is set. When nothing came back, it starts an
 * ImageLoadTask for the same picture behind an AsyncDrawable2 placeholder.
 */
package com.raltelin.multichat.ui;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.raltelin.multichat.util.AsyncDrawable2;
import com.raltelin.multichat.util.BitmapUtils;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ImageKind;
import com.raltelin.multichat.util.ImageLoadTask;
import com.raltelin.multichat.util.ImageLoader;

class ThumbnailLoadTask extends AsyncTask<Void, Void, Drawable> {

   private FeedViewHolder2 holder;
   private byte t;
   final FeedCursorAdapter owner;

   public ThumbnailLoadTask(FeedCursorAdapter adapter, FeedViewHolder2 holder, byte t) {
      owner = adapter;

      this.holder = holder;
      this.t = t;
   }

   // Decode image in background.
   @Override
   protected Drawable doInBackground(Void... params) {
      return ImageLoader
              .getInstance()
              .loadDrawable(holder.picId, Integer.MAX_VALUE, Integer.MAX_VALUE, "S", ImageKind.CONTENT_THUMB, t);
   }

   // Show the loaded thumbnail, or start loading it if nothing was found.
   @Override
   protected void onPostExecute(Drawable result) {
      if (result != null) {

         holder.feedImageView.setImageDrawable(result);

         if (CommonUtilFunctions.isNotifyOnly == true) {
            BitmapUtils.fitImageToView(holder.feedImageView,
                    (BitmapDrawable) result, ImageLoader.displayMetrics, ImageKind.CONTENT_THUMB);
         }
      } else {
         // A new download starts only when cancelPotentialLoad returns true for this picture and
         // view.
         if (ImageLoader.cancelPotentialLoad(holder.picId, holder.feedImageView)) {
            ImageLoadTask task = new ImageLoadTask(holder.feedImageView);
            // The placeholder holds the task, so the view's drawable points to the load in
            // progress.
            AsyncDrawable2 downloadedDrawable = new AsyncDrawable2(task);
            holder.feedImageView.setImageDrawable(downloadedDrawable);
            task.execute(holder.picId, Integer.valueOf(Integer.MAX_VALUE), Integer.valueOf(Integer.MAX_VALUE), "S",
                    Boolean.valueOf(false), ImageKind.CONTENT_THUMB);
         }
      }
   }
}
