/*
 * Starts a search for the typed text when it has at least three characters; otherwise it shows a
 * toast for too-short or empty input.
 */
package com.raltelin.multichat.ui;

import android.view.View;
import android.widget.Toast;

import com.raltelin.multichat.R;
import com.raltelin.multichat.session.SessionManager;

class SearchClickListener implements View.OnClickListener {
	final SearchActivity activity;

	SearchClickListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.searchList.loadMoreButton.setVisibility(View.GONE);
		// Get the input text for searching
		String search_prefix = activity.searchInput.getText().toString();
		int length = search_prefix.length();

		// For example, "ab" has length 2 and only shows the too-short toast, while "abc" starts a
		// search.
		if (length >= 3) {
			// Clear the current list if any
			if (!activity.searchList.getAdapter().isEmpty()) {
				activity.runOnUiThread(new ClearAdapterRunnable(this));
			}

			activity.progressBar.setVisibility(View.VISIBLE);
			// Session state is reset before the search, so SearchHandler later reads only this
			// query's pending results.
			SessionManager.lastSender = "";
			SessionManager.pendingSyncs.clear();

			// Perform the search and pass in the search
			activity.search(search_prefix);

			// Kept so SearchHandler can rerun the same query when it receives message 3.
			SessionManager.lastSyncId = search_prefix;

		} else if (length > 0 && length < 3) {
			Toast.makeText(activity, R.string.search_input_too_short,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, R.string.search_input_empty,
					Toast.LENGTH_SHORT).show();
		}
	}
}
