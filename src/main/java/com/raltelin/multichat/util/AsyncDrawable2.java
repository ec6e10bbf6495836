/*
 * Transparent placeholder drawable that holds the ImageLoadTask filling its view only through a
 * weak reference, so the drawable does not keep the task alive; getTask returns null once the task
 * is collected.
 */
package com.raltelin.multichat.util;

import android.graphics.drawable.ColorDrawable;

import com.raltelin.multichat.MultichatApplication;

import java.lang.ref.WeakReference;

public class AsyncDrawable2 extends ColorDrawable {

  private final WeakReference taskRef;

  public AsyncDrawable2(ImageLoadTask task) {
    super(MultichatApplication.getInstance().getResources().getColor(android.R.color.transparent));
    taskRef=new WeakReference(task);
  }

  public ImageLoadTask getTask() {
    ImageLoadTask it=null;
	try{
    it=(ImageLoadTask)taskRef.get();
	}catch(Exception e){}
    return it;
  }
}
