package com.raltelin.multichat.ui;

import android.view.View;

import com.raltelin.multichat.ChildLayoutCallback;

/**
 * Shrinks the width of the child at position 0: by 45% (up to 480 wide) or 65% when it is wider than high,
 * otherwise by 25%.
 */
class ImageSizeAdjuster implements ChildLayoutCallback {
    int width;
    View view;
    
    public ImageSizeAdjuster(View v) {
    	this.view = v;
    }
    
    @Override
    public void onLayoutStart() {
    	width = this.view.getMeasuredWidth();
    }
    
    @Override
    public void measureChild(int index, int w, int h, int[] dimensions) {
    	// Children other than index 0 keep their measured size.
    	dimensions[0] = w;
    	dimensions[1] = h;
    	
        if (index == 0) {
        	if (w > h) {
        		if (w <= 480) {
        			// Truncated to int: w = 400 gives 220, w = 333 gives 183, and w = 480 gives
        			// 264.
        			dimensions[0] = (int) (w - (w * .45));
        		} else {
        			// w = 481 drops to 168, below the 264 of a 480-wide child.
        			dimensions[0] = (int) (w - (w * .65));
        		}
        	} else {
        		// w = 300 gives 225.
        		dimensions[0] = (int) (w - (w * .25));
        	}
        }
    }
}
