/*
 * Black placeholder drawable put in an ImageView while a download runs, holding only a weak
 * reference so the view can find its current loading task.
 */
package com.raltelin.multichat.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

class AsyncDrawable extends ColorDrawable {

    private final WeakReference taskRef;

    public AsyncDrawable(BitmapLoaderTask bitmapDownloaderTask) {
        super(Color.BLACK);
            taskRef = new WeakReference(bitmapDownloaderTask);
    }

    public BitmapLoaderTask getTask() {
        return (BitmapLoaderTask) taskRef.get();
    }

}
