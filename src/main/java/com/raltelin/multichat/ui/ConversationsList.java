/*
 * Fragment that lists conversations. Loader 10 queries the message provider, newest first, for
 * rows that match the service filter and whose contact is in the Roster table, and each result
 * feeds a ContactCursorAdapter. Three observers share one handler. One is registered on the loaded
 * cursor and is notified through the message URI. The other two are registered with the content
 * resolver for the chat info and roster URIs. onStart hands this fragment to the session, wires
 * the list, empty view and listeners, and starts the loader; onResume restarts it; onPause
 * unregisters the observers. Loader and observer errors are swallowed.
 */
package com.raltelin.multichat.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelin.multichat.MultichatMainActivity;
import com.raltelin.multichat.R;
import com.raltelin.multichat.database.ChatInfoContract;
import com.raltelin.multichat.database.MessageContract;
import com.raltelin.multichat.database.RosterContract;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ThemeUtils;

public class ConversationsList extends Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor> {

    LayoutInflater inflater = null;
    ListView conversationList;
    ContactCursorAdapter adapter;
    private View rootView;
    private TextView emptyView;
    private Handler handler = new Handler();

    ConversationsUpdateObserver conversationsObserver = new ConversationsUpdateObserver(this, handler);
    ConversationsChangeObserver contactObserver = new ConversationsChangeObserver(this, handler);
    RosterObserver rosterObserver = new RosterObserver(this, handler);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters from the XML are not applied to
        // any container.
        rootView = inflater.inflate(ThemeUtils.getConversationsListLayout(), null);
        return rootView;
    }

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {}

	public void restartLoader() {
        // Any exception from the loader manager is swallowed, so a failed restart leaves the
        // current list showing.
        try {
            getLoaderManager().restartLoader(10, null, this);
        } catch (Exception ex) {}
	}
	
	public void onCursorLoaded(android.support.v4.content.Loader<Cursor> loader, final Cursor cursor) {
		// Null or closed cursors are ignored, and the adapter keeps its previous rows.
		if(cursor != null && !cursor.isClosed()){
            try{
                cursor.registerContentObserver(conversationsObserver);
                // Changes under the message URI reach the observer just registered on this cursor.
                cursor.setNotificationUri(getActivity().getContentResolver(), MessageContract.contentUri);
                // Earlier registrations are dropped first so each observer is held once. They are removed together in onPause().
                getActivity().getContentResolver().unregisterContentObserver(contactObserver);
                getActivity().getContentResolver().unregisterContentObserver(rosterObserver);
                getActivity().getContentResolver().registerContentObserver(ChatInfoContract.contentUri, false, contactObserver);
                getActivity().getContentResolver().registerContentObserver(RosterContract.contentUri, false, rosterObserver);

                // The first load builds the adapter. Later loads swap the new cursor in and
                // reattach the adapter if the list no longer holds it.
                if (adapter == null){
                    adapter = new ContactCursorAdapter(getActivity(), cursor);
                    conversationList.setAdapter(adapter);
                } else {
                    adapter.swapCursor(cursor);
                    if (conversationList.getAdapter() != adapter) conversationList.setAdapter(adapter);
                }

                // The empty text is set only after a successful load.
                emptyView.setText(getActivity().getString(R.string.noConversations));
            } catch (Exception ex) {}
        }
	}

    @Override public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // For a filter A this gives "(A) and contactid in (Select contactid from Roster)", so
        // messages whose contact is not in the roster are left out.
        String selection = "("
                + CommonUtilFunctions.buildServiceFilter()
                + ") and contactid in (Select contactid from Roster)";
        String order = "timestamp desc";
        return new android.support.v4.content.CursorLoader(getActivity(), MessageContract.contentUri, null, selection, null, order);
    }


    @Override public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor result) {
        onCursorLoaded(loader, result);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyTheme(getActivity());

        // Clears the main activity's first-time flag once this fragment is created.
        MultichatMainActivity.firstTime = false;
    }

	@Override
	public void onStart() {
		super.onStart();

        // Needs the service to be running; this hands the session a reference to this fragment.
        MPService.getInstance().getSession().setConversationsList(this);

        // Relies on rootView from the inflate in onCreateView(...).
        conversationList = (ListView) rootView.findViewById(R.id.conversationList);
        conversationList.setOnTouchListener(new ConversationTouchListener(this));

        // Uses loader id 10, the same id that restartLoader and onResume() reuse.
        getLoaderManager().initLoader(10, null, this);

        emptyView = (TextView) rootView.findViewById(R.id.noConversations);
        // The list shows emptyView while it has no adapter or the adapter has no rows.
        conversationList.setEmptyView(emptyView);

        conversationList.setOnItemClickListener( new ConversationItemClickListener(this));
        conversationList.setOnItemLongClickListener(new ConversationLongClickListener(this));

    }

    @Override
    public void onResume() {
        try {
            // Restarting instead of initialising forces a fresh query each time the fragment
            // resumes, including the resume right after onStart started it.
            getLoaderManager().restartLoader(10, null, this);
        } catch (Exception ex) {
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        try {
            // adapter is null if no cursor was ever loaded; the exception is swallowed and
            // super.onPause() still runs.
            adapter.getCursor().unregisterContentObserver(conversationsObserver);
            // onCursorLoaded registers these again after the next load finishes.
            getActivity().getContentResolver().unregisterContentObserver(contactObserver);
            getActivity().getContentResolver().unregisterContentObserver(rosterObserver);
        } catch (Exception ex) {
        }
        super.onPause();
    }
}
