/*
 * Slides a newly bound feed row into view and records its position in the adapter. The slide
 * direction comes from comparing that position with the last one animated.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class FeedAnimateRunnable  implements Runnable
{
	final FeedCursorAdapter adapter;
	private final int position;
	private final View view;
	
	FeedAnimateRunnable(FeedCursorAdapter adapter, int position, View view)
	{
		this.adapter = adapter;
		this.position = position;
		this.view = view; 
	}

	@Override
	public void run()
	{
		Animation animation = null;
		
		// chose animation direction
	    if (position >= adapter.lastPosition)
	    {
	        // Scroll down
	        animation = new TranslateAnimation(
	            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	            Animation.RELATIVE_TO_SELF, +0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
	    } 
	    else 
	    {
	        // Scroll up
	        animation = new TranslateAnimation(
	            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	            Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
	    }
		
		animation.setDuration(300);
		view.startAnimation(animation);
		// Written after every run, so the next row is compared with this one.
		adapter.lastPosition = position;
	}
}
