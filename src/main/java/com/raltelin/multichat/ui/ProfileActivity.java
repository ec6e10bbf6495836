/*
 * Shows one contact's profile on one service, with a profile header above a feed list and a
 * composer for posting. onCreate reads the service, contact and user type from the intent extras
 * and decides whether the profile belongs to the current user. It then builds the header for that
 * service and starts two cursor loaders, one for the profile row and one for the wall feed.
 * onLoadFinished hands profile rows to bindProfile, which asks the session for fresh data and
 * restarts the feed loader, and hands feed rows to the adapter. toggleComposer, attachImage and
 * startMPService share the composer state (composing, imageAttached, pendingPost, maxCharacters);
 * startMPService publishes through the session and then hides the composer.
 */
package com.raltelin.multichat.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.R;
import com.raltelin.multichat.datatransfer.ClickAndSendActivity;
import com.raltelin.multichat.database.AccountDao;
import com.raltelin.multichat.database.BuildsContract;
import com.raltelin.multichat.database.ProfileInfoContract;
import com.raltelin.multichat.database.UserFeedsContract;
import com.raltelin.multichat.session.OutgoingPost;
import com.raltelin.multichat.session.Scope;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.util.AlbumCacheManager;
import com.raltelin.multichat.util.BitmapCache;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.FavoritesManager;
import com.raltelin.multichat.util.ImageKind;
import com.raltelin.multichat.util.ImageLoader;
import com.raltelin.multichat.util.MenuHelper;
import com.raltelin.multichat.util.ThemeUtils;

import java.util.Objects;

/** 
 * Activity displaying a Facebook or Twitter profile with its feed.
 * Also provides a composer to post to the profile's user.
 */
public class ProfileActivity extends BaseActivity implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

	/** ID of the contact whose profile is shown, and hash of the profile picture */
	String contactId, profilePicHash;

	/** Whether the last configuration change was to landscape */
	static boolean landscape = false;

	/** Feed list; the profile header is added as its header view */
	ListView feedList;
	
	/** Character count of the composed post */
	TextView wordCountText;
	
	/**
	 * Container of the composer; setupLayout starts it GONE and the composer runnables show or
	 * hide it.
	 */
	RelativeLayout postLayout;
	
	TextView screenNameText;
	ImageView postImageView;
	
	/** Text input of the composer */
	EditText postInput;
	/**
	 * setupLayout fills tweets, followers, following and follow only for service 5, and friends
	 * and photos only for the other service, so the buttons of the other service stay null.
	 */
	Button backButton, friendsButton, writeButton, publishButton, photosButton, tweetsButton, followersButton, followingButton, followButton;
	ImageView avatarImage, cancelImageView;
	private ImageView friendImage;
	private ImageView favoriteButton;
	ProgressBar feedProgress;
	
	/**
	 * As with the buttons, the Twitter header sets only followsYouLabel and descriptionText, and
	 * the Facebook header sets only the lives, works and birthday texts.
	 */
	TextView usernameText, followsYouLabel, livesInText, worksInText, birthdayText, descriptionText;

	/** Feed of posts that populates main scroller of the profile */
	FeedCursorAdapter2 feedAdapter;
	/**
	 * screenName holds the "@" form set by bindProfile for Twitter; toggleComposer uses it to
	 * prefill posts to other users.
	 */
	String userType, screenName;
	/**
	 * Created only when bindProfile finds no profile row; onPause dismisses it and ignores the
	 * failure when it was never created.
	 */
	Dialog progressDialog;

	/**
	 * Set from composing on each configuration change and set to true whenever the composer opens.
	 */
	boolean wasComposing = false;
	/**
	 * True from the camera launch until onConfigurationChanged consumes it on the device-specific
	 * landscape path.
	 */
	private boolean awaitingCameraResult;
	/**
	 * profileRequested keeps bindProfile to one member request per activity; when
	 * progressSuppressed is true, bindProfile skips the progress dialog.
	 */
	boolean ownProfile = false, showsFollowControls = false, profileRequested, composing = false, imageAttached, progressSuppressed;
	private boolean favorite;

	/** Service the profile belongs to (5 Twitter, 6 Facebook) */
	byte serviceId;

	Cursor profileCursor;
	
	/**
	 * Both request codes are compile-time constants, which is what lets onActivityResult use them
	 * as case labels.
	 */
	private final byte cameraRequestCode = 14;
	private final byte galleryRequestCode = 15;
	/**
	 * maxCharacters stays 0 until attachImage reads the URL length for Twitter, and the image
	 * branch of startMPService checks against it.
	 */
	int urlLength, maxCharacters = 0;
	int layoutHeight;
	
	private ImageButton attachButton, stickerButton;
	/**
	 * Created in attachImage, filled and enqueued in startMPService, then set back to null.
	 */
	OutgoingPost pendingPost;

	/**
	 * Built in the constructor so that onCreate can register it with the session as the reply
	 * handler.
	 */
	private Handler serviceListener;

	/**
	 * Null until the first onResume; the null check there keeps the listener from being added
	 * twice.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	
	/** Sets up feed list view and binds listeners for context menu clicks and feed
	 *  map view clicks */
	private void setupLayout (byte serviceId) {
		LayoutInflater mInflater;
		View header;

		// The layout comes from ThemeUtils, so every view looked up below must exist in each
		// themed profile layout.
		setContentView(getLayoutInflater().inflate(ThemeUtils.getProfileLayout(), null));

		mInflater = getLayoutInflater();
		
		feedList = (ListView) findViewById(R.id.fbkFeeds);

		feedList.setOnItemClickListener(new ProfilePostItemClickListener(this));
		feedList.setOnItemLongClickListener(new ProfileItemLongClickListener(this));

		// Service 5 gets the Twitter header; any other id gets the Facebook header, whose detail
		// texts and friend/photo buttons start hidden until bindProfile has data.
		if (serviceId == 5) {
			header = mInflater.inflate(ThemeUtils.getProfileHeaderTwtLayout(), null);
			screenNameText = (TextView) header.findViewById(R.id.txtScreenName);
			
			tweetsButton = (Button) header.findViewById(R.id.btnTweets);					
			followersButton = (Button) header.findViewById(R.id.btnFollowers);					
			followingButton = (Button) header.findViewById(R.id.btnFollowing);					
			followButton = (Button) header.findViewById(R.id.btnFollowUnfollow);
			followsYouLabel = (TextView) header.findViewById(R.id.isFollowingYou);
			descriptionText = (TextView) header.findViewById(R.id.txtDescription);
		}
		else {
			header = mInflater.inflate(ThemeUtils.getProfileHeaderFbkLayout(), null);
			livesInText = (TextView) header.findViewById(R.id.txtLivesIn);
			livesInText.setVisibility(View.GONE);
			worksInText = (TextView) header.findViewById(R.id.txtWorksIn);
			worksInText.setVisibility(View.GONE);
			birthdayText = (TextView) header.findViewById(R.id.txtBirthday);
			birthdayText.setVisibility(View.GONE);
			friendsButton = (Button) header.findViewById(R.id.btnAmigos);
			friendsButton.setVisibility(View.INVISIBLE);
			friendImage = (ImageView) header.findViewById(R.id.isFriendImg);			
			
			photosButton = (Button) header.findViewById(R.id.btnFotos);
			photosButton.setVisibility(View.INVISIBLE);
			photosButton.setOnClickListener(this);
		}

		// At this point favorite is still false, so the plain icon shows until bindProfile reads
		// the stored flag.
		favoriteButton = (ImageView) findViewById(R.id.isFavorite);
		favoriteButton.setImageDrawable(MenuHelper.getFavoriteIcon(favorite));
		favoriteButton.setOnClickListener(this);

		postInput = (EditText) findViewById(R.id.postContentProf);
		postInput.setOnEditorActionListener(new ProfileEditorActionListener(this));
		
		feedProgress = (ProgressBar) findViewById(R.id.progressFeeds);
		
		feedProgress.setVisibility(View.VISIBLE);

		backButton = (Button) findViewById(R.id.go_back);
		// The back button shows a back arrow on the left and the small icon of the current service
		// on the right.
		Drawable serviceIcon = this.getResources().getDrawable(CommonUtilFunctions.getSmallServiceIcon(String.valueOf(this.serviceId)));
		backButton.setCompoundDrawablesWithIntrinsicBounds(
				this.getResources().getDrawable(R.drawable.back_arrow),
				null, serviceIcon, null);
		backButton.setOnClickListener(this);

		cancelImageView = (ImageView) findViewById(R.id.cancelImage);
		cancelImageView.setOnClickListener(this);
		postImageView = (ImageView) findViewById(R.id.postImage);
		postImageView.setOnClickListener(this);
		
		postInput.addTextChangedListener(new ProfileTextWatcher(this));
		
		wordCountText = (TextView) findViewById(R.id.wordCount);
		
		postLayout = (RelativeLayout) findViewById(R.id.postLayoutProfile);
		postLayout.setVisibility(View.GONE);
		
		attachButton = (ImageButton) findViewById(R.id.attachIcon);
		attachButton.setOnClickListener(this);
		
		publishButton = (Button) findViewById(R.id.publishButton);
		// Publish starts disabled and greyed, because there is nothing to send yet.
		publishButton.setTextColor(getResources().getColor(R.color.chat_bar_grey));
		publishButton.setEnabled(false);
		publishButton.setOnClickListener(this);				
		
		// The write button lives in the header, so it is looked up from header and not from the
		// activity view.
		writeButton = (Button) header.findViewById(R.id.btnEscribe);

		Drawable writeCommentIcon = this.getResources().getDrawable(ThemeUtils.getTwitterPostIcon());    				
		writeButton.setCompoundDrawablesWithIntrinsicBounds(writeCommentIcon, null, null, null);

		/* On Facebook, the write button is only shown on the user's own profile */
		if(this.serviceId == 6) {
			// This check reads ownProfile, so onCreate must set ownProfile before it calls
			// setupLayout.
			if (ownProfile == false) {
				writeButton.setVisibility(View.GONE);
			} else {
				writeButton.setVisibility(View.VISIBLE);
			}
		}

		writeButton.setOnClickListener(this);


		stickerButton = (ImageButton) findViewById(R.id.postSticker);
		stickerButton.setOnClickListener(new StickerDialogClickListener(this));

		usernameText = (TextView) findViewById(R.id.contact_username);
		avatarImage = (ImageView) header.findViewById(R.id.contact_img);

		// The header is added here, before onCreate sets any adapter on the list.
		feedList.addHeaderView(header);				

		// User type "A" is a page, which gets no friends button.
		if ((userType != null) && (userType.equals("A"))) {
			friendsButton.setVisibility(View.GONE);        				    				    			
		}

		/* Not Twitter and not the current user: hide the write line and pull the layout up */
		if((ownProfile == false) && (this.serviceId != 5)) {
			// This branch runs for Facebook profiles of other users, where the write button is
			// already gone.
			View writeTopLine = header.findViewById(R.id.writeTopLine);
			writeTopLine.setVisibility(View.GONE);  

			RelativeLayout writeLayout = (RelativeLayout) header.findViewById(R.id.writeLayout);

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) writeLayout.getLayoutParams();
			// The top margin becomes minus 45 dp, which pulls the write layout up over the space
			// the hidden line and button would have used.
			int newMargin =  -(int)MenuHelper.dpToPx(45.f);
			params.setMargins(0, newMargin, 0, 0);
			writeLayout.setLayoutParams(params);
		} else {
			// Reached for own profiles and for all Twitter profiles; photosButton is null on
			// Twitter, hence the guard.
			if (photosButton != null) photosButton.setVisibility(View.VISIBLE);	
		}

		ThemeUtils.applyTheme(this);

	}
	
	
	/**
	 * Attaches an image to the next post and, for Twitter, lowers the character limit
	 * @param data Intent containing image to attach
	 * @param picturePath File path to image file (on device)
	 */
	private void attachImage(Intent data, String picturePath) {

		// Publishing is greyed out at the start of the attach, and the text turns black again
		// further down.
		Bundle extras = data.getExtras();
		publishButton.setEnabled(false);
		publishButton.setTextColor(getResources().getColor(R.color.chat_bar_grey));

		// Camera results arrive with an empty path and take the file path from the "ImageFilePath"
		// extra; gallery results pass a non-empty path, so their extras are not read.
		if (picturePath.equalsIgnoreCase(""))
			picturePath = extras.getString("ImageFilePath");

		imageAttached = true;
		
		/* Need to lower Twitter character count here with image attached */
		if (serviceId == 5) {
    		// Reads the URL length from the builds table; the attached image takes up that many
    		// characters of the tweet.
    		Cursor cursor = MultichatApplication.getInstance().getAppContext().getContentResolver().query(BuildsContract.contentUri, new String[] {"urllength"}, null, null, null);
	        if (cursor != null && cursor.moveToFirst()) {
	        	// Example: a stored "23" gives maxCharacters 140 - 23 = 117, and the counter shows
	        	// "0/117" for an empty input.
	        	urlLength = Integer.parseInt(cursor.getString(0));	        
	        	maxCharacters = 140 - urlLength;
	        }
	        if (cursor != null)
	        	cursor.close();
	        // If the query returns no row, maxCharacters keeps its previous value, which is 0 the
	        // first time.
	        setCharLimit(maxCharacters);
	        wordCountText.setText(String.valueOf(postInput.length()) + "/" + maxCharacters);
		}
        
		// A fresh post is created for each attachment, replacing any earlier pendingPost.
		pendingPost = new OutgoingPost(Objects.requireNonNull(new Scope()));
		// The image loads from the path in a separate task; the preview views below are made
		// visible without waiting for it.
		ImageFileLoadTask mLoadTask = new ImageFileLoadTask(this);
		mLoadTask.execute(picturePath);
		
		publishButton.setTextColor(getResources().getColor(R.color.solid_black));
		// A bottom margin of 60 dp leaves room under the input for the image preview.
		setInputBottomMargin(60);
		
		postImageView.setVisibility(View.VISIBLE);
		cancelImageView.setVisibility(View.VISIBLE);
	}
	
	/** Binds profile data to fields (works for both Facebook and Twitter profiles) */
	@SuppressWarnings("deprecation")
	private void bindProfile(final String contactId, byte serviceId, Cursor cursor) {

		/* Profile doesn't exist yet: request it */
		if (cursor.getCount() == 0) {
			// The dialog is modal and can't be dismissed by an outside touch; cancelling it goes
			// to FinishOnCancelListener.
			if (!progressSuppressed) {
				progressDialog = new Dialog(CommonUtilFunctions.getContext(), R.style.ThemeDialogCustom);
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.setContentView(R.layout.dialog_progress_layout);
				progressDialog.setCanceledOnTouchOutside(false);		
				progressDialog.setOnCancelListener(new FinishOnCancelListener(this));
				progressDialog.show();
			}
			// Asks the session for this member's profile; the result is expected back through the
			// profile table, whose observer reloads loader 5.
			MPService.getInstance().getSession().sendMemberRequest(this.serviceId, this.contactId, userType);
			// Marking the request here stops the row branch from sending a second request once the
			// data arrives.
			profileRequested = true;
		} else {

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				// A row can already exist from an earlier visit; it is shown right away and a
				// single refresh is still requested.
				if (profileRequested == false) {
					MPService.getInstance().getSession().sendMemberRequest(this.serviceId, this.contactId, userType);
					profileRequested = true;
				}

				//Assign user type
				userType = cursor.getString(cursor.getColumnIndex("profileusertype"));

				//Assign profile photo
				if (cursor.getString(cursor.getColumnIndex("profilepichash")) != null) {
					this.profilePicHash = cursor.getString(cursor.getColumnIndex("profilepichash"));

					/* Force cache reset when no picture is shown yet */
					if (avatarImage.getDrawable() == null)
						BitmapCache.getInstance().remove(profilePicHash + "_" + "L");

					// Loads the large ("L") picture at 150 by 150 for this service into the
					// avatar.
					ImageLoader.getInstance().display(profilePicHash, avatarImage, avatarSize, avatarSize, "L", false, ImageKind.PROFILE, this.serviceId);    		            
				}

				// On Facebook, friends and your own profile show the friends and photos buttons;
				// the friend badge appears only for other users.
				if ((((cursor.getString(cursor.getColumnIndex("profileisfriend")) != null) && (cursor.getString(cursor.getColumnIndex("profileisfriend")).equals("T"))) || (ownProfile == true)) && serviceId == 6) {
					if (!ownProfile) {
						friendImage.setVisibility(View.VISIBLE);
					}
					friendsButton.setVisibility(View.VISIBLE);
					//Turn on photos button
					photosButton.setVisibility(View.VISIBLE);	
				}

				/* Page profile? Turn photos button on */
				if ((userType != null) && (userType.equalsIgnoreCase("A"))) {
					photosButton.setVisibility(View.VISIBLE);
				}

				// Any positive value in profileisfavorite counts as favorite; zero clears it.
				if (cursor.getInt(cursor.getColumnIndex("profileisfavorite")) > 0)
					favorite = true;
				else
					favorite = false;

			}

			// Any exception while binding is swallowed, which also skips the feed reload at the
			// end.
			try {

				favoriteButton.setImageDrawable(MenuHelper.getFavoriteIcon(favorite));

				usernameText.setText(cursor.getString(cursor.getColumnIndex("profileusername")));

				if (serviceId == 6) {

					//Set up Amigos button before returning
					friendsButton.setOnClickListener(new FollowersClickListener(this));

					String location = cursor.getString(cursor.getColumnIndex("profilelocation"));
					String employer = cursor.getString(cursor.getColumnIndex("profilework"));
					String birthday = cursor.getString(cursor.getColumnIndex("profilebirthday"));

					// A null type is treated as "U", a person, so the detail fields are shown.
					if (userType == null) userType = "U";


					if (userType.equals("U")) {

						// Each detail line is shown only when its column is non-null and
						// non-empty, and is prefixed with its localized label.
						if ((location != null) && (!location.equalsIgnoreCase(""))) {
							livesInText.setText(getResources().getString(R.string.fbkLivesIn) + " " + location);							
							livesInText.setVisibility(View.VISIBLE);
						}


						if ((employer != null) && (!employer.equalsIgnoreCase(""))) {
							worksInText.setText(getResources().getString(R.string.fbkWorksIn) + " " + employer);						
							worksInText.setVisibility(View.VISIBLE);
						}

						if ((birthday != null) && (!birthday.equalsIgnoreCase(""))) {
							String reformattedDate = CommonUtilFunctions.formatDate(birthday);
							// The formatted date has "00:00" removed, so a date-only birthday
							// shows no midnight time.
							birthdayText.setText(getResources().getString(R.string.fbkBirthdayDate) + " " + reformattedDate.replace("00:00", ""));
							birthdayText.setVisibility(View.VISIBLE);
						}
					} else if (userType.equals("A")) /* Hide if for page */ {
						livesInText.setVisibility(View.GONE);
						worksInText.setVisibility(View.GONE);
						birthdayText.setVisibility(View.GONE);
					}
					
					/* Own profile: label the write button accordingly */
					if(ownProfile == true) {
						writeButton.setText(getResources().getString(R.string.fbkWriteMe));
					}
				} 
				else  
					/* Twitter */ {

					// Counts are read as strings and shown in parentheses after each label, for
					// example a label followed by "(42)".
					String statusesCountNum = cursor.getString(cursor.getColumnIndex("profilestatusescount"));
					String followersNum = cursor.getString(cursor.getColumnIndex("profilefollowers"));
					String followingNum = cursor.getString(cursor.getColumnIndex("profilefriends"));

					tweetsButton.setText(Html.fromHtml(FontTags.FONT_GREY + getResources().getString(R.string.twtTweets) + FontTags.FONT_END +
							" " + FontTags.FONT_GREY + "(" + statusesCountNum + ")" + FontTags.FONT_END));
					// The tweets button shows the count but can't be clicked.
					tweetsButton.setEnabled(false);

					followersButton.setText(Html.fromHtml(FontTags.FONT_BLACK + getResources().getString(R.string.twtFollowers) + FontTags.FONT_END +
							" " + FontTags.FONT_GREY + "(" + followersNum + ")" + FontTags.FONT_END));

					followingButton.setText(Html.fromHtml(FontTags.FONT_BLACK + getResources().getString(R.string.twtFollowing) + FontTags.FONT_END +
							" " + FontTags.FONT_GREY + "(" + followingNum + ")" + FontTags.FONT_END));

					followersButton.setOnClickListener(new FollowingClickListener(this));
					followingButton.setOnClickListener(new ProfileFollowersClickListener(this));

					// The Twitter description is read from the profilework column, the same column
					// that holds the employer on Facebook.
					String description = cursor.getString(cursor.getColumnIndex("profilework"));

					if ((description != null) && (!description.equalsIgnoreCase(""))) {
						descriptionText.setText(description);						
					} else {
						descriptionText.setVisibility(View.INVISIBLE);
					}

					// screenName keeps the "@" prefix, so toggleComposer prefills text such as
					// "@name ".
					screenNameText.setText("@" + cursor.getString(cursor.getColumnIndex("profilescreenname")));
					screenName = screenNameText.getText().toString();
					
					// Own Twitter profile: no follow button, and the screen name moves below the
					// avatar with 30 px top and 5 px bottom margins.
					if (ownProfile == true) {
						writeButton.setText(getResources().getString(R.string.twtWriteNewTweet));
						followButton.setVisibility(View.GONE);
						RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) followersButton.getLayoutParams();						
						
						followersButton.setLayoutParams(params2);

						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) screenNameText.getLayoutParams();
						params.addRule(RelativeLayout.BELOW, avatarImage.getId());
						params.setMargins(0, 30, 0, 5);
						screenNameText.setLayoutParams(params);

					} else {

						// The write button is labelled with the profile's display name, which is
						// taken from usernameText set above.
						writeButton.setText(getResources().getString(R.string.twtWriteTweetTo) + " " + usernameText.getText());
						showsFollowControls = true;

						// "T" means the user already follows this profile, so the button offers
						// unfollow. Any value other than "T" or "F", null included, leaves the
						// button as inflated.
						if ("T".equals(cursor.getString(cursor.getColumnIndex("profileisfollowing")))) {
							followButton.setText(R.string.unfollow);						
							followButton.setBackgroundDrawable(ProfileActivity.this.getResources().getDrawable(ThemeUtils.getUnfollowButtonSelector())); 
							followButton.setOnClickListener(new ProfileUnfollowClickListener(this));
						}
						else
							if ("F".equals(cursor.getString(cursor.getColumnIndex("profileisfollowing")))) {
								followButton.setText(R.string.follow);						
								followButton.setBackgroundDrawable(getResources().getDrawable(ThemeUtils.getFollowButtonSelector())); 
								followButton.setOnClickListener(new ProfileFollowClickListener(this));
							}

						// The "follows you" label is only ever made visible here; it is never
						// hidden again by this method.
						if ("T".equals(cursor.getString(cursor.getColumnIndex("profileisfollower"))))
							followsYouLabel.setVisibility(View.VISIBLE);
					}
				}    			

				//Only load feed after this has returned
				getSupportLoaderManager().restartLoader(3, null, this);

			} catch(Exception e) { /* E.g., Feed is closed: This may occur if there is a phone call*/ }
		}
	}
	
	/** Returns true if the profile is that of the current user */
	private boolean matchesStoredId(String contactId, byte serviceId) {
		// Compares the stored account's user id for this service with the contact id, ignoring
		// case.
		return new AccountDao(this).findByService(serviceId).userId.equalsIgnoreCase(contactId);
	}
	
	/** Restricts number of chars that can be typed (used for Twitter composer) */
	void setCharLimit(int limit) {
		wordCountText.setVisibility(View.VISIBLE);
		// Replaces every existing input filter with a single length filter, so any earlier limit
		// is dropped.
		InputFilter[] inputArray = { new InputFilter.LengthFilter(limit) };
		postInput.setFilters(inputArray);
	}

	/** Sets the margins of the message input box, with the given bottom margin in dp */
	final void setInputBottomMargin(int margin) {
		// The bottom margin in dp is converted with MenuHelper.dpToPx; the other three sides get
		// 10 dp.
		int paddingBottom = (int) MenuHelper.dpToPx((float) margin);
		int padding = (int) MenuHelper.dpToPx(10.f);
		// New fill-parent params replace the input's existing layout params, along with any rules
		// they held.
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		buttonParams.setMargins(padding, padding, padding, paddingBottom);
		this.postInput.setLayoutParams(buttonParams);
	}
	
	/** Hides the composer */
	private void refreshComposer() {
		// The runnable runs right away on the calling thread; it is not posted.
		new ProfileHideAnimationRunnable(this).run();
	}
	
	/** Activity that launches automated camera to take a picture */
	final void pickCameraImage() {
		Intent intent;
		
		// Without mounted external storage no camera screen starts, and a toast asks for an SD
		// card.
		if (!CommonUtilFunctions.isExternalStorageMounted()) {				
			Toast.makeText(this, R.string.PLEASE_INSERT_SD_CARD, Toast.LENGTH_SHORT).show();				
		} else {
			intent = new Intent(this,ClickAndSendActivity.class);
			intent.putExtra("sendimage", "SendImage");
			
			// The flag is set before launching so that an orientation change during capture can be
			// handled in onConfigurationChanged.
			awaitingCameraResult = true;
			startActivityForResult(intent, cameraRequestCode);
		}	
	}
	
	/** Activity that launches gallery for image selection */
	final void pickGalleryImage() {
		if (CommonUtilFunctions.isExternalStorageMounted()) {			
			// Create the Intent for Image Gallery.		
			Intent i = new Intent();				        
			i.setType("image/*");
			i.setAction(Intent.ACTION_GET_CONTENT);
			// Opens a chooser for any app that can return an image; the result comes back under
			// galleryRequestCode.
			startActivityForResult(Intent.createChooser(i, "Select Picture"), galleryRequestCode);
		} else
			Toast.makeText(this, R.string.NO_SD_CARD_FOUND, Toast.LENGTH_SHORT).show();			  		  
	}

	/** Asks the user to confirm removing the image attached to the composer */
	private void confirmDeleteImage() {		
		// OK goes to ProfileResetCommentListener and Cancel to ProfileNoopDialogListener; either
		// is reached from the preview or from its cancel icon.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getString(R.string.delete_image));
		builder.setPositiveButton(R.string.alert_dialog_Ok,
				new ProfileResetCommentListener(this)).setCancelable(true).create();
		builder.setNegativeButton(R.string.alert_dialog_Cancel,
				new ProfileNoopDialogListener(this)).setCancelable(true).create();
		builder.show();
	}
	
	/** Gives the user the option of taking a quick photo with the camera or choosing one from their gallery */
	private void showInsertMenu() {
		//Hide keyboard
		InputMethodManager imm =(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden first so it does not cover the photo menu.
		imm.hideSoftInputFromWindow(postInput.getWindowToken(), 0);

		Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.feed_insert_menu);
		dialog.setCanceledOnTouchOutside(true);

		Button takePhotoButton = (Button) dialog.findViewById(R.id.dialog_photo);
		Button savePhotoButton = (Button) dialog.findViewById(R.id.dialog_gallery);

		// Each handler gets this activity and the dialog; the first button is the camera option
		// and the second is the gallery option.
		takePhotoButton.setOnClickListener(new ProfileConfirmClickListener(this, dialog));
		savePhotoButton.setOnClickListener(new ProfileCancelClickListener(this, dialog));
		
		dialog.show();
	}
	
	/** Creates the loader for the feed (3) or the profile details (5) */ 
	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		String selectionArg;
		android.support.v4.content.CursorLoader cursorLoader = null;

		// Loader 3 reads the feed for this wall owner, newest first; loader 5 reads the profile
		// row for this contact; any other id returns null.
		switch (loaderId) {

		case 3:	
			selectionArg = "feedwallowner = ?";
			cursorLoader = new android.support.v4.content.CursorLoader(this, UserFeedsContract.contentUri, null, selectionArg, new String[] { String.valueOf(contactId) }, "feeddate desc");
			break;

			/* Retrieve profile detail  */
		case 5:
			selectionArg = "profileuserid=?";
			cursorLoader = new android.support.v4.content.CursorLoader(this, ProfileInfoContract.contentUri, null, selectionArg, new String[] { String.valueOf(contactId) }, null);
			break;
		}

		return cursorLoader;
	}
	
	/** Get path of stored image file  */
	public String getImagePath(Uri uri) {
		String path = null;

		// Asks the media provider for the file-path column of the picked image.
		String [] proj={MediaStore.Images.Media.DATA};
		Cursor cursor = managedQuery( uri,
				proj, // Which columns to return
				null,
				null,
				null);

		if(cursor != null){
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			// Returns null when there is no cursor, no such column or no row, which lets
			// onActivityResult fall back to the URI path.
			if (column_index >= 0 && cursor.moveToFirst())
				path = cursor.getString(column_index);
		}
		return path;
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
	}
	
	/** Refreshes data when profile info for user or feed data has been altered */
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor cursor) {

		try {
			// A null or closed cursor is ignored; this can happen when the activity is paused.
			if ((cursor == null) || (cursor.isClosed())) 
				return;

			switch (loader.getId()) {
			case 3:		

				try {
					// The observer and notification URI are set again on each new cursor, so
					// changes to the feed table reach this screen.
					cursor.registerContentObserver(feedObserver);
					cursor.setNotificationUri(getContentResolver(), UserFeedsContract.contentUri);
				} catch (Exception e) {};
				
				// The adapter is created on the first feed load and only has its cursor swapped
				// after that, so list state is kept.
				if (feedAdapter == null) {											
					feedAdapter = new FeedCursorAdapter2(this, contactId, serviceId, cursor); 
					feedList.setAdapter(feedAdapter);			        
				} else 				
					feedAdapter.swapCursor(cursor);												

				break;

			case 5:

				try {
					// Profile table changes go to profileObserver, which triggers a rebind through
					// this same path.
					cursor.registerContentObserver(profileObserver);
					cursor.setNotificationUri(getContentResolver(), ProfileInfoContract.contentUri);
				} catch (Exception e) {};
				
				bindProfile(contactId, serviceId, cursor);			
				break;
			}
		} catch (Exception e) { }
	}

	
	/** Offers to save a post's picture, or copies the post's text (long click) */
	protected boolean onFeedItemLongClick(View view, int position, long id) {
		
		// The tag is the feed row's view holder; a view without one is ignored, but the click is
		// still consumed.
		FeedViewHolder3 holder = (FeedViewHolder3) view.getTag();
		if (holder != null) {
			
			String body = holder.text.getText().toString();
			holder.contentImage.buildDrawingCache();

			// A post with a picture id opens the save-picture menu; a post without one has its
			// text copied.
			if (!holder.picId.equalsIgnoreCase("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("").setItems(R.array.save_picture_items, new ProfileItemMenuListener(this, holder, body));
				builder.create();
				builder.show();
			} else {
				
				// API 11 and later use ClipData; older versions use the legacy text clipboard.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
					ClipboardManager clipboard = (ClipboardManager) CommonUtilFunctions.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText(this.getResources().getString(R.string.text_copy),body);
					clipboard.setPrimaryClip(clip);
				} else {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) CommonUtilFunctions.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(body);										
				}

				// A custom centred toast shows the copied text under a copy title.
				View layout = getLayoutInflater().inflate(R.layout.custom_toast, null);
				TextView title = (TextView) layout.findViewById(R.id.toast_title);
				title.setText(R.string.text_copy);
				TextView text = (TextView) layout.findViewById(R.id.toast_text);
				text.setText(body);

				Toast toast = new Toast(this);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(layout);
				toast.show();
			}
		} 
		
		// Always true, so the list never also treats the long press as a normal click.
		return true;
	}
	
	/** Publishes the composed post (text, or with attached image) and hides the composer */
	public void startMPService() {

		// Does nothing unless the composer is open.
		if (composing == true) {
			Editable editable = postInput.getText();				    
			String message = editable.toString();		

			/* An image is included with published post */
			if (imageAttached == true) {
				
				// Service 5 is rejected when the text is longer than maxCharacters and service 6
				// always passes; any other service id is rejected.
				if ((serviceId != 5 || postInput.length() > maxCharacters) && serviceId != 6) {
					Toast.makeText(this, R.string.twitter_max_characters, Toast.LENGTH_LONG).show();
					return;
				}
				
				imageAttached = false;

				// Own-profile posts get no parent; posts to someone else use the contact as
				// parent, so they go to that wall.
				if (ownProfile == true) {
					pendingPost.parentId = null;
				} else {
					pendingPost.parentId = contactId;
				}

				pendingPost.type = serviceId;
				pendingPost.message = message;
				// The image post goes into the session queue, and the reference is then dropped.
				MPService.getInstance().getSession().enqueueSession(pendingPost);
				
				pendingPost = null;
				postInput.setText("");				
				postImageView.setVisibility(View.INVISIBLE);
				cancelImageView.setVisibility(View.INVISIBLE);				
			} else {
				/* Nothing to publish if the message is empty */
				if ((message == null) || (message.equalsIgnoreCase("")))
					return;

				// As with images, a null owner means posting to your own wall, and the contact id
				// means another user's wall.
				String owner = null;				
				if (ownProfile != true)
					owner = contactId;

				/* Otherwise, the user just wants to make text post message (publish the message) */
				MPService.getInstance().getSession().sendGroupUpdate(message, serviceId, owner);
				postInput.setText("");				
				postImageView.setVisibility(View.INVISIBLE);
				cancelImageView.setVisibility(View.INVISIBLE);
			}
			
			// Both image fields are reset again here, whichever branch ran.
			pendingPost = null;
			imageAttached = false;

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(postInput.getWindowToken(), 0);	
			// composing is cleared before the composer is hidden, so a second tap starts over from
			// the closed state.
			composing = false;

			refreshComposer();
		}
	}		
	
	/** Shows the composer with the keyboard, or hides it if it is showing */
	public void toggleComposer () {		    	
			
		/* If the view is visible before this call, make it gone (composer currently visible) */
		if (composing == true) {
			// Closing is a plain toggle; the text and any attached image stay in place.
			composing = false;
			refreshComposer();
		} else {
			/* The view isn't currently being used -- make it visible */
			if (serviceId == 5) {
				// Example: with an attached image and maxCharacters 117, the limit is 117 and the
				// counter reads "5/117" for five characters; without an image the limit is 140.
				if (imageAttached == true) {
					setCharLimit(maxCharacters);
					wordCountText.setText(postInput.length() + "/" + maxCharacters);
				} else {
					setCharLimit(140);
					wordCountText.setText(postInput.length() + "/140");
				}
			}
			else {
				wordCountText.setVisibility(View.GONE);
			}

			postInput.requestFocus();		
			if (serviceId != 5)
				wordCountText.setText(String.valueOf(postInput.length()));

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// SHOW_FORCED keeps the keyboard up even though focus was requested from code.
			imm.showSoftInput(postInput, InputMethodManager.SHOW_FORCED);     
			
			wasComposing = true;
			composing = true;

			if (!ownProfile) {
				// For other users the input is reset to the screen name and a space on each
				// opening, replacing earlier text, and the cursor goes to the end.
				postInput.setText(screenName + " ");
				postInput.setSelection(postInput.getText().length());
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		String picturePath ="";
		
	    switch (requestCode) {
	        case cameraRequestCode:
	            if(resultCode == RESULT_OK){                      	
	            	// The camera result passes an empty path, so attachImage reads the file path
	            	// from the result extras.
	            	attachImage(data, picturePath);
	            }

	            break;
	        case galleryRequestCode:            
	            if (resultCode == RESULT_OK) {
	            	Uri selectedImage = data.getData();

	            	try {
	            		
	            		String uriPath = selectedImage.getPath();
	            		// The media-store path is tried first, then the URI's own path.
	            		picturePath = getImagePath(selectedImage);    
	            		/* Fall back to the URI's path */
	            		if (picturePath == null) {
	            			
	            			if (uriPath != null)
	            				picturePath = uriPath;    				    				
	            		}    			    					    				
	            		
	            		/* No picture path found from any source? File not found / can't load */
	            		if (picturePath == null) return;	            							
	            		
	            		// Any exception while resolving or attaching shows a generic error toast
	            		// and attaches nothing.
	            		attachImage(data, picturePath);
	            	} catch (Exception e) { Toast.makeText(getApplicationContext(), "Internal error", Toast.LENGTH_LONG).show(); }

	            } 
              break;
	    } 
	}

	@Override
	public void onClick(View view) {
		
		switch(view.getId()) {				    	
			/* Returns to previous screen */
			case R.id.go_back:
				finish();		    	
			break;
			
			case R.id.isFavorite:				
				
				// The favorites manager receives the value before the toggle, and the flag is
				// flipped afterwards.
				FavoritesManager.setProfileFavorite(contactId, favorite, profilePicHash);				
				favorite = !favorite;

				String text = getResources().getString(R.string.added_fav_profile);

				// The toast reports the new state: added when favorite is now true, removed
				// otherwise.
				if (!favorite)
					text = getResources().getString(R.string.deleted_fav_profile);

				Toast.makeText(CommonUtilFunctions.getContext(), text, Toast.LENGTH_LONG).show();

				favoriteButton.setImageDrawable(MenuHelper.getFavoriteIcon(favorite));
			break;
			
			/* Shows the menu to attach a photo */
			case R.id.attachIcon:
				showInsertMenu();
				break;	
				
			/* Publishes the composed post */
			case R.id.publishButton:
				startMPService();
				break;
							
			/* Removes the photo attached to Facebook or Twitter post */
			case R.id.cancelImage:
				confirmDeleteImage();
				break;
				
			/* Removes the photo attached to Facebook or Twitter post */
			case R.id.postImage:
				confirmDeleteImage();
				break;
				
			/* Show user's photo gallery when Fotos button is clicked */
			case R.id.btnFotos:
				Intent gallery = new Intent(this, GalleryActivity.class);				
				// Other users' galleries get USER_ID; the own gallery is opened without it.
				if (!ownProfile)
					gallery.putExtra("USER_ID", contactId);
				gallery.putExtra("USER_NAME", usernameText.getText().toString());				
				startActivity(gallery);				
				break;
			case R.id.btnEscribe:
				toggleComposer();
				break;
		}
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Records whether the composer was open when the configuration changed.
		wasComposing = composing;

		/* Landscape: on one device model, force portrait while a camera result is awaited */
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// A device-specific path applies only to one named device model and only while a
			// camera result is awaited.
			if(CommonUtilFunctions.getDeviceName().equalsIgnoreCase("Samsung GT-S5830M")) {
				if (awaitingCameraResult) {
				
					// If the last recorded state was not landscape, portrait is forced, the wait
					// is cleared and landscape stays false.
					if(!landscape) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						awaitingCameraResult = false;
						return;
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
					}
				}
				landscape = true;
			}
			// landscape is static, so the flag is shared by every instance of this activity.
			landscape = true;
		} else {		
			landscape = false;	
		}

	}

	@Override
	public void onCreate(Bundle savedState) {

		super.onCreate(savedState);
		ThemeUtils.applyTheme(this);
		
		final Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			
			if (extras.getString("szServiceId") != null)
				this.serviceId = (byte) Integer.parseInt(extras.getString("szServiceId"));				 
			else {
				Toast.makeText(this, R.string.GET_USER_PROFILE_FAILED, Toast.LENGTH_SHORT).show();
				finish();
			}
						
			if (extras.getString("szContactId") != null)
				this.contactId = extras.getString("szContactId");
			else {
				Toast.makeText(this, R.string.GET_USER_PROFILE_FAILED, Toast.LENGTH_SHORT).show();
				finish();
			}					
			
			if (extras.getString("szUserType") != null)
				this.userType = extras.getString("szUserType");
			else
				this.userType = "U";  
			
			// ownProfile must be known before setupLayout, which chooses header visibility and
			// layout from it.
			ownProfile = matchesStoredId(contactId, serviceId); 		    			  	
			setupLayout(serviceId);
			
			feedList.setAdapter(null);
			
			//Start the loaders      
			getSupportLoaderManager().initLoader(3, null, this);
			getSupportLoaderManager().initLoader(5, null, this);
			// The reply handler is registered only when a session exists.
			if (MPService.getInstance().getSession() != null)
				MPService.getInstance().getSession().setReplyHandler(serviceListener);
			
		} else {
			Toast.makeText(this, R.string.GET_USER_PROFILE_FAILED, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// With the composer open, Back only closes it; otherwise the album cache for this contact
		// is cleared and the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(composing == true) {
				composing = false;
				refreshComposer();
				
				return true;			
			} else {
        		AlbumCacheManager.getInstance().removeAlbum(contactId);
		        finish();
        	}
		} 			

		// Key code 0 is handled the same way as Back.
		if (keyCode == 0) {
			if(composing == true) {
				composing = false;
				refreshComposer();
				return true;
			} else {
				AlbumCacheManager.getInstance().removeAlbum(contactId);
				finish();
			}
		}		

		// Reached after finish for keys that were not consumed, so super still sees the event.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();

		try {
			// The dialog may never have been created, so a failed dismiss is ignored.
			progressDialog.dismiss();
		} catch (Exception e) {}
		
		/* Unregister content observers */
		try {			
	        // Observers are removed on pause; onLoadFinished adds them again to the next cursor it
	        // receives.
	        feedAdapter.getCursor().unregisterContentObserver(feedObserver);	        
	        profileCursor.unregisterContentObserver(profileObserver);
		} catch (Exception e) { }		        
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		/* Listens for layout changes */
		final View header = findViewById(R.id.rootProfile);
		// The layout listener is added on the first resume only.
		if (layoutListener == null) {
			// Watches global layout changes of the root view.
			layoutListener = new ProfileKeyboardLayoutListener(this, header);
			ViewTreeObserver viewTreeObserver = header.getViewTreeObserver();
			viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
		}
	}
	
	/** Size of the profile image */
	private final int avatarSize = 150;
	
	/**
	 * Created when the activity is constructed and given to both observers, so their callbacks
	 * post on the thread that built the activity.
	 */
	Handler handler6 = new Handler();
	
	// Observers
	private ProfileImageObserver feedObserver = new ProfileImageObserver(this, handler6);
	private ProgressDismissObserver profileObserver = new ProgressDismissObserver(this, handler6);
	
	/** Synchronization lock for operations that must be mutually exclusive */	 
	public Object lock = new Object();
	
	/** Sets up the handler that receives messages from the service */
	public ProfileActivity() {
		// Runs after all field initializers, so the handler exists before onCreate registers it
		// with the session.
		this.serviceListener = new ProfileMessageHandler(this);
	}
}
