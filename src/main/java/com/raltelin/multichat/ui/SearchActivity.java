/*
 * Sends a search term to the session as a room request and lists the replies in a ContactAdapter.
 * onCreate depends on its call order. readIntentExtras resets SessionManager's shared pending list
 * and last sender. initViews creates the base activity and wires the views. startMPService points
 * the session's search handler at this screen's SearchHandler. setupAdapter then copies the reset
 * list into the adapter. initialLoad is true only from onCreate until the first onResume.
 */
package com.raltelin.multichat.ui;

import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.R;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.session.Member;
import com.raltelin.multichat.session.SessionManager;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ThemeUtils;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {

	TextView resultsText;
	EditText searchInput;
	ImageButton searchButton;
	private ImageButton backButton;
	LoadMoreListView searchList;
	ProgressBar progressBar; 
	ContactAdapter adapter;

	/**
	 * Taken from the "network" intent extra, 0 when absent; search only acts on 5 or 6.
	 */
	private int network;
	private boolean initialLoad;

	private Handler searchHandler = new SearchHandler(this);
	
	private void initViews(Bundle savedInstanceState) {
        // The base class is created here rather than at the top of onCreate, so readIntentExtras
        // has already reset the shared state by then.
        super.onCreate(savedInstanceState);
	    ThemeUtils.applyTheme(this);
		setContentView(ThemeUtils.getSearchFriendsLayout());
		
		resultsText = (TextView) findViewById(R.id.search_results);
		
		searchInput = (EditText) findViewById(R.id.search_input);
		
		searchInput.setOnKeyListener(new SearchKeyListener2(this));
		
		searchList = (LoadMoreListView) findViewById(R.id.searchList);
		searchList.setHandler(searchHandler);
		
		progressBar= (ProgressBar)findViewById(R.id.searchProgressBar);
		searchInput = (EditText)findViewById(R.id.search_input);
		searchButton = (ImageButton)findViewById(R.id.search_button);
		searchButton.setOnClickListener(new SearchClickListener(this));
		
		backButton = (ImageButton) findViewById(R.id.go_back);
		backButton.setOnClickListener(new CloseClickListener2(this));
		
		searchList.setOnItemClickListener(new ContactItemClickListener(this));
	}

	private void startMPService() {
		MPService.getInstance().getSession().setSearchHandler(searchHandler);
	}
	
	private void setupAdapter() {
		// The list gets its own copy: replies fill pendingSyncs on the session's thread, and SearchHandler
		// copies them in on the UI thread.
		adapter = new ContactAdapter(CommonUtilFunctions.getContext(), ThemeUtils.getFffsNodeLayout(), new ArrayList<Member>(SessionManager.pendingSyncs));
		searchList.setAdapter(adapter);
		// On the first load, any rows that reached the adapter are dropped, so the screen opens
		// with an empty list.
		if(initialLoad && ! searchList.getAdapter().isEmpty()) {
		    adapter.clearItems();
		}
	}

	/**
	 * Resets the shared pending list and last sender; must run before setupAdapter, which builds
	 * the adapter from SessionManager.pendingSyncs.
	 */
	private void readIntentExtras() {
		network = getIntent().getIntExtra("network", 0);
		SessionManager.pendingSyncs = new ArrayList<String>();
		SessionManager.lastSender = "";
	}

	/**
	 * Only networks 5 and 6 send a request, passing the network as a byte. Any other value,
	 * including the default 0, sends nothing.
	 */
	protected void search(String term) {
		if (network == 6) {
			
			MPService.getInstance().getSession().sendRoomRequest(term, (byte)6); 
		}
		if (network == 5) {
			MPService.getInstance().getSession().sendRoomRequest(term, (byte)5);		
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    initialLoad = true;
	    readIntentExtras();
		initViews(savedInstanceState);
		startMPService();
		setupAdapter();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Later setupAdapter calls no longer clear the list.
        initialLoad = false;
    }
}
