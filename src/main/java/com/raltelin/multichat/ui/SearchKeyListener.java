/*
 * Runs the menu adapter's contact search when Enter is pressed in the query field.
 */
package com.raltelin.multichat.ui;

import android.view.KeyEvent;
import android.view.View;

class SearchKeyListener implements View.OnKeyListener {
	SearchKeyListener(final ExpandableMenuAdapter e) {
		adapter = e;
	}
	final ExpandableMenuAdapter adapter;
	@Override
	public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
		// Enter key-downs and all non-down actions, such as key-up, are consumed. Other key-downs
		// return false so the field still receives typed characters.
		boolean ret = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				adapter.performSearch();
			} else
				ret = false;
		}
		return ret;
	}
}
