/*
 * Wraps a ViewPager that must be its first child, so pages drawn outside the pager's bounds stay
 * visible and touches anywhere on the container drive the pager. Child clipping is off and, from
 * API 11, software layers are used. While the pager is not idle, each scroll callback redraws the
 * container so the overflowing pages move with it.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.raltelin.multichat.util.BitmapUtils;
import com.raltelin.multichat.util.CommonUtilFunctions;

public class PagerContainer extends FrameLayout implements
		ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	boolean scrolling = false;
	public int currentPage = 0;
	private Point center = new Point();
	private Point lastTouch = new Point();

	public PagerContainer(Context context) {
		super(context);
		initialize();
	}

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
		// Lets the pager's side pages draw beyond its bounds inside this container.
		setClipChildren(false);

		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		if (scrolling)
			invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrolling = (state != ViewPager.SCROLL_STATE_IDLE);
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	/**
	 * A missing child or one that is not a ViewPager both end up as this IllegalStateException.
	 */
	@Override
	protected void onFinishInflate() {
		try {
			viewPager = (ViewPager) getChildAt(0);
			viewPager.setOnPageChangeListener(this);

			BitmapUtils
					.resizePagerToScreen(
							viewPager,
							CommonUtilFunctions.getContext().getResources()
									.getDisplayMetrics());
		} catch (Exception e) {
			throw new IllegalStateException(
					"The root child of PagerContainer must be a ViewPager");
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		center.x = w / 2;
		center.y = h / 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouch.x = (int) ev.getX();
			lastTouch.y = (int) ev.getY();
			break;
		}

		// Each gesture is shifted so its down point lands on the container centre. On a 400x200
		// container a down at (100,40) is offset by (100,60), becoming (200,100), and a later move
		// at (150,40) becomes (250,100), so relative motion is kept.
		ev.offsetLocation(center.x - lastTouch.x, center.y - lastTouch.y);

		return viewPager.dispatchTouchEvent(ev);
	}

}
