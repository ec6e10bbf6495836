/*
 * A ListView that refuses to intercept a gesture once its movement since touch-down is mostly
 * horizontal, so child views receive it. Vertical or even gestures fall through to the normal
 * ListView interception.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class PostListView extends ListView {

	// Used for intercept
	private float lastX = 0f;
	private float lastY = 0f;
	private float totalDx;
	private float totalDy;
	
	public PostListView(Context context)
	{
		super(context);
	}
	
	public PostListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public PostListView(Context context, AttributeSet attrs, int defStore)
	{
		super(context, attrs, defStore);
	}
	
	@Override
	public boolean onInterceptTouchEvent (MotionEvent ev) 
	{
		switch (ev.getAction()) 
		{
			case MotionEvent.ACTION_DOWN:
			{
				totalDx = 0f;
				totalDy = 0f;
				lastX = ev.getX();
				lastY = ev.getY();
				break;
			}
					
			case MotionEvent.ACTION_MOVE:
			{
				float newX = ev.getX();
				float newY = ev.getY();
				// Absolute steps are summed, so back-and-forth motion counts fully. Moves of (5,2)
				// then (4,3) give totals 9 and 5, so interception is refused.
				float dx = Math.abs(newX - lastX);
				float dy = Math.abs(newY - lastY);
				totalDx += dx;
				totalDy += dy;
				lastX = newX;
				lastY = newY;
				
				// Mostly horizontal movement: leave the gesture to the child views
				if (totalDx > totalDy)
				{
					return false;
				}
				
				break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
