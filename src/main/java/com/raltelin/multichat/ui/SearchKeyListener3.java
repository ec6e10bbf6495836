/*
 * Runs the adapter's roster search when Enter is pressed in the menu's search box; other key
 * presses go on to the view.
 */
package com.raltelin.multichat.ui;

import android.view.KeyEvent;
import android.view.View;

class SearchKeyListener3 implements View.OnKeyListener {

	final ContactFilterAdapter adapter;

	SearchKeyListener3(ContactFilterAdapter adapter) {
		this.adapter = adapter;
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {

		if ((event.getAction() == KeyEvent.ACTION_DOWN)) {

			if (keyCode == KeyEvent.KEYCODE_ENTER) {

				adapter.performSearch();
				return true;
			}
			return false;
		}
		// Every event other than a key press, including Enter's release, is consumed here.
		return true;
	}
}
