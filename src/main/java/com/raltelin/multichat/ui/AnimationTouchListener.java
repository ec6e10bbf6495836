/*
 * On every touch of the view it is attached to, copies the "enable_animations" preference (false
 * when unset) into FeedCursorAdapter's shared static flag, without consuming the touch.
 */
package com.raltelin.multichat.ui;

import android.view.MotionEvent;
import android.view.View;

import com.raltelin.multichat.log.Prefs;

class AnimationTouchListener implements View.OnTouchListener
{
	final MyFavorites favorites;
	
	AnimationTouchListener(MyFavorites favorites1)
    {
		favorites = favorites1;
    }
    
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent)
	{
		FeedCursorAdapter.animationsEnabled = Prefs.getPrefBool("enable_animations", false);
		return false;
	}

}
