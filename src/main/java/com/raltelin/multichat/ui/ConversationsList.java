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

public class ConversationsList extends Fragment implements android.support.v4.app.aa {

    LayoutInflater inflater = null;
    ListView conversationList;
    ContactCursorAdapter adapter;
    private View rootView;
    private TextView emptyView;
    private Handler handler = new Handler();

    /**
     * All three observers deliver on the same handler.
     */
    ConversationsUpdateObserver conversationsObserver = new ConversationsUpdateObserver(this, handler);
    ConversationsChangeObserver contactObserver = new ConversationsChangeObserver(this, handler);
    RosterObserver rosterObserver = new RosterObserver(this, handler);

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ThemeUtils.getConversationsListLayout(), null);
        return rootView;
    }

	@Override
	public void a(android.support.v4.a.d loader) {}

	public void restartLoader() {
        try {
            // Any exception while restarting is silently ignored.
            h().b(10, null, this);
        } catch (Exception ex) {}
	}
	
	public void onCursorLoaded(android.support.v4.a.d loader, final Cursor cursor) {
		// A null or already closed cursor is ignored, leaving the list unchanged.
		if(cursor != null && !cursor.isClosed()){
            try{
                cursor.registerContentObserver(conversationsObserver);
                cursor.setNotificationUri(c().getContentResolver(), MessageContract.contentUri);
                // These registrations repeat on every load. They are removed together in l().
                c().getContentResolver().registerContentObserver(ChatInfoContract.contentUri, false, contactObserver);
                c().getContentResolver().registerContentObserver(RosterContract.contentUri, false, rosterObserver);

                if (adapter == null){
                    adapter = new ContactCursorAdapter(c(), cursor);
                    conversationList.setAdapter(adapter);
                } else {
                    // The existing adapter is reused with the new cursor rather than being
                    // rebuilt.
                    adapter.b(cursor);
                    conversationList.setAdapter(adapter);
                }

                // The empty-list text is set only after a load, so it reflects actual data.
                emptyView.setText(c().getString(R.string.noConversations));
            } catch (Exception ex) {}
        }
	}

    @Override public android.support.v4.a.d a(int id, Bundle args) {
        // Keeps rows matching the service filter whose contactid is in Roster, newest first.
        String selection = "("
                + CommonUtilFunctions.buildServiceFilter()
                + ") and contactid in (Select contactid from Roster)";
        String order = "timestamp desc";
        return new android.support.v4.a.c(c(), MessageContract.contentUri, null, selection, null, order);
    }


    @Override public void a(android.support.v4.a.d loader, Object result) {
        onCursorLoaded(loader, (Cursor) result);
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        ThemeUtils.applyTheme(c());

        // Cleared once this fragment has been set up.
        MultichatMainActivity.firstTime = false;
    }

	@Override
	public void j() {
		super.j();

        // MPService must already be created; this fragment becomes the session's listener.
        MPService.getInstance().getSession().setListener(this);

        // Relies on rootView from the inflate in a(...).
        conversationList = (ListView) rootView.findViewById(R.id.conversationList);
        conversationList.setOnTouchListener(new ConversationTouchListener(this));

        // Uses loader id 10, the same id that restartLoader and k() reuse.
        h().a(10, null, this);

        emptyView = (TextView) rootView.findViewById(R.id.noConversations);
        conversationList.setEmptyView(emptyView);

        conversationList.setOnItemClickListener( new ConversationItemClickListener(this));
        conversationList.setOnItemLongClickListener(new ConversationLongClickListener(this));

    }

    @Override
    public void k() {
        try {
            h().b(10, null, this);
        } catch (Exception ex) {
        }

        super.k();
    }

    @Override
    public void l() {
        try {
            // adapter is null if no cursor was ever loaded; the exception is swallowed and
            // super.l() still runs.
            adapter.a().unregisterContentObserver(conversationsObserver);
            c().getContentResolver().unregisterContentObserver(contactObserver);
            c().getContentResolver().unregisterContentObserver(rosterObserver);
        } catch (Exception ex) {
        }
        super.l();
    }
}
