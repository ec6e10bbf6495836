/*
 * Bitmap drawable that recycles its bitmap once it is neither pinned nor held, but only if it has
 * been held at least once.
 */
package com.raltelin.multichat.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A derivative of {@link BitmapDrawable} which recycles its bitmap when the drawable is no longer
 * being displayed.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

    /**
     * pinCount and heldCount are changed by setPinned and setHeld; each true call needs a matching
     * false call, or the count stays above zero and the bitmap is never recycled.
     */
    private int pinCount = 0;
    /**
     * Set by the first setHeld(true) and never cleared, so a drawable that is only pinned is never
     * recycled.
     */
    private boolean recyclable;
    private int heldCount = 0;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    private synchronized void recycleIfUnused() {
        if (pinCount <= 0 && heldCount <= 0 && recyclable && isBitmapValid()) {
            getBitmap().recycle();
        }
    }

    private synchronized boolean isBitmapValid() {
        Bitmap bitmap = getBitmap();
        return (bitmap != null && !bitmap.isRecycled());
    }

    public void setHeld(boolean held) {
        synchronized (this) {
            if (held) {
                heldCount++;
                recyclable = true;
            } else {
                heldCount--;
            }
        }
        recycleIfUnused();
    }

    public void setPinned(boolean pinned) {
        synchronized (this) {
            if (pinned) {
                pinCount++;
            } else {
                pinCount--;
            }
        }
        recycleIfUnused();
    }

}
