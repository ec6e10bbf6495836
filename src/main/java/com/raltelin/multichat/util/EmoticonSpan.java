/*
 * ImageSpan for one emoticon drawable resource. It keeps the Drawable returned by the first
 * getDrawable call, so later layout and draw passes reuse that object instead of asking ImageSpan
 * again.
 */
package com.raltelin.multichat.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

class EmoticonSpan extends ImageSpan{
    final EmoticonParser owner;
    int resId;
    Context context;
    Drawable drawable;

    public EmoticonSpan(EmoticonParser owner, Context ctx,int resId)
    {
        super(ctx,resId);
        this.owner = owner;
        this.resId = resId;
        this.context = ctx;
    }

    @Override
    public Drawable getDrawable(){
        if(drawable == null) {
            drawable = super.getDrawable();
        }

        return this.drawable;
    }
}
