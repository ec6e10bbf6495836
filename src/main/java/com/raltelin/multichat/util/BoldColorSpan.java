package com.raltelin.multichat.util;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

class BoldColorSpan extends ForegroundColorSpan {

    BoldColorSpan(int color) {
        super(color);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Keeps the current typeface family but forces bold, and turns off underlining.
        ds.setTypeface(Typeface.create(ds.getTypeface(), Typeface.BOLD));
        ds.setUnderlineText(false);
    }
}
