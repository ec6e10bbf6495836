/*
 * Gives the touched view focus on a press or release when it does not already have it, and returns
 * false so the view's own touch handling still runs.
 */
package com.raltelin.multichat.ui;

import android.view.MotionEvent;
import android.view.View;

class WebDialogTouchListener implements View.OnTouchListener {

	final WebDialog dialog;

	WebDialogTouchListener(WebDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			if (!v.hasFocus()) {
				v.requestFocus();
			}
			break;
		default:
			break;
		}
		return false;
	}
}
