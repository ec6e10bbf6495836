package com.raltelin.multichat.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.raltelin.multichat.MultichatApplication;

import java.lang.ref.WeakReference;

// Decodes an image in the background and shows it in the ImageView
// as long as that view is still bound to this task.
public class ImageLoadTask extends AsyncTask {

  private ImageKind imageType;
  private boolean isPreview=false;

  public String imageKey;

  private boolean useTransition=false;
  private final DisplayMetrics displayMetrics=MultichatApplication.getInstance().getResources().getDisplayMetrics();
  
  private final WeakReference viewRef;

  /**
   * The weak reference lets the view be collected while decoding runs. The fade is used only on
   * API 11 and above.
   */
  public ImageLoadTask(ImageView imageView) {
    viewRef=new WeakReference(imageView);
    if(Build.VERSION.SDK_INT >= 11) {
      useTransition=true;
    }
  }

  // Return the ImageView referenced by this task as long as the ImageView is still
  // alive and referring to the same ImageLoadTask object.
  private ImageView getTargetView() {
	  try{
    ImageView imageView=(ImageView)viewRef.get();
    // A recycled view may now be bound to another task. Only the task the view currently points to
    // may draw into it.
    if(this == ImageLoader.getBitmapTask(imageView)) {
      return imageView;
    }
	  }catch(Exception e){}
    return null;
  }

  // Apply the final image to the target ImageView.
  // Use a custom drawable to implement a fade-in effect.
  private void applyDrawable(ImageView imageView, Drawable image) {
	  try{
    if(useTransition) {
      // Cross-fades from the first layer to the image over 200 ms.
      Drawable[]  layers=new Drawable[] { new ColorDrawable(android.graphics.Color.TRANSPARENT), image };
      TransitionDrawable transition=new TransitionDrawable(layers);
      imageView.setImageDrawable(transition);
      transition.startTransition(200);
    }
    else {
      imageView.setImageDrawable(image);
    }
	  }catch(Exception e){ }
  }

  // This method is called in doInBackground()
  protected BitmapDrawable decodeImage(Object... params) {
    BitmapDrawable drawable=null;
    Bitmap bitmap=null;
    byte[] img=null;
	  try{
    // Parameter order is key, width, height, suffix, preview flag, then ImageKind. A wrong type
    // throws and the result is null.
    imageKey=(String)params[0];
    final int width=(Integer)params[1];
    final int height=(Integer)params[2];
    final String suffix=(String)params[3];
    isPreview=(Boolean)params[4];
    imageType=(ImageKind)params[5];

    // Skips decoding when cancelled, or when the view has moved on to another task.
    if(!isCancelled() && (getTargetView() != null)) {
      if(imageType == ImageKind.ALBUM){
       	 bitmap=  BitmapUtils.decodeSampledFile(ImageCache.getCachedPath(imageKey, suffix),width, height);
      }
      else if((imageType != ImageKind.CONTACT) && (imageType != ImageKind.ACCOUNT))  {
          img = ImageCache.getImageData(imageKey, suffix);
        	bitmap= BitmapUtils.decodeSampledBytes(img, width, height);
          // Rounded unless the image is a preview that is not CONTENT_THUMB, is PROFILE, or the
          // theme is simple.
          if(((isPreview == false) || (imageType == ImageKind.CONTENT_THUMB)) && (imageType != ImageKind.ALBUM) && (imageType != ImageKind.PROFILE) && !ThemeUtils.isSimple() ) {
            bitmap=ImageCache.toRoundedBitmap(bitmap);
          }
      }
      // contact and service images can only be retrieved with a context
      else if(CommonUtilFunctions.getContext() != null) {
        if(imageType == ImageKind.CONTACT) {
          img=ImageCache.getContactImageData(imageKey, CommonUtilFunctions.getContext());
        }
        else {
          // For service images, imageKey must parse as a byte, such as "6". Otherwise the
          // exception makes the result null.
          img=ImageCache.getServiceImageData(Byte.parseByte(imageKey), CommonUtilFunctions.getContext());
        }
        bitmap=BitmapUtils.decodeSampledBytes(img, width, height);
        if(!ThemeUtils.isSimple()) {
          bitmap=ImageCache.toRoundedBitmap(bitmap);
        }
      }

      if(bitmap != null) {

        if(CommonUtilFunctions.isApi11OrHigher()) {
          drawable=new BitmapDrawable(MultichatApplication.getInstance().getResources(), bitmap);
        }
        else {
          drawable=new RecyclingBitmapDrawable(MultichatApplication.getInstance().getResources(), bitmap);
        }
        // Stored under key and suffix joined by "_". For example, "abc" with "L" gives "abc_L".
        BitmapCache.getInstance().put(imageKey + "_" + suffix, drawable);
        return drawable;
      }
    }
	  }
	  catch(Exception e){
		  // Any failure returns null, so the view is left unchanged.
		  drawable=null;
	  }
	 

    return drawable;
  }

  // Once complete, see if the ImageView is still around and set the bitmap.
  protected void displayImage(BitmapDrawable image) {
	 try{
    // A cancelled result is discarded, even if decoding finished.
    if(isCancelled()) {
      image=null;
    }
    ImageView imageView=getTargetView();
    if((image != null) && (imageView != null)) {
      applyDrawable(imageView, image);

      // Previews and PROFILE images keep their size. CONTENT_THUMB is fitted only in notify-only
      // mode; every other kind is always fitted.
      if(isPreview || (imageType == ImageKind.PROFILE)) {
        // resizing not desired, optimize to use in list view
      }
      else if(imageType == ImageKind.CONTENT_THUMB) {
        if(CommonUtilFunctions.isNotifyOnly) {
          BitmapUtils.fitImageToView(imageView, image,displayMetrics ,imageType);
        }
        else {
          // image size set to wrap content
        }
      }
      else {
        // set the exact size
        BitmapUtils.fitImageToView(imageView, image,displayMetrics ,imageType);
      }
    }
	 }catch(Exception e){}
  }

  /**
   * AsyncTask runs this on a worker thread and onPostExecute on the UI thread.
   */
  @Override protected Object doInBackground(Object... params) {
    return decodeImage(params);
  }

  @Override protected void onPostExecute(Object param) {
    displayImage((BitmapDrawable)param);
  }
}
