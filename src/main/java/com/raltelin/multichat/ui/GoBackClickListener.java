/*
 * Closes the search results dialog when its go-back button is clicked.
 */
package com.raltelin.multichat.ui;

import android.view.View;

class GoBackClickListener implements View.OnClickListener {

	final SearchResultsDialog dialog;

	GoBackClickListener(SearchResultsDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {

		dialog.dismiss();

	}
}
