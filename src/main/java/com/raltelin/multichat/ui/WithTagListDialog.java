/*
 * Dialog listing the people tagged in one feed entry. onCreate builds the views, then
 * refreshCursor queries FeedWithTagContract rows whose feedid matches and makes the cursor watch
 * that URI. It then creates the adapter or swaps the new cursor into the existing one, closing the
 * old cursor. A single ContentChangeObserver holding this dialog is registered on every cursor
 * that is queried.
 */
package com.raltelin.multichat.ui;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.R;
import com.raltelin.multichat.database.FeedWithTagContract;

public class WithTagListDialog extends Dialog {

	private String feedId;
	private WithTagListAdapter adapter;
	private ListView listView;
	/**
	 * new Handler() binds to the constructing thread's looper, so the dialog must be constructed
	 * on a thread that has one.
	 */
	private ContentChangeObserver observer = new ContentChangeObserver(this,
			new Handler());
	private Button backButton;

	public WithTagListDialog(Context context, String feedId) {
		super(context);
		this.feedId = feedId;
	}

	final void refreshCursor() {
		String selection = "feedid = ?";
		// feedId is bound as a selection argument; a null feedId becomes the string "null" through
		// String.valueOf.
		Cursor cursor = MultichatApplication
				.getInstance()
				.getAppContext()
				.getContentResolver()
				.query(FeedWithTagContract.contentUri, null, selection,
						new String[] { String.valueOf(feedId) }, null);
		if (cursor != null) {
			// The notification URI makes the cursor react to notifyChange calls on
			// FeedWithTagContract.contentUri.
			cursor.setNotificationUri(getContext().getContentResolver(),
					FeedWithTagContract.contentUri);
			cursor.registerContentObserver(observer);
			// The first call creates the adapter. Later calls pass the new cursor to adapter.swapCursor.
			if (adapter == null) {
				adapter = new WithTagListAdapter(getContext(), cursor);
				listView.setAdapter(adapter);
			} else {
				// swapCursor returns the replaced cursor without closing it, so it is closed here.
				Cursor oldCursor = adapter.swapCursor(cursor);
				if (oldCursor != null)
					oldCursor.close();
			}
		}
	}

	private void setupViews() {
		// requestWindowFeature has to run before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.with_tag_list);
		listView = (ListView) findViewById(R.id.withTagListView);
		backButton = (Button) findViewById(R.id.go_back);
		backButton.setOnClickListener(new WithTagBackClickListener(this));
		listView.setOnItemClickListener(new ContactItemClickListener2(this));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setupViews();
		refreshCursor();
	}
}
