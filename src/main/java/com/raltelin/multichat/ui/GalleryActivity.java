package com.raltelin.multichat.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.R;
import com.raltelin.multichat.session.AlbumList;
import com.raltelin.multichat.util.AlbumCacheManager;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ThemeUtils;

/**
 * Album grid of the Facebook user USER_ID (the own user without it), titled USER_NAME. A tap opens
 * the album; the load-more button asks for the next page of albums.
 */
public class GalleryActivity extends BaseActivity {

	/**
	 * Static reference, replaced each time a GalleryActivity is created.
	 */
	public static GalleryActivity instance;
	GalleryAdapter adapter;
	GridView albumGrid;
	View progressView;
	View loadMoreButton;
	/**
	 * Album count before the last load-more request.
	 */
	int previousCount;
	/**
	 * lastId of the last album page received, where the next page starts.
	 */
	String pageCursor;

	private void initViews() {
		albumGrid = (GridView) findViewById(R.id.albumGrid);
		albumGrid.setOnItemClickListener(new AlbumItemClickListener(this));

		Button backButton = (Button) findViewById(R.id.go_back);
		Drawable ic = getResources().getDrawable(CommonUtilFunctions.getSmallServiceIcon(String.valueOf(6)));
		backButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.back_arrow), null, ic, null);
		backButton.setOnTouchListener(new GalleryTouchFinishListener(this));

		TextView contactNameView = (TextView) findViewById(R.id.contact_name);
		contactNameView.setText(getIntent().getStringExtra("USER_NAME"));
		contactNameView.setOnClickListener(new NoopGalleryClickListener(this));

		progressView = findViewById(R.id.loadingContent);
		loadMoreButton = findViewById(R.id.load_more_button);
		loadMoreButton.setVisibility(View.INVISIBLE);
		loadMoreButton.setOnClickListener(new GalleryRefreshClickListener(this));
	}

	/**
	 * Called by the session: with true after a page of albums was added, with false after a cover
	 * image was cached. The load-more button shows while the last page added albums and the server
	 * reports more.
	 */
	public void setLiked(boolean pageAdded) {
		runOnUiThread(new GalleryRefreshRunnable(this));
		if (pageAdded) {
			AlbumList info = AlbumCacheManager.getInstance().albumInfo;
			pageCursor = info.lastId;
			progressView.setVisibility(View.GONE);
			boolean more = "t".equalsIgnoreCase(info.more) && adapter.getCount() > previousCount;
			loadMoreButton.setVisibility(more ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		ThemeUtils.applyTheme(this);
		setContentView(ThemeUtils.getGalleryLayout());
		initViews();

		// The adapter reads the album list that loadAlbum sets up, so it is created afterwards.
		Intent i = getIntent();
		AlbumCacheManager.getInstance().loadAlbum(i.getStringExtra("USER_ID"), AlbumCacheManager.defaultPageSize);
		adapter = new GalleryAdapter(this);
		albumGrid.setAdapter(adapter);
		if (adapter.getCount() > 0)
			progressView.setVisibility(View.GONE);
	}
}
