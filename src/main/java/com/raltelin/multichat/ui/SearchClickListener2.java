/*
 * Runs the adapter's roster search when the button beside the menu's search box is clicked.
 */
package com.raltelin.multichat.ui;

import android.view.View;

class SearchClickListener2 implements View.OnClickListener {

	final ContactFilterAdapter adapter;

	SearchClickListener2(ContactFilterAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View v) {
		adapter.performSearch();

	}

}
