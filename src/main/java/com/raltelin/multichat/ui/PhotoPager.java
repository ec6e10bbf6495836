/*
 * Builds the pager from the start index and album name in the intent and the album currently held
 * by AlbumCacheManager, with page count equal to its currentContacts size. The like and comment
 * buttons start disabled with the image spinner showing until setLiked stores the like state and
 * enables them. The album key captured at creation is made current again on every resume. The back
 * button, a tap on the album name, and the back key each finish the screen and clear pending
 * thumbnail requests.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.R;
import com.raltelin.multichat.util.AlbumCacheManager;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ImageCache;
import com.raltelin.multichat.util.MenuHelper;
import com.raltelin.multichat.util.ThemeUtils;

/**
 * Full-screen pager over the album currently held by AlbumCacheManager. The static instance points
 * at the most recently created pager until that pager is destroyed.
 */
public class PhotoPager extends BaseActivity implements View.OnClickListener {
	public static PhotoPager instance;

	PhotoPagerAdapter pagerAdapter;
	ProgressBar imageProgress;

	String albumName = "";

	ViewPager pager;

	/**
	 * Page to open first, from CURRENT_INDEX, default 0.
	 */
	int startIndex;

	/**
	 * Position read by refreshCurrentPage and updateCurrentPhoto to find the shown fragment.
	 */
	public int pagePosition;

	public ProgressBar contentProgress;

	Button backButton;

	ImageButton sendButton;

	boolean ready;

	Button shareButton;
	LinearLayout postLayout;
	EditText postInput;
	Button commentButton;
	Button likeButton;
	/**
	 * Passed to getActionIcon for every button styleButton styles, not only the like button.
	 */
	boolean liked = false;

	TextView contactNameView;
	TextView photoInfoView;
	String albumKey;

	@Override
	protected void onResume() {
		super.onResume();
		// Other screens may switch the shared cache manager to another album; resuming restores
		// this pager's album.
		AlbumCacheManager.getInstance().switchAlbum(albumKey);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		startIndex = intent.getIntExtra("CURRENT_INDEX", 0);
		albumName = intent.getStringExtra("ALBUM_NAME");


		// The theme must be applied before the layout is set.
		ThemeUtils.applyTheme(this);
		setContentView(ThemeUtils.getPhotoLayout());
		
		instance=this;
		initViews();

		// Captured once, after the views are built, and reused by every onResume.
		albumKey = AlbumCacheManager.getInstance().currentAlbumKey;

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), AlbumCacheManager.getInstance().currentContacts.size());

		pager = (ViewPager) findViewById(R.id.photoPager);
		
		
		pager.setOnPageChangeListener(new PhotoPageChangeListener(PhotoPager.this));
		// Keeps two pages on each side of the current one alive.
		pager.setOffscreenPageLimit(2);

		
		pager.setAdapter(pagerAdapter);

	}

	/**
	 * The enabled flag sets both the button state and its text color.
	 */
	private void styleButton(boolean enabled,Button button,int iconType) {
		button.setEnabled(enabled);
		button.setTextColor(getResources().getColor(
				MenuHelper.getGrayTextColor(enabled)));
		button.setCompoundDrawablesWithIntrinsicBounds(MenuHelper.getActionIcon(liked, iconType, (byte) 6), null, null, null);
	}
	
	private void initViews() {
		backButton = (Button) findViewById(R.id.go_back);
		backButton.setOnClickListener(this);
		Drawable d = getResources().getDrawable(
		CommonUtilFunctions.getSmallServiceIcon(String.valueOf(6)));
		backButton.setCompoundDrawablesWithIntrinsicBounds(
				getResources().getDrawable(R.drawable.back_arrow), null, d, null);

		contactNameView = (TextView) findViewById(R.id.contact_name);
		contactNameView.setOnClickListener(this);
		contactNameView.setOnTouchListener(new PhotoFinishTouchListener(PhotoPager.this));
	
		contactNameView.setText(albumName);
		photoInfoView = (TextView) this.findViewById(R.id.photo_info);
		postLayout = (LinearLayout) findViewById(R.id.layout_txtPost);
		postInput = (EditText) findViewById(R.id.txtPost);
		sendButton = (ImageButton) findViewById(R.id.sendMessageButton);
		sendButton.setOnClickListener(new CommentSendListener2(PhotoPager.this));

		likeButton = (Button) findViewById(R.id.btnLikeAndResponse);
		likeButton.setOnClickListener(new LikeToggleListener(PhotoPager.this));
		shareButton = (Button) findViewById(R.id.btnShareAndFavorite);
		shareButton.setVisibility(Button.INVISIBLE);
		commentButton = (Button) findViewById(R.id.btnCommentAndRetwiite);
		commentButton.setOnClickListener(new CommentBoxToggleListener(PhotoPager.this));

		contentProgress = (ProgressBar) findViewById(R.id.loadingContent);
		imageProgress = (ProgressBar) findViewById(R.id.loadingImageData);
		styleActionButtons();

	}

	private void styleActionButtons() {
		commentButton.setTextColor(getResources().getColor(
				MenuHelper.getGrayTextColor(true)));
		shareButton.setTextColor(getResources().getColor(
				MenuHelper.getGrayTextColor(true)));
		likeButton.setTextColor(getResources().getColor(
				MenuHelper.getGrayTextColor(true)));
		likeButton.setCompoundDrawablesWithIntrinsicBounds(MenuHelper
				.getActionIcon(true, 0, (byte) 6), null, null, null);
		commentButton.setCompoundDrawablesWithIntrinsicBounds(MenuHelper
				.getActionIcon(true, 1, (byte) 6), null, null, null);
		shareButton.setCompoundDrawablesWithIntrinsicBounds(MenuHelper
				.getActionIcon(true, 2, (byte) 6), null, null, null);

		imageProgress.setVisibility(View.VISIBLE);
		// Actions stay disabled until setLiked calls enableActions.
		disableActions();

	}

	public void setLiked(boolean like) {
		liked = like;
		enableActions();
	}

	/**
	 * Called from onAttachedToWindow, after onCreate has set the adapter. For index 0 the pager
	 * already shows that page, so no page change fires, ready stays clear for the first swipe and
	 * the prefetch is started here instead.
	 */
	public void startMPService() {
		ready = startIndex != 0;
		pager.setCurrentItem(startIndex);
		if (startIndex == 0) {
			AlbumCacheManager.getInstance().prefetchAround(0);
		}
	}

	public void refreshCurrentPage() {
		if (pagerAdapter != null) {
			pagerAdapter.refreshSelected(pagePosition);
		}
	}


	public void updateCurrentPhoto() {
		((PhotoFragment) pagerAdapter.getFragment(pagePosition)).requestComments();
		hideImageLoading();
	}

	public void showImageLoading() {
		imageProgress.setVisibility(View.VISIBLE);
	}

	public void hideImageLoading() {
		imageProgress.setVisibility(View.GONE);
	}

	/**
	 * Gives the same labels and icons as disableActions; only the enabled flag differs.
	 */
	public void enableActions() {
		if (liked) {
			styleButton(true,likeButton,3);
			likeButton.setText(getResources().getString(R.string.liked));
		} else {
			styleButton(true,likeButton,0);
			likeButton.setText(getResources().getString(R.string.like));

		}
		styleButton(true,commentButton,1);
	}

	public void disableActions() {
		if (liked) {
			styleButton(false,likeButton,3);
			likeButton.setText(getResources().getString(R.string.liked));
		} else {
			styleButton(false,likeButton,0);
			likeButton.setText(getResources().getString(R.string.like));

		}
		styleButton(false,commentButton,1);
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		startMPService();
	}

	@Override
	public void onClick(View v) {
		// Matches the back button or the album name view by id.
		if (v.getId() == this.findViewById(R.id.go_back).getId()
				|| v.getId() == this.findViewById(R.id.contact_name).getId()) {
			this.finish();
			ImageCache.clearPendingThumbRequests();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes and clears pending thumbnails; super still handles the key afterwards.
			this.finish();
			ImageCache.clearPendingThumbRequests();
		}
		return super.onKeyDown(keyCode, event);
	}

}
