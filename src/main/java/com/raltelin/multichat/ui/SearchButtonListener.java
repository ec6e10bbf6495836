/*
 * Runs the menu adapter's contact search when the search button next to the query field is tapped.
 */
package com.raltelin.multichat.ui;

import android.view.View;

class SearchButtonListener implements View.OnClickListener {
	SearchButtonListener(final ExpandableMenuAdapter e) {
		adapter = e;
	}
	final ExpandableMenuAdapter adapter;
	@Override
	public void onClick(final View v) {
		adapter.performSearch();
	}
}
