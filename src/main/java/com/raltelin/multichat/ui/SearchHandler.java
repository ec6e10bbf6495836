/*
 * Reacts on the handler's thread to search progress messages. Codes 0 and 4 push the de-duplicated
 * pending results into the adapter through the UI thread, and 0 also ends the loading state. Code
 * 1 reports no results or no more results, and code 3 reruns the last query.
 */
package com.raltelin.multichat.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.R;
import com.raltelin.multichat.session.Member;
import com.raltelin.multichat.session.SessionManager;

import java.util.ArrayList;
import java.util.Iterator;

class SearchHandler extends Handler {
	final SearchActivity activity;

	SearchHandler(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0 || msg.what == 4) {
			// Copy the results without duplicates
			ArrayList<Member> copy = new ArrayList<Member>();
			// contains relies on Member.equals, so duplicates are members equal under it, and the
			// first occurrence keeps its position.
			for (Iterator<Member> iterator = SessionManager.pendingSyncs.iterator(); iterator
					.hasNext();) {
				Member listMember = iterator.next();
				if (!copy.contains(listMember))
					copy.add(listMember);
			}
			// The adapter receives this copy rather than the shared pending collection.
			activity.runOnUiThread(new SearchResultsUpdater(this, copy));

			if (copy.size() > 0) // some results so update label
				activity.resultsText.setText(MultichatApplication
						.getInstance().getAppContext()
						.getString(R.string.search_results));

			if (msg.what == 0) {
				activity.progressBar.setVisibility(View.GONE);
				activity.searchButton.setVisibility(View.VISIBLE);
				activity.searchList.finishLoading();
			}
		} else if (msg.what == 1) {
			// An empty adapter means the search found nothing at all; otherwise earlier results
			// stay and only a toast is shown.
			if (activity.searchList.getAdapter().isEmpty())
				((TextView) (activity.findViewById(R.id.search_results)))
						.setText(R.string.no_results);
			else
				Toast.makeText(activity, R.string.no_more_results,
						Toast.LENGTH_SHORT).show();
			activity.searchList.finishLoading();
			activity.searchList.loadMoreButton.setVisibility(View.GONE);
		}

		else if (msg.what == 3) {
			activity.search(SessionManager.lastSyncId);
		}
	}
}
