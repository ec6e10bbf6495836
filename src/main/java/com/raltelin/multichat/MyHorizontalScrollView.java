/*
 * Horizontal container that holds a row of views inside its single child ViewGroup and moves
 * between them only in code, since both touch callbacks return false. attachViews must run first.
 * It stores the callback and the content layout, adds the views hidden, and gives them to a
 * ScrollLayoutListener on the global layout pass. On a configuration change resizeLayout runs with
 * the display size: child 1 is resized to it, child 0 is hidden, and the view scrolls by the
 * display width.
 */
package com.raltelin.multichat;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.raltelin.multichat.ui.SwipeFragmentsContainer;
import com.raltelin.multichat.util.CommonUtilFunctions;

public class MyHorizontalScrollView extends HorizontalScrollView
{
    private Context context;
	private ViewGroup contentLayout;
	private ChildLayoutCallback layoutHelper;
	
	public MyHorizontalScrollView(Context context)
	{
		super(context);
		
		this.context = context;
		setup(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		this.context = context;
		setup(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		this.context = context;
		setup(context);
	}
	
	/**
	 * Needs attachViews to have run, since layoutHelper and contentLayout are set there. On phones
	 * child 1 gets the full size and child 0 gets the width the callback writes into dim[0]. Then
	 * child 0 is hidden and the view scrolls right by newWidth, whether or not the menu is open.
	 */
	public void resizeLayout(int newWidth,int newHeight)
	{
        View v;
		int[] dim = new int[2];
		
		layoutHelper.onLayoutStart();
		
		if(!CommonUtilFunctions.isTablet(context))
		{
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(newWidth, newHeight);
			v = contentLayout.getChildAt(1);
			v.setLayoutParams(layoutParams);
			layoutHelper.measureChild(0, newWidth, newHeight, dim);
			contentLayout.getChildAt(0).getLayoutParams().width = dim[0];
			if(!SwipeFragmentsContainer.menuOpen)
			{
	            contentLayout.getChildAt(0).setVisibility(View.GONE);
				scrollBy(newWidth, 0);
			}
			else
			{
	            contentLayout.getChildAt(0).setVisibility(View.GONE);
				scrollBy(newWidth, 0);
			}
		}
		
		// On tablets child 1's existing params are resized. When the menu is closed, child 0 is
		// hidden and the view scrolls by newWidth in each of the two blocks.
		if(CommonUtilFunctions.isTablet(context))
		{
			contentLayout.getChildAt(1).getLayoutParams().width = newWidth;
			contentLayout.getChildAt(1).getLayoutParams().height = newHeight;
	        if(!SwipeFragmentsContainer.menuOpen||!SwipeFragmentsContainer.menuOpen)
	        {
	            contentLayout.getChildAt(0).setVisibility(View.GONE);
		    	scrollBy(newWidth, 0);
	        }
	        if(!SwipeFragmentsContainer.menuOpen||!SwipeFragmentsContainer.menuOpen)
	        {
		    	scrollBy(newWidth, 0);
	        }
		}
	}

	void setup(Context context)
	{
		this.context = context;
		
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
	}
	
	/**
	 * The scroll view's own first child must be a ViewGroup. Each view is appended to it and
	 * starts INVISIBLE, and visibleIndex goes only to the ScrollLayoutListener.
	 */
	public void attachViews(View[] views, int visibleIndex, ChildLayoutCallback callback)
	{
		layoutHelper = callback;
		
		contentLayout = ((ViewGroup)getChildAt(0));
		
		int i;
		for (i = 0; i < views.length; i++)
		{
			views[i].setVisibility(View.INVISIBLE);
			contentLayout.addView(views[i]);
		}
		
		ScrollLayoutListener listener = new ScrollLayoutListener(this, contentLayout, views, visibleIndex, callback);
		getViewTreeObserver().addOnGlobalLayoutListener(listener);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		// Uses the full display size, so after rotation the main child spans the whole new screen.
		Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)) .getDefaultDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();
		
		resizeLayout(displayWidth, displayHeight);
	}

	/**
	 * Returning false here and in onTouchEvent means this view never takes touches, so the user
	 * cannot drag it and only scrollBy moves it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return false;
	}
}
