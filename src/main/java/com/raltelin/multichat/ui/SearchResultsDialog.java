/*
 * Shows search results in a dialog without a title: the constructor lays out the list and go-back
 * button, then attaches the cursor through an adapter chosen by type. Type 1 uses
 * ContactCursorAdapter2 and type 3 uses SearchResultAdapter; any other type leaves the list with
 * no adapter.
 */
package com.raltelin.multichat.ui;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.raltelin.multichat.R;

public class SearchResultsDialog extends Dialog { 

	private ListView resultList;
	private ContactCursorAdapter2 contactsAdapter;
	private SearchResultAdapter searchAdapter;
	private Button goBackButton;
	/**
	 * Read by SearchResultClickListener to pick the row holder class.
	 */
	int searchType; 
	
	public SearchResultsDialog(Context context, Cursor resultCursor, int type) {
		super(context);
		searchType = type;		
		// initViews must run first, since loadAdapter needs resultList.
		initViews();
		loadAdapter(resultCursor);
	}

	private void initViews() {
		// requestWindowFeature must be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.with_tag_list);

		resultList = (ListView) findViewById(R.id.withTagListView);
		goBackButton = (Button) findViewById(R.id.go_back);
		goBackButton.setText(this.getContext()
				.getString(R.string.search_results));

		goBackButton.setOnClickListener(new GoBackClickListener(this));

		resultList.setOnItemClickListener(new SearchResultClickListener(this));
	}

	private void loadAdapter(Cursor resultCursor) {
		if (searchType == 1) {
			if (contactsAdapter == null) {
				contactsAdapter = new ContactCursorAdapter2(getContext(),
						resultCursor);
				resultList.setAdapter(contactsAdapter);
			} else {
				contactsAdapter.swapCursor(resultCursor);
			}
		} else if (searchType == 3) {
			if (searchAdapter == null) {
				searchAdapter = new SearchResultAdapter(getContext(),
						resultCursor);
				resultList.setAdapter(searchAdapter);
			} else {
				searchAdapter.swapCursor(resultCursor);
			}
		}
	}	
}
