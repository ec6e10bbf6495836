/*
 * Lists notification feed entries, newest first, by loading FeedsNotificationContract.contentUri
 * through a support CursorLoader into a NotificationCursorAdapter. onCreate builds the views and
 * background and then starts the loader. onLoadFinished registers contentObserver on each
 * delivered cursor, sets the cursor's notification URI, creates the adapter from the first cursor
 * and swaps in later ones. onPause unregisters the observer from the adapter's current cursor.
 * onStart sends a request through the running service's session, calls
 * MPNotificationManager.clearServiceSixNotifications and shows the progress bar.
 */
package com.raltelin.multichat.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.MPNotificationManager;
import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.R;
import com.raltelin.multichat.database.FeedsNotificationContract;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.session.SessionManager;
import com.raltelin.multichat.util.ThemeUtils;

public class NotificationActivity extends BaseActivity implements LoaderCallbacks<Cursor>{

	private NotificationCursorAdapter adapter;
	private Activity activity;
	/**
	 * Static; set to the newest instance in onCreate and never cleared in this class.
	 */
	static NotificationActivity activeInstance;
	private LinearLayout mainLayout;
	private ListView notificationList;
	/**
	 * Created with the activity, and its no-argument Handler is bound to the looper of the thread
	 * that constructs the activity.
	 */
	private NotificationChangeObserver contentObserver = new NotificationChangeObserver(this, new Handler());
	private Button backButton;
	ProgressBar loadingIndicator;
	
	/**
	 * Only the first cursor creates the adapter; later calls do nothing, and onLoadFinished swaps
	 * the new cursor in.
	 */
	private void attachAdapter(Cursor c){
		if(notificationList.getAdapter() == null){
			this.adapter = new NotificationCursorAdapter(this.activity, c);
			notificationList.setAdapter(adapter);
		}
	}
	
	private void showLoading(){
		loadingIndicator.setVisibility(View.VISIBLE);
		SessionManager.sessionStatus = 0;
	}
	
	/**
	 * The request is skipped when either the service or its session is null.
	 */
	private void reportPresence(){
		if (MPService.getInstance() != null && MPService.getInstance().getSession() != null)
			MPService.getInstance().getSession().sendNickRequest("T");
	}
	
	private void startLoader() {
		// Uses loader id 9. initLoader reuses an existing loader with that id, or else calls
		// onCreateLoader.
		getSupportLoaderManager().initLoader(9, null, this);
	}
	
	private void initViews(){
		ThemeUtils.applyTheme(this);
    	setContentView(R.layout.notification_list);
    	mainLayout = (LinearLayout)this.findViewById(R.id.notif_main_layout);
    	notificationList = (ListView)this.findViewById(R.id.notificationList);
    	loadingIndicator = (ProgressBar)findViewById(R.id.ntfcNotLoaded);
    	loadingIndicator.setVisibility(View.VISIBLE);
    	backButton = (Button)this.findViewById(R.id.go_back);
    	backButton.setOnClickListener(new NotificationFinishListener(this));
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		// A null projection returns all columns, sorted by notificationdate, newest first.
		CursorLoader cl = new CursorLoader(activity, FeedsNotificationContract.contentUri, null, null, null, "notificationdate desc");
		return cl;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor newCursor) {
		// Any exception while wiring the cursor is swallowed, so the list keeps its previous
		// contents.
		if (newCursor != null) {
			try {
				newCursor.registerContentObserver(contentObserver);
				newCursor.setNotificationUri(activity.getContentResolver(), FeedsNotificationContract.contentUri);
				attachAdapter(newCursor);
				adapter.swapCursor(newCursor);
			} catch(Exception e) {
				
			}
		}
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
       // The background is set for the new orientation before the superclass handles the change.
       MultichatApplication.getInstance().setBackgroundFor(mainLayout, newConfig.orientation);
       super.onConfigurationChanged(newConfig);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.activity = this;
		activeInstance = this;
		initViews();
		MultichatApplication.getInstance().setBackgroundFor(mainLayout, getResources().getConfiguration().orientation);
		startLoader();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Before the first load the adapter is null; the resulting exception is caught, so pausing
		// early is harmless.
		try {
			adapter.getCursor().unregisterContentObserver(contentObserver);
		} catch(Exception e){
		}
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		
		reportPresence();
		MPNotificationManager.clearServiceSixNotifications();
	   	
	   	showLoading();
	}
}
