package com.raltelin.multichat.ui;

import android.view.MotionEvent;
import android.view.View;

class ScrollLockTouchListener implements View.OnTouchListener {

	final ChatWindowActivity activity;
	
	ScrollLockTouchListener(ChatWindowActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only move gestures are consumed, and only while the adapter reports scrolling as locked.
		// Other touches pass through.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (ChatWindowActivity.messageAdapter.lastItemOnly) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
}
