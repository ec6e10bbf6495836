/*
 * Whenever the favourite feed list is touched, this copies the enable_animations preference
 * (default false) into FeedCursorAdapter's shared animation flag.
 */
package com.raltelin.multichat.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.raltelin.multichat.log.Prefs;

class AnimationTouchListener2 implements OnTouchListener {
	final FavoritesFragment fragment;

	AnimationTouchListener2(FavoritesFragment favoritesFragment) {
		super();
		fragment = favoritesFragment;
	}
	
    @Override
    public boolean onTouch(View view, MotionEvent event) {
    	FeedCursorAdapter.animationsEnabled = Prefs.getPrefBool("enable_animations", false);
    	// Returning false leaves the touch unconsumed, so the list still scrolls and receives
    	// clicks.
    	return false;
    }
}
