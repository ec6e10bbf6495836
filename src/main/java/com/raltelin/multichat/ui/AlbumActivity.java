/*
 * Shows one photo album as a grid. onCreate reads the album id, name and count from the intent,
 * builds the views, asks the album cache manager for a page of photos, then attaches the grid
 * adapter. startMPService signals the adapter's handler when contacts are cached and switches
 * between the loading spinner and the empty message. The back button, title, network label or back
 * key detach the grid's adapter, finish the activity and drop pending thumbnail requests.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.R;
import com.raltelin.multichat.util.AlbumCacheManager;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ImageCache;
import com.raltelin.multichat.util.ThemeUtils;

public class AlbumActivity extends BaseActivity implements OnClickListener {

	public static AlbumActivity instance;
	AlbumGridAdapter adapter;
    GridView albumGrid;
    public ProgressBar loadingView;
	Button backButton;
	TextView noPhotosView, contactNameView;
	String albumId, albumName;
	int albumCount;

	private void initViews(){
		
		albumGrid = (GridView) findViewById(R.id.albumGrid);
		albumGrid.setOnItemClickListener(new AlbumItemClickListener2(this));
		albumGrid.setOnScrollListener(new AlbumScrollListener(this));

        backButton = (Button) findViewById(R.id.go_back);
		// The back button shows the back arrow on the left and the small service icon for id 6 on
		// the right.
		Drawable ic = getResources().getDrawable(CommonUtilFunctions.getSmallServiceIcon(String.valueOf(6)));
		backButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.back_arrow), null, ic, null);
		backButton.setOnClickListener(this);

        contactNameView = (TextView) findViewById(R.id.contact_name);
		contactNameView.setOnClickListener(this);
		contactNameView.setText(albumName);
        
        loadingView = (ProgressBar) findViewById(R.id.loadingContent);
        noPhotosView = (TextView) findViewById(R.id.noPhotos);
        
		
	}

	public void startMPService(){
		// If contacts are cached, message code 1 goes to the adapter's handler, and the spinner
		// hides only if the adapter already has items.
		if(AlbumCacheManager.getInstance().currentContacts.size() > 0){
			Message msg = new Message();
			msg.what = 1;
			adapter.handler.sendMessage(msg);
			if(adapter.getCount() > 0){
				loadingView.setVisibility(View.GONE);
			}
		} else {
			// The empty message appears only once loading has stopped with nothing cached. While
			// listLoading is true, the spinner stays.
			if(!AlbumCacheManager.getInstance().listLoading){
				loadingView.setVisibility(View.GONE);
				noPhotosView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override public void onClick(View v) {
		if (v.getId() == findViewById(R.id.go_back).getId() || v.getId() == findViewById(R.id.contact_name).getId() 
				|| v.getId() == findViewById(R.id.contact_network).getId()) {
			// The click path detaches the adapter, finishes, then clears thumbnail requests; the
			// back key path clears requests before finishing.
			albumGrid.setAdapter(null);
			finish();
			ImageCache.clearPendingThumbRequests();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		ThemeUtils.applyTheme(this);
		setContentView(ThemeUtils.getAlbumLayout());

		Intent i = getIntent();
		albumId = i.getStringExtra("ALBUM_ID");
		albumName = i.getStringExtra("ALBUM_NAME");
		albumCount = i.getIntExtra("ALBUM_COUNT", 0);
		initViews();
		
		// The load is requested with the cache manager's default page size before the adapter is
		// built.
		AlbumCacheManager.getInstance().loadPhotos(albumId, AlbumCacheManager.defaultPageSize);
		adapter = new AlbumGridAdapter(this);
		albumGrid.setAdapter(adapter);
	}
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Kill any pending requests if back button is pressed
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// Any exception here is swallowed so the key still reaches the base handler.
				albumGrid.setAdapter(null);
				ImageCache.clearPendingThumbRequests();
				finish();
			}catch(Exception e) {}
        }
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override protected void onResume() {
		super.onResume();
		
		// On return, the spinner hides if the adapter already has items; nothing here shows it
		// again.
		if(adapter.getCount() > 0){
			loadingView.setVisibility(View.GONE);
		}
	}
	
}
