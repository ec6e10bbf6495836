package com.raltelin.multichat.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raltelin.multichat.R;
import com.raltelin.multichat.database.AccountsContract;
import com.raltelin.multichat.database.FeedsContract;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ThemeUtils;

/**
 * Social feed page of the main screen: the feeds of the shown social accounts through loader 1,
 * newest first, with pull to refresh and load more.
 */
public class FeedList extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

	/**
	 * Set when an account is switched; the next onResume reloads the list.
	 */
	public static boolean needsRefresh = false;

	ListView listView;
	FeedCursorAdapter adapter;
	/**
	 * LoadMoreDataTask and PullToRefreshDataTask wait on these until the next load arrives.
	 */
	final Object loadMoreLock = new Object();
	final Object pullRefreshLock = new Object();
	private View rootView;
	private Handler handler = new Handler();
	private FeedsChangeObserver feedsObserver = new FeedsChangeObserver(this, handler);
	private AccountsChangeObserver accountsObserver = new AccountsChangeObserver(this, handler);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(ThemeUtils.getFeedListLayout(), null);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		MPService.getInstance().getSession().setFeedList(this);
		MPService.getInstance().getSession().setFeedsHandler(new FeedListLoadHandler(this));

		listView = (ListView) rootView.findViewById(R.id.feedlistlayout);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(new FeedListLongClickListener(this));
		listView.setOnTouchListener(new FeedListTouchListener(this));
		((PullAndLoadListView) listView).setOnRefreshListener(new PullToRefreshListener(this));

		// The observers listen before the first load, so that feeds stored or accounts signed in
		// while it runs reload the list.
		getActivity().getContentResolver().registerContentObserver(FeedsContract.contentUri, false, feedsObserver);
		getActivity().getContentResolver().registerContentObserver(AccountsContract.contentUri, false, accountsObserver);
		getLoaderManager().initLoader(1, null, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (needsRefresh) {
			needsRefresh = false;
			refreshAccounts();
		}
	}

	@Override
	public void onStop() {
		try {
			getActivity().getContentResolver().unregisterContentObserver(feedsObserver);
			getActivity().getContentResolver().unregisterContentObserver(accountsObserver);
		} catch (Exception ex) {
		}
		super.onStop();
	}

	/**
	 * Reloads the list with the current account filter.
	 */
	public void refreshAccounts() {
		try {
			getLoaderManager().restartLoader(1, null, this);
		} catch (Exception ex) {
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(), FeedsContract.contentUri, null, CommonUtilFunctions.buildFeedNetworkFilter(), null, "feeddate desc");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			try {
				cursor.setNotificationUri(getActivity().getContentResolver(), FeedsContract.contentUri);

				if (adapter == null) {
					adapter = new FeedCursorAdapter(cursor, getActivity());
					listView.setAdapter(adapter);
					// Load more reads the adapter on each scroll, so it listens once there is one.
					((PullAndLoadListView) listView).setOnLoadMoreListener(new ListVisibilityListener(this));
				} else
					adapter.swapCursor(cursor);
			} catch (Exception ex) {
			}
		}
		// New rows end the wait of a pending refresh or load more.
		synchronized (loadMoreLock) {
			loadMoreLock.notifyAll();
		}
		synchronized (pullRefreshLock) {
			pullRefreshLock.notifyAll();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * A post with a picture offers save or copy; the text of a post without one is copied.
	 */
	boolean onItemLongClick(View view, int position, long id) {
		FeedViewHolder2 holder = (FeedViewHolder2) view.getTag();
		if (holder != null) {
			String text = holder.textView.getText().toString();
			holder.feedImageView.buildDrawingCache();
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			FeedItemDialogListener listener = new FeedItemDialogListener(this, holder, text);
			if (!holder.picId.equalsIgnoreCase("")) {
				builder.setTitle("").setItems(R.array.save_picture_items, listener);
				builder.show();
			} else
				listener.onClick(builder.create(), 1);
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FeedViewHolder2 holder = (FeedViewHolder2) view.getTag();
		if (holder == null)
			return;
		Intent postIntent = new Intent(getActivity(), PostActivity.class);
		postIntent.putExtra("szPostId", holder.feedId);
		postIntent.putExtra("szFeedUserId", holder.userId);
		postIntent.putExtra("szUserService", holder.service);
		startActivity(postIntent);
	}
}
