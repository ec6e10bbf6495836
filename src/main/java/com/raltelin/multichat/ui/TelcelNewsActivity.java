/*
 * Shows the rows of NewsContract in a TelcelNewsList through a CursorLoader with id 17, with a
 * banner ad appended to the telcelMain layout. Each finished load reaches populateList. That
 * method builds the NewsAdapter from the first non-null cursor, swaps in later cursors and stores
 * the row count in the static newsCount. onCreate resets the counts, and onDestroy clears the
 * shared progress bar only if this activity owns it.
 */
package com.raltelin.multichat.ui;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.R;
import com.raltelin.multichat.database.NewsContract;
import com.raltelin.multichat.service.MPService;
import com.google.ads.AdRequest;

public class TelcelNewsActivity extends BaseActivity implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor>{
	
	/**
	 * Static so other classes can reach the current screen's progress bar; cleared in onDestroy.
	 */
	public static ProgressBar loadingProgressBar;

	public static int newsCount = 0;
	public static int pendingCount = 0;

	public static Handler refreshHandler = new NewsCountdownHandler();
	
	public TelcelNewsList newsList;

	private Button backButton;

	private NewsAdapter adapter;
	
	private com.google.ads.AdView adView;
	
	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// All columns and all rows, in the provider's default order.
		return new android.support.v4.content.CursorLoader(this,
				NewsContract.contentUri,
		        null, 
		        null, 
		        null, 
		        null);
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {}
	
	public void populateList(android.support.v4.content.Loader<Cursor> loader, Cursor cursor) {
		try{
			if(cursor != null){
				if(adapter == null){
					adapter = new NewsAdapter(this, cursor);
					newsList.setAdapter(adapter);
					// Sent only when the adapter is first created, so message 57 goes to the
					// session once per activity instance.
					MPService.getInstance().getSession().callbackHandler.sendEmptyMessage(57);
				}
				else{
					adapter.changeCursor(cursor);
				}
				
				// Set only for non-null cursors; an exception from the adapter is swallowed and
				// leaves the previous count.
				newsCount = cursor.getCount();
				
			}
		}catch(Exception e){
			//dont do anything
		}
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
		populateList(loader, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// Restarting loader 17 reruns the query, and the result reaches the existing adapter
		// through changeCursor. The ad is then rebuilt: the old view is removed and destroyed, and
		// a new one is added and loaded.
		getSupportLoaderManager().restartLoader(17, null, this);
		LinearLayout rl = (LinearLayout) findViewById(R.id.telcelMain);
		rl.removeView(adView);
		
		if(adView != null)
			adView.destroy();
		
		adView = new com.google.ads.AdView(this, com.google.ads.AdSize.BANNER, "YOUR_AD_UNIT_ID");
		rl.addView(adView);
		adView.loadAd(new AdRequest());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.new_telcel_news);   
		
	    newsCount = 0;
	    pendingCount = 0;
		
		newsList = (TelcelNewsList) findViewById(R.id.telcel_news_list);
		backButton = (Button)findViewById(R.id.go_back);
		backButton.setOnClickListener(new NewsCloseListener(this));
		
		loadingProgressBar = (ProgressBar)findViewById(R.id.loadingNews);
		getSupportLoaderManager().initLoader(17, null, this);
		
		LinearLayout rl = (LinearLayout) findViewById(R.id.telcelMain);
		adView = new com.google.ads.AdView(this, com.google.ads.AdSize.BANNER, "YOUR_AD_UNIT_ID");
		rl.addView(adView);
		adView.loadAd(new AdRequest());
	}
	
	@Override
	protected void onDestroy() {
		if(adView != null) adView.destroy();	// Destroy ADS
		// The static is cleared only when it belongs to this instance, so a progress bar set by a
		// newer instance's onCreate is kept.
		if(loadingProgressBar != null && loadingProgressBar.getContext() == this)
			loadingProgressBar = null;
	   	super.onDestroy();
	}
}
