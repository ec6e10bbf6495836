/*
 * View pager that treats any horizontal scroll view under a touch as scrollable, so horizontal
 * drags there go to that view instead of turning the page.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class CustomViewPager extends ViewPager {
	
	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	@Override
	protected boolean canScroll (View v, boolean checkV, int dx, int x, int y) {
		// Returns true without looking at dx or the scroll position.
		if (v instanceof HorizontalScrollView) {
	        return true;
	    }

	    return super.canScroll(v, checkV, dx, x, y);
	}
}
