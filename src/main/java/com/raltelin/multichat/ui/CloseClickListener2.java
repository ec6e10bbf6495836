/*
 * Click listener that finishes the search activity, whichever view was clicked.
 */
package com.raltelin.multichat.ui;

import android.view.View;

class CloseClickListener2 implements View.OnClickListener {
	final SearchActivity activity;

	CloseClickListener2(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
