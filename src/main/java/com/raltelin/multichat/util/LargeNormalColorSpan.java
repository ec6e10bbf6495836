package com.raltelin.multichat.util;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

class LargeNormalColorSpan extends ForegroundColorSpan {

    protected LargeNormalColorSpan() {
        super(0);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Forces the normal style at a fixed text size of 20 pixels, with no underline.
        ds.setTypeface(Typeface.create(ds.getTypeface(), Typeface.NORMAL));
        ds.setTextSize(20.00f);
        ds.setUnderlineText(false);
    }
}
