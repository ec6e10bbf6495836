/*
 * Opens the chat window for a tapped search result and closes the dialog, taking the contact id
 * from the row's view holder.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.raltelin.multichat.util.CommonUtilFunctions;

class SearchResultClickListener implements AdapterView.OnItemClickListener { 

	final SearchResultsDialog dialog;

	SearchResultClickListener(SearchResultsDialog dialog) {
		this.dialog = dialog;
	}

	public void onItemClick(AdapterView listView, View view, int which, long id) { 
		CommonUtilFunctions.fadeIn(view, 1.0F, 0.4F);

		String szContactId = "";
		// Type 1 lists use ContactCursorAdapter2, so the tag is read as a ContactItemViewHolder;
		// other types use SearchResultViewHolder.
		if (dialog.searchType==1) {
			szContactId = ((ContactItemViewHolder) view.getTag()).contactId;
		} else {
			szContactId = ((SearchResultViewHolder)view.getTag()).contactId;
		}

		Intent intent = new Intent(dialog.getContext(), ChatWindowActivity.class);
		intent.putExtra("szContactId", szContactId);
		dialog.getContext().startActivity(intent);
		dialog.dismiss();
	}
}
