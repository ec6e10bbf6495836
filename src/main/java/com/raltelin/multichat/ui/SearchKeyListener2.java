/*
 * Turns the Enter key into a search button click on key down, and reports Enter as consumed for
 * both down and up; other keys pass through unhandled.
 */
package com.raltelin.multichat.ui;

import android.view.KeyEvent;
import android.view.View;

class SearchKeyListener2 implements View.OnKeyListener {
	final SearchActivity activity;

	SearchKeyListener2(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean processed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER: {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				activity.searchButton.performClick();
			}
			processed = true;
		}
			break;
		}
		return processed;
	}
}
