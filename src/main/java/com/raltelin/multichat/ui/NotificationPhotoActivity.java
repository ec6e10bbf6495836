/*
 * Shows one album photo opened from a notification, with its caption, like count and comment list,
 * plus like and comment actions. onCreate registers the activity with the session, builds the
 * views, binds listeners, reads the photo and user from the intent extras, then requests the large
 * image and shows any cached Feed at once. showPhoto and setComments update the screen through a
 * static cache keyed by the static photoId. Liked state comes from a local content provider table
 * plus a static flag that refreshInfo rereads on every refresh.
 */
package com.raltelin.multichat.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.R;
import com.raltelin.multichat.database.AlbumPictureLikesContract;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.session.Feed;
import com.raltelin.multichat.session.SessionManager;
import com.raltelin.multichat.util.AlbumCacheManager;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ImageKind;
import com.raltelin.multichat.util.ImageLoader;
import com.raltelin.multichat.util.MenuHelper;
import com.raltelin.multichat.util.ThemeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NotificationPhotoActivity extends BaseActivity {
	/**
	 * Static map from photo id to Feed, so it outlives the activity and a reopened photo is shown
	 * immediately. showPhoto stores entries under feed.name but every read uses photoId, so the
	 * two must be equal.
	 */
	private static Map photoCache = new HashMap();
	/**
	 * Static, so opening a second instance overwrites the id the first one reads.
	 */
	public static String photoId = "";
	/**
	 * Static like flag, recomputed from the provider in refreshInfo and flipped by toggleLike.
	 */
	static boolean liked = false;
	String userId;
	EditText postInput;
	private String userName;
	private String userType;
	private String userPicId;
	private ListView commentList;
	private Button backButton;
	private ProgressBar loadingView;
	private Button commentButton;
	private Button likeButton;
	private Button shareButton;
	private LinearLayout buttonBar;
	private View headerView;
	private ImageView photoImage;
	private TextView descView;
	private TextView infoView;
	private Button seeCommentsButton;
	private ImageButton sendButton;
	LinearLayout postLayout;
	private String description;
	private String likesText;
	private FeedAdapter commentAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the session; onDestroy clears the registration only while it
		// still points at this instance.
		MPService.getInstance().getSession()
				.setNotificationPhoto(NotificationPhotoActivity.this);
		initViews();
		bindClickListeners();
		// Must run before loadPhoto, which reads photoId and userName.
		readIntentExtras();
		loadPhoto();
	}

	@Override
	protected void onDestroy() {
		// Only the screen the session still holds clears it.
		if (MPService.getInstance().getSession().getPhotoActivity() == NotificationPhotoActivity.this) {
			MPService.getInstance().getSession().setNotificationPhoto(null);
		}
		super.onDestroy();
	}

	/**
	 * Needs description and likesText already set by showPhoto and a cache entry for photoId,
	 * which is cast without a null check. The comments count drives the see-comments button: 0
	 * hides it, 1 uses the singular string, and 5 gives "5 " followed by the plural string.
	 */
	private void refreshInfo(int comments) {
		descView.setVisibility(description.equalsIgnoreCase("") ? View.GONE
				: View.VISIBLE);
		infoView.setVisibility(likesText.equalsIgnoreCase("") ? View.GONE
				: View.VISIBLE);
		descView.setText(description);
		infoView.setText(likesText);
		

		if (comments != 0) {
			if (comments == 1) {
				seeCommentsButton.setText(comments
						+ " "
						+ MultichatApplication.getInstance().getResources()
								.getString(R.string.fbkOneComments));
				seeCommentsButton.setVisibility(View.VISIBLE);
			} else {
				seeCommentsButton.setText(comments
						+ " "
						+ MultichatApplication.getInstance().getResources()
								.getString(R.string.fbkComments));
				seeCommentsButton.setVisibility(View.VISIBLE);
			}
		} else {
			seeCommentsButton.setVisibility(View.GONE);
		}

		if (((Feed) photoCache.get(photoId)).photos != null) {
			// commentAdapter is created in initViews, so this compares item counts: an empty
			// adapter is replaced by one built on the cached list, otherwise the items are swapped
			// in.
			if (commentAdapter != null && commentAdapter.getCount() == 0) {
				commentAdapter = new FeedAdapter(
						NotificationPhotoActivity.this, (byte) 6,
						((Feed) photoCache.get(photoId)).photos);
				commentList.setAdapter(commentAdapter);
			} else {
				commentAdapter.setItems(((Feed) photoCache.get(photoId)).photos);
			}
		}
		
		// The id is quoted with sqlEscapeString before being put into the selection.
		String selection = "pictureid = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(photoId));
		Cursor likeCursor = getContentResolver().query(
				AlbumPictureLikesContract.contentUri, null, selection, null,
				null);
		liked = false;
		// Any matching row means the photo is liked.
		if (likeCursor.getCount() > 0) {
			liked = true;
		}

		updateLikeButton();
		likeCursor.deactivate();
		likeCursor.close();
		// The spinner shown since initViews is hidden only here, so it stays up until showPhoto
		// runs.
		loadingView.setVisibility(View.GONE);

	}

	void postComment(String comment) {
		// Null or empty text sends nothing and leaves the input box as it is.
		if (comment != null && !comment.equalsIgnoreCase("")) {
			SessionManager.receivingEnabled = true;
			MPService.getInstance()
					.getSession()
					.sendFeedUpdate(photoId, comment, (byte) 6);
			// The input is cleared and its layout hidden only after the update is sent.
			postInput.setText("");
			postLayout.setVisibility(View.GONE);
			}
	}

	private void initViews() {
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.notification_photo);

		commentList = (ListView) findViewById(R.id.ntfc_photo_commentList);
		loadingView = (ProgressBar) findViewById(R.id.ntfc_photoNotLoaded);
		loadingView.setVisibility(View.VISIBLE);
		backButton = (Button) findViewById(R.id.ntfc_photo_go_back);
		// Inflated without a parent because it is attached as a list header below.
		headerView = View.inflate(NotificationPhotoActivity.this,
				R.layout.photo_header, null);
		buttonBar = (LinearLayout) findViewById(R.id.ntfc_photo_botonera);
		// Darkens the button bar's background drawable with the transparent_back color.
		buttonBar
				.getBackground()
				.setColorFilter(
						getResources().getColor(R.color.transparent_back),
						PorterDuff.Mode.DARKEN);

		postLayout = (LinearLayout) findViewById(R.id.layout_txtNtfcPhotoPost);
		postInput = (EditText) findViewById(R.id.ntfcTxtPost);
		sendButton = (ImageButton) findViewById(R.id.ntfc_photo_sendMessageButton);
		likeButton = (Button) findViewById(R.id.ntfc_photo_btnLike);

		shareButton = (Button) findViewById(R.id.ntfc_photo_btnShare);
		// INVISIBLE keeps the share button's space in the bar while hiding it.
		shareButton.setVisibility(Button.INVISIBLE);
		commentButton = (Button) findViewById(R.id.ntfc_photo_btnComment);

		photoImage = (ImageView) headerView.findViewById(R.id.photo_img);
		descView = (TextView) headerView.findViewById(R.id.txtPhotoDesc);
		infoView = (TextView) headerView.findViewById(R.id.txtPhotoInfo);

		seeCommentsButton = (Button) headerView
				.findViewById(R.id.btnSeeComments);

		
		// The header is added before setAdapter, an order older Android versions require. It also
		// makes the list adapter's count one higher than the comment count, which startMPService
		// relies on.
		commentList.addHeaderView(headerView);
		// Starts empty so refreshInfo and setComments can see that no comments have been loaded
		// yet.
		commentAdapter = new FeedAdapter(
				NotificationPhotoActivity.this, (byte) 6,
				new ArrayList());
		commentList.setAdapter(commentAdapter);
		seeCommentsButton.setVisibility(Button.GONE);
		descView.setVisibility(View.GONE);
		infoView.setVisibility(View.GONE);

		styleButtons();
	}

	private void bindClickListeners() {
		sendButton.setOnClickListener(new CommentSendListener(
				NotificationPhotoActivity.this));
		backButton.setOnClickListener(new PhotoFinishListener(
				NotificationPhotoActivity.this));
		likeButton.setOnClickListener(new PhotoRefreshListener(
				NotificationPhotoActivity.this));
		commentButton.setOnClickListener(new CommentToggleListener(
				NotificationPhotoActivity.this));
		seeCommentsButton.setOnClickListener(new PhotoReloadListener(
				NotificationPhotoActivity.this));
		
	}

	/**
	 * Flags a pending photo update, shows the "L" size image with unbounded width and height, and
	 * asks the session for the same image.
	 */
	private void loadPhoto() {
		SessionManager.photoUpdatePending = true;
		ImageLoader.getInstance().display(photoId, photoImage,
				Integer.MAX_VALUE, Integer.MAX_VALUE, "L", false,
				ImageKind.ALBUM, (byte) 6);
		MPService
				.getInstance()
				.getSession()
				.sendImageRequest(6, photoId, "L");
		backButton.setText(userName);
		// Without a cached Feed the screen waits, with the spinner showing, until showPhoto is
		// called.
		if (photoCache.get(photoId) != null) {
			showPhoto((Feed) photoCache.get(photoId));
		}

	}

	private void readIntentExtras() {
		// Missing extras come back as null.
		Intent i = getIntent();
		photoId = i.getStringExtra("szPhotoId");
		userName = i.getStringExtra("szUserName");
		userId = i.getStringExtra("szUserId");
		userType = i.getStringExtra("szUserType");
		userPicId = i.getStringExtra("szUserPicId");
	}

	/**
	 * The session is sent the state before the toggle. For example, with liked false it sends
	 * false, inserts a provider row, flips liked to true, and the button then shows the liked icon
	 * and text.
	 */
	final void toggleLike() {
		boolean _like = liked;
		SessionManager.receivingEnabled = true;
		MPService
				.getInstance()
				.getSession()
				.sendFeedSetting(photoId, null, (byte) 6, _like,
						false);
		ContentValues values;
		Context context;
		// Keep the local record of liked pictures in sync
		if (!_like) {
			values = new ContentValues();
			values.put("pictureid", photoId);
			context = MultichatApplication.getInstance().getAppContext();
			context.getContentResolver().insert(
					AlbumPictureLikesContract.contentUri, values);
		} else {
			context = MultichatApplication.getInstance().getAppContext();

			context.getContentResolver().delete(
					AlbumPictureLikesContract.contentUri,
					"pictureid = "
							+ DatabaseUtils.sqlEscapeString(String.valueOf(photoId)),
					null);
		}
		liked = !liked ? true : false;
		updateLikeButton();
	}

	private void styleButtons() {
		commentButton.setTextColor(getResources().getColor(
				MenuHelper.getGrayTextColor(true)));
		likeButton.setTextColor(getResources().getColor(
				MenuHelper.getGrayTextColor(true)));
		shareButton.setTextColor(getResources().getColor(
				MenuHelper.getGrayTextColor(true)));
		likeButton.setCompoundDrawablesWithIntrinsicBounds(
				MenuHelper.getActionIcon(true, 0, (byte) 6), null,
				null, null);
		commentButton.setCompoundDrawablesWithIntrinsicBounds(
				MenuHelper.getActionIcon(true, 1, (byte) 6), null,
				null, null);
		shareButton.setCompoundDrawablesWithIntrinsicBounds(
				MenuHelper.getActionIcon(true, 2, (byte) 6), null,
				null, null);
	}

	/**
	 * A null feed is ignored. feed.width is used as the like count and feed.height as the comment
	 * count. Counts 0 and 1 use the singular string and 3 gives the prefix, " 3 ", then the plural
	 * string.
	 */
	public void showPhoto(Feed feed) {
		if (feed != null) {
			photoCache.put(feed.name, feed);
			description = feed.label == null ? "" : feed.label;
			if (feed.width == 1 || feed.width == 0) {
				likesText = MultichatApplication
						.getInstance()
						.getResources()
						.getString(R.string.fbkPeopleLikesPrefix)
						+ " "
						+ feed.width
						+ " "
						+ MultichatApplication.getInstance().getResources()
								.getString(R.string.fbkOnePeopleLike);
			} else {
				likesText = MultichatApplication
						.getInstance()
						.getResources()
						.getString(R.string.fbkPeopleLikesPrefix)
						+ " "
						+ feed.width
						+ " "
						+ MultichatApplication.getInstance().getResources()
								.getString(R.string.fbkPeopleLikes);
			}
			refreshInfo(feed.height); 
			// The like list opens from the info text only when there is at least one like.
			if (feed.width > 0) {
				infoView.setOnClickListener(new LikeListListener(NotificationPhotoActivity.this,feed.width));
			}
		}
	}

	/**
	 * Assumes showPhoto has already cached a Feed for photoId. It stores the list there and
	 * applies the same replace-or-swap rule as refreshInfo.
	 */
	public void setComments(ArrayList photos) {
		((Feed) photoCache.get(photoId)).photos = photos;
		if (((Feed) photoCache.get(photoId)).photos != null) {
			if (commentAdapter != null && commentAdapter.getCount() == 0) {
				commentAdapter = new FeedAdapter(
						NotificationPhotoActivity.this, (byte) 6,
						((Feed) photoCache.get(photoId)).photos);
				commentList.setAdapter(commentAdapter);
			} else {
				commentAdapter.setItems(((Feed) photoCache.get(photoId)).photos);
			}
		}
	}

	public void startMPService() {
		// A count of 1 is just the header view, so no comments are loaded yet and they are
		// requested; otherwise the list is redrawn.
		if (commentList.getAdapter().getCount() == 1) {
			requestComments();
		} else {
			commentAdapter.notifyDataSetChanged();
			
		}

	}
	
	/**
	 * Enables session receiving, then asks for one page of largePageSize comments for this photo.
	 */
	public void requestComments() {
		SessionManager.receivingEnabled = true;
		MPService
				.getInstance()
				.getSession()
				.sendChatRequest(6, photoId,
						AlbumCacheManager.largePageSize);
	}

	public void updateLikeButton() {
		// Liked shows icon 3 with the liked text; otherwise icon 0 with the like text, the same
		// icon styleButtons starts with.
		if (liked) {
			likeButton.setCompoundDrawablesWithIntrinsicBounds(MenuHelper
					.getActionIcon(true, 3, (byte) 6), null, null,
					null);
			likeButton.setText(CommonUtilFunctions.getContext().getResources()
					.getString(R.string.liked));
		} else {
			likeButton.setCompoundDrawablesWithIntrinsicBounds(MenuHelper
					.getActionIcon(true, 0, (byte) 6), null, null,
					null);
			likeButton.setText(CommonUtilFunctions.getContext().getResources()
					.getString(R.string.like));
		}
	}

	public void reloadComments() {
		requestComments();
	}
}
