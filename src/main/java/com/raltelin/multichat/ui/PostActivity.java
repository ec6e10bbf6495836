/*
 * Shows one feed post as a header above a list, for the two networks coded as serviceType 5 and 6,
 * and lets the user like, retweet, reply, message and favorite it. onCreate reads the post id,
 * wall owner and network from the launching intent and starts loaders 6 and 7. When loader 6
 * delivers the post row, bindFeed fills the header, buttons and counts and creates the list
 * adapter. When the post has several photos, loader 12 supplies their ids to a ViewPager. User
 * actions send requests through the MPService session and write the expected counts straight into
 * the content provider, then notify the feeds URI. The static SessionManager lists used while
 * drawing are reset in onCreate and onDestroy.
 */
package com.raltelin.multichat.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.R;
import com.raltelin.multichat.database.AllPicturesContract;
import com.raltelin.multichat.database.FeedAttachContract;
import com.raltelin.multichat.database.FeedWithTagContract;
import com.raltelin.multichat.database.FeedsContract;
import com.raltelin.multichat.database.UserFeedsContract;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.session.Location;
import com.raltelin.multichat.session.Scope;
import com.raltelin.multichat.session.SessionManager;
import com.raltelin.multichat.session.SortableItem;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.FavoritesManager;
import com.raltelin.multichat.util.ImageKind;
import com.raltelin.multichat.util.ImageLoader;
import com.raltelin.multichat.util.MenuHelper;
import com.raltelin.multichat.util.SortedStringList;
import com.raltelin.multichat.util.ThemeUtils;

import java.util.ArrayList;
import java.util.Objects;

/**
 * List with post and comments.
 */
public class PostActivity extends BaseActivity implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

  Dialog dialog;
  FeedAdapter commentsAdapter;
  PostViewHolder headerHolder;
  /**
   * Network code of the post, compared with 5 and 6 throughout. onCreate parses it from the intent
   * extra, and bindFeed replaces it with the row's feednetwork value. It stays null when the
   * intent value does not parse.
   */
  Byte serviceType;
  String feedDate;
  String postId;
  String wallOwnerId = "";
  String wallOwnerName = "";
  String wallOwnerType = "";
  String wallOwner;
  String feedLink;
  String network, inReplyTo;
  String pictureUserId;
  protected Dialog emojiDialog;
  EditText inputText;
  ImageView emojiImageView;
  private ImageView emoticonView;
  /**
   * Longest post text seen so far. bindFeed replaces it only with text at least as long, and the
   * header shows this value rather than feedText.
   */
  String textCache;
  String pendingText;
  String userName, feedText, userId, userArroba, feedType, pictureId, userType, likesCount, sharesCount;
  private Button likeButton, commentButton, shareButton, backButton;
  LinearLayout inputLayout;
  private ImageButton sendButton;

  String favorited, moreComments;
  private boolean favoriteStored;
  /**
   * Enabled state given to the three action buttons at the start of each bindFeed branch; it
   * begins false.
   */
  boolean at = false;

  /**
   * Set on the first successful bind so the profile picture and post image are requested once per
   * activity instance, although bindFeed runs again after every loader restart.
   */
  boolean imageRequested;
  /**
   * Static state shared by every instance: currentPostId holds the open post's id from onCreate
   * until onStop, and isFinishingFlag is reset in onDestroy.
   */
  static boolean isVisible = false;
  public static String currentPostId = "";
  static boolean isFinishingFlag = false;
  private PostListView postList;
  private View headerView;
  boolean feedLike;
  
  boolean isRetweeted;
  boolean isLikedByMe;
  boolean isFavorited;
  private ImageView favoriteIcon;

  private final int maxTextLength = 80;
  /**
   * Base for the counts that updateLike and retweet write back. It is parsed from likesCount, and
   * for serviceType 5 it is replaced with the share count.
   */
  int likesNumber;
  /**
   * Number of photos on the post; a value above one selects the ViewPager path in loadFeedImage
   * instead of the single image.
   */
  int photoCount;
  Byte defaultType = (byte) 0;
  int pageIndex = 0;
 
  /**
   * Count of tagged users read from feedwithtagcount; 0, 1 and more than 1 each give a different
   * header layout for serviceType 6.
   */
  int withTagCount;
  int extraCount;
  
  /**
   * Share permission from the usercanshare column. Only "T" (any case) enables the share button,
   * and a null column keeps the previous value.
   */
  private String canShare = "";
  /**
   * Records whether loader 6 fell back to UserFeedsContract. updateLike, retweet and the favorite
   * toggle use it to write to the same table the post was read from.
   */
  private boolean fromUserFeeds;
  /**
   * The four observers are built with this activity and this one handler. The feed, pictures and
   * comments observers attach to loader cursors in onLoadFinished. The notifications observer
   * watches FeedWithTagContract from onCreate to onDestroy.
   */
  Handler handler5 = new Handler();
  PostLoadObserver feedObserver = new PostLoadObserver(this, handler5);
  PostHideProgressObserver picturesObserver = new PostHideProgressObserver(this, handler5);
  PostHideProgressObserver2 notificationsObserver = new PostHideProgressObserver2(this, handler5);
  PostRefreshObserver commentsObserver = new PostRefreshObserver(this, handler5);

  
  public PostActivity() {
	  // textCache starts empty so the first bind always copies the full text, and imageRequested
	  // starts false so that bind loads the images.
	  textCache = "";
	  postId = "";
	  imageRequested = false;
  }
  
  /**
   * Leer el cursor y rellenar la vista con los datos del post.
   * @param cursor Contiene los datos para llenar.
   */
  private void bindFeed(Cursor cursor) {
	// A null cursor skips the column reads and redraws the header from the values left by the
	// previous bind.
	if (cursor != null){
      if (cursor.getCount() > 0) {
        // Only the first row is read; loader 6 filters on a single feedid.
        cursor.moveToFirst();
        userName = cursor.getString(cursor.getColumnIndex("feedusername"));
        feedText = cursor.getString(cursor.getColumnIndex("feedtextcomplete"));
        feedText = CommonUtilFunctions.unescapeSqlQuotes(feedText);
        // The cached text only grows. For example, with "Hello world" cached (11 chars), a new
        // "Hello" (5) is ignored and "Hello world!" (12) replaces it.
        if (textCache.length() <= feedText.length())
          textCache = feedText;

        feedDate = cursor.getString(cursor.getColumnIndex("feeddate"));
        postId = cursor.getString(cursor.getColumnIndex("feedid"));
        wallOwner = cursor.getString(cursor.getColumnIndex("feedwallowner"));
        userId = cursor.getString(cursor.getColumnIndex("feeduserid"));
        network = cursor.getString(cursor.getColumnIndex("feednetwork"));
        pictureUserId = cursor.getString(cursor.getColumnIndex("feedpiciduser"));
        photoCount = cursor.getInt(cursor.getColumnIndex("feedrphotocount"));
        userType = cursor.getString(cursor.getColumnIndex("feedusertype"));
        inReplyTo = cursor.getString(cursor.getColumnIndex("feedinreplyto"));
        sharesCount = cursor.getString(cursor.getColumnIndex("feedsharescount"));
        favorited = cursor.getString(cursor.getColumnIndex("feedfavorited"));
        likesCount = cursor.getString(cursor.getColumnIndex("feedlikescount"));
        // parseInt throws on a null or non-numeric count. onLoadFinished catches the exception, so
        // the rest of this bind is skipped.
        likesNumber = (Integer.parseInt(likesCount));
        pictureId = cursor.getString(cursor.getColumnIndex("feedpicid"));
        moreComments = cursor.getString(cursor.getColumnIndex("feedmorecomments"));
        feedType = cursor.getString(cursor.getColumnIndex("feedtype"));
        feedLike = cursor.getInt(cursor.getColumnIndex("feedlike")) > 0;

        if (cursor.getString(cursor.getColumnIndex("usercanshare")) != null) {
          canShare = cursor.getString(cursor.getColumnIndex("usercanshare"));
        }

        isLikedByMe = cursor.getInt(cursor.getColumnIndex("feedliked")) > 0;
        isRetweeted = cursor.getInt(cursor.getColumnIndex("feedretweeted")) > 0;
        userArroba = cursor.getString(cursor.getColumnIndex("feeduserarroba"));
        feedLink = cursor.getString(cursor.getColumnIndex("feedlink"));
        // The stored network value overrides the one from the intent, so the branches below follow
        // the row itself.
        serviceType = Byte.valueOf(network);
        isFavorited = cursor.getInt(cursor.getColumnIndex("feedfavorited")) > 0;
        wallOwnerId = cursor.getString(cursor.getColumnIndex("feedpostwallownerid"));
        wallOwnerName = cursor.getString(cursor.getColumnIndex("feedpostwallownername"));
        wallOwnerType = cursor.getString(cursor.getColumnIndex("feedpostwallownertype"));
        withTagCount = cursor.getInt(cursor.getColumnIndex("feedwithtagcount"));
      } else {
    	// With no row for this post, the session is asked to update it, and the method returns
    	// before touching any view. The header stays empty until a later load (observer or
    	// onResume restart) brings the row.
    	SessionManager.hasFollowNotification = true;
        MPService.getInstance().getSession().updateMessageText(postId, wallOwner, serviceType.intValue());
        return;
      }
    }

    // serviceType 5 layout: the shared, name, tag and count labels are hidden, and the buttons
    // become retweet, reply and favorite.
    if (serviceType == 5) {
      headerHolder.replyView.setVisibility(View.GONE);
      headerHolder.nameView.setVisibility(View.GONE);
      headerHolder.timeView.setVisibility(View.GONE);
      headerHolder.countView.setVisibility(View.GONE);
      headerHolder.titleView.setPadding(((int) MenuHelper.dpToPx(0)), 0, ((int) MenuHelper.dpToPx(40)), ((int) MenuHelper.dpToPx(0)));

      commentButton.setText(R.string.twt_response);
      shareButton.setText(R.string.twt_favorite);
      setButtonsEnabled(at);

      // When the buttons are enabled, the like (retweet) button is disabled again if
      // isServiceNamed matches the author or the post is already retweeted. Otherwise it stays
      // enabled.
      if (at) {
        if (CommonUtilFunctions.isServiceNamed((byte) 5, userId)) {
          styleButton(false, likeButton, 0);
        } else {
          if (!isRetweeted)
            styleButton(true, likeButton, 0);
          else {
            likeButton.setText(getResources().getString(R.string.is_retwitted));
            styleButton(false, likeButton, 0);
          }
        }
      }

      // The retweet label and active icon (index 3) are set regardless of the enabled state chosen
      // above.
      if (isRetweeted) {
        likeButton.setText(R.string.is_retwitted);
        likeButton.setCompoundDrawablesWithIntrinsicBounds(MenuHelper.getActionIcon(true, 3, serviceType), null, null, null);
      } else likeButton.setText(R.string.retwitte);

      // A retweet prefix is stripped from the cached text. The retweet icon and label are shown in
      // its place, so the header text starts at the quoted content.
      if (CommonUtilFunctions.isRetweet(textCache)) {
        MenuHelper.setRetweetVisibility(headerHolder.iconView, headerHolder.viewCountView, this, true);
        textCache = CommonUtilFunctions.removeRetweetPrefix(textCache);
      } else {
        MenuHelper.setRetweetVisibility(headerHolder.iconView, headerHolder.viewCountView, this, false);
      }

      headerHolder.contentView.setText(CommonUtilFunctions.linkifyText(textCache, serviceType, pictureId, feedType), TextView.BufferType.SPANNABLE);
      backButton.setText(getResources().getString(R.string.Twitter_svc_name));
      headerHolder.titleView.setText(userName);
      // Builds the count line, for example sharesCount "3" and likesCount "5" give "3 Retweets  -
      // 5 " followed by the favorites string.
      headerHolder.commentCountView.setText(sharesCount + " Retweets  - " + likesCount + " " + getResources().getString(R.string.favorites));
      headerHolder.thumbnailOne.setImageResource(CommonUtilFunctions.getFeedServiceIcon(5));
      headerHolder.likeCountView.setText(CommonUtilFunctions.formatFeedTime(feedDate, true));
      clearSharedView(headerHolder, this);
      // likesNumber now carries the share count so retweet() increments shares. For example,
      // sharesCount "7" makes retweet write 8.
      likesNumber = Integer.parseInt(sharesCount);
    }

    // serviceType 6 layout: the shared or timeline labels depend on the wall owner and feedType,
    // and the header layout depends on withTagCount.
    if (serviceType == 6) {
      MenuHelper.setRetweetVisibility(headerHolder.iconView, headerHolder.viewCountView, this, false);
      headerHolder.titleView.setText(userName);
      headerHolder.titleView.setPadding(((int) MenuHelper.dpToPx(0)), 0, ((int) MenuHelper.dpToPx(40)), ((int) MenuHelper.dpToPx(0)));

      // With a wall owner, "ss"/"sv" posts show the shared label and "wp"/"wv" posts show the
      // timeline label. Other types, or no wall owner, clear those labels only when nobody is
      // tagged.
      if (wallOwnerId != null && !wallOwnerId.equalsIgnoreCase("")) {
        if (feedType.equalsIgnoreCase("ss") || feedType.equalsIgnoreCase("sv")) {
          headerHolder.nameView.setVisibility(View.VISIBLE);
          headerHolder.replyView.setText(getResources().getString(R.string.shared_text));
          headerHolder.replyView.setVisibility(View.VISIBLE);
          headerHolder.titleView.setTextSize(16);
          headerHolder.nameView.setText(wallOwnerName);
        } else if (feedType.equalsIgnoreCase("wp") || feedType.equalsIgnoreCase("wv")) {
          headerHolder.nameView.setVisibility(View.VISIBLE);
          headerHolder.replyView.setText(getResources().getString(R.string.shared_timeline));
          headerHolder.replyView.setVisibility(View.VISIBLE);
          headerHolder.titleView.setTextSize(16);
          headerHolder.nameView.setText(wallOwnerName);
        } else if (withTagCount == 0)
          clearSharedView(headerHolder, this);
      } else if (withTagCount == 0)
        clearSharedView(headerHolder, this);

      if (withTagCount > 1 && wallOwnerId != null) {

        // Short names keep the time label on the title line with nameView below it. Longer names
        // move the time label under the title and put nameView to its right.
        if (isShortText(this)) {
          RelativeLayout.LayoutParams timeParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
          RelativeLayout.LayoutParams nameParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
          timeParam.addRule(RelativeLayout.RIGHT_OF, headerHolder.titleView.getId());          
          timeParam.setMargins(0, ((int) MenuHelper.dpToPx(4)), ((int) MenuHelper.dpToPx(40)), 0);
          nameParam.addRule(RelativeLayout.RIGHT_OF, headerHolder.mainImage.getId());
          nameParam.addRule(RelativeLayout.BELOW, headerHolder.titleView.getId());
          headerHolder.titleView.setPadding(((int) MenuHelper.dpToPx(0)), 0, ((int) MenuHelper.dpToPx(2)), ((int) MenuHelper.dpToPx(0)));
          headerHolder.timeView.setLayoutParams(timeParam);
          headerHolder.nameView.setLayoutParams(nameParam);    
        } else {
          RelativeLayout.LayoutParams timeParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
          RelativeLayout.LayoutParams nameParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
          timeParam.addRule(RelativeLayout.RIGHT_OF, headerHolder.mainImage.getId());
          timeParam.addRule(RelativeLayout.BELOW, headerHolder.titleView.getId());          
          timeParam.setMargins(0, ((int) MenuHelper.dpToPx(2)), ((int) MenuHelper.dpToPx(2)), 0);
          nameParam.addRule(RelativeLayout.RIGHT_OF, headerHolder.timeView.getId());
          nameParam.addRule(RelativeLayout.BELOW, headerHolder.titleView.getId());          
          headerHolder.titleView.setPadding(((int) MenuHelper.dpToPx(0)), 0, ((int) MenuHelper.dpToPx(40)), ((int) MenuHelper.dpToPx(0)));
          headerHolder.timeView.setLayoutParams(timeParam);
          headerHolder.nameView.setLayoutParams(nameParam);          
        }

        headerHolder.titleView.setTextSize(16);
        // replyView is set visible and then gone, so it ends hidden; nameView and timeView stay
        // visible.
        headerHolder.replyView.setVisibility(View.VISIBLE);
        headerHolder.nameView.setVisibility(View.VISIBLE);
        headerHolder.replyView.setVisibility(View.GONE);
        headerHolder.timeView.setVisibility(View.VISIBLE);
        headerHolder.nameView.setText(wallOwnerName);        
        // The "[]" marker in tag_more becomes the number of other tagged users. For example,
        // withTagCount 3 shows "2".
        String more = String.valueOf(withTagCount - 1);
        String countView = getResources().getString(R.string.tag_more);
        countView = countView.replace("[]", more);
        headerHolder.countView.setText(countView);
        headerHolder.countView.setVisibility(View.VISIBLE);
        headerHolder.countView.setOnClickListener(new PostShareClickListener(this));

      } else if (withTagCount == 1) {
        // Exactly one tag: the wall owner's name is shown beside the title and no "more" count
        // appears.
        headerHolder.titleView.setPadding(((int) MenuHelper.dpToPx(0)), 0, ((int) MenuHelper.dpToPx(2)), ((int) MenuHelper.dpToPx(0)));
        headerHolder.titleView.setTextSize(16);
        headerHolder.replyView.setVisibility(View.VISIBLE);
        headerHolder.nameView.setVisibility(View.VISIBLE);
        headerHolder.replyView.setVisibility(View.GONE);
        headerHolder.timeView.setVisibility(View.VISIBLE);
        headerHolder.nameView.setText(wallOwnerName);
        headerHolder.countView.setVisibility(View.GONE);
      } else {
        // The next condition compares two constants that are equal ignoring case, so every "wp"
        // post without tags shows the name with "'s" and the word "timeline".
        headerHolder.timeView.setVisibility(View.GONE);
        headerHolder.countView.setVisibility(View.GONE);
        // Locale check is fixed to English wording.
        if ("en-EN".equalsIgnoreCase("en-En") && feedType.equalsIgnoreCase("wp")) {
          headerHolder.countView.setVisibility(View.VISIBLE);
          headerHolder.nameView.setText(wallOwnerName + "'s");
          headerHolder.countView.setText("timeline");
        }
      }
      
      // Tapping the name label opens ContactProfileClickListener for this activity.
      headerHolder.nameView.setOnClickListener(new ContactProfileClickListener(this));
      commentButton.setText(R.string.comment);
      shareButton.setText(R.string.share);
      setButtonsEnabled(at);

      // These calls run after setButtonsEnabled and override it per button: share follows
      // canShare, like follows feedLike, and comment follows isFavorited.
      styleButton(canShare.equalsIgnoreCase("T"), shareButton, 2);
      styleButton(feedLike, likeButton, 0);
      styleButton(isFavorited, commentButton, 1);

      // A post the user already likes shows the active like icon (index 3) and the liked label.
      if (isLikedByMe) {
        Drawable likeIcon = MenuHelper.getActionIcon(true, 3, (byte) 6);
        likeButton.setCompoundDrawablesWithIntrinsicBounds(likeIcon, null, null, null);
        likeButton.setText(getResources().getString(R.string.liked));
      } else {
        likeButton.setText(getResources().getString(R.string.like));
      }

      String likesInfo = "";      

      // likesInfo example: likesCount "1" gives prefix + " 1 " + fbkOnePeopleLike, and "4" uses
      // fbkPeopleLikes. A blank or non-numeric count throws and ends the bind.
      if ((likesCount != null) && (Integer.parseInt(likesCount.trim()) > 0)) {
        if (Integer.parseInt(likesCount.trim()) == 1) {
          likesInfo = (likesInfo + getResources().getString(R.string.fbkPeopleLikesPrefix) + " " + likesCount + " " + getResources().getString(R.string.fbkOnePeopleLike));
        } else {
          likesInfo = (likesInfo + getResources().getString(R.string.fbkPeopleLikesPrefix) + " " + likesCount + " " + getResources().getString(R.string.fbkPeopleLikes));
        }
      }
      
      headerHolder.contentView.setText(CommonUtilFunctions.linkifyText(textCache, serviceType, pictureId, feedType, SessionManager.chatMessages), TextView.BufferType.SPANNABLE);

      // Shares are appended after " - ". With likesCount "0" and sharesCount "2", the text becomes
      // " - 2 " + fbkSharesCount, with nothing before the dash.
      if (sharesCount != null && (Integer.parseInt(sharesCount.trim()) > 0)) {
        if (Integer.parseInt(sharesCount.trim()) == 1)
          likesInfo = (likesInfo + " - " + sharesCount + " " + getResources().getString(R.string.fbkOneShareCount));
        else
          likesInfo = (likesInfo + " - " + sharesCount + " " + getResources().getString(R.string.fbkSharesCount));
      }

      // Cleared first so the text from a previous bind does not remain when both counts are zero.
      headerHolder.commentCountView.setText("");

      if (!likesInfo.equalsIgnoreCase("")) {
        headerHolder.commentCountView.setText(likesInfo);
      }

      headerHolder.thumbnailOne.setImageResource(CommonUtilFunctions.getFeedServiceIcon(6));
      backButton.setText(getResources().getString(R.string.FBS_svc_name));
      headerHolder.likeCountView.setText(CommonUtilFunctions.formatFeedTime(feedDate, true));
    }

    if (!imageRequested) {
      imageRequested = true;
      
      // Profile picture requested at 80 by 80 with size code "S", keyed by the row's
      // feedpiciduser.
      ImageLoader.getInstance().display(pictureUserId, headerHolder.mainImage, 80, 80, "S", true, ImageKind.PROFILE, Byte.valueOf(serviceType));
        
      loadFeedImage();
    }
    
    // The adapter is created on the first bind. Later binds only post AdapterRefreshRunnable2 to
    // the UI thread to refresh the existing adapter.
    if (postList.getAdapter() == null) {                    
      commentsAdapter = new FeedAdapter(this, serviceType, null);
      postList.setAdapter(commentsAdapter);
    } else {
    	runOnUiThread(new AdapterRefreshRunnable2(this));
    }

    String messagesToEmail = "";
    // messageTag lists the email of each Location in SessionManager.chatMessages, one per line; an
    // empty list leaves it blank.
    for (int i = 0; i < SessionManager.chatMessages.size(); i++) {
      Location locations = (Location) SessionManager.chatMessages.get(i);
      messagesToEmail += locations.email + "\n";
    }

    headerHolder.messageTag.setText(messagesToEmail);
  }

  // Show smiles
  private void showSmileys(final EditText feedText) {
    // Reached only from onClick when serviceType is 6, which is the case that inflates the smiley
    // layout read below.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    ScrollView smileyLayout = null;
    LinearLayout linearLayout = null;

    if (serviceType == 6) {
      LayoutInflater inflater = LayoutInflater.from(this);
      View view = inflater.inflate(R.layout.fbsmileys, null);
      linearLayout = (LinearLayout) view.findViewById(R.id.fbsmiley);
      smileyLayout = (ScrollView) view.findViewById(R.id.fbsmileyLayout);
    }

    int chilRow = linearLayout.getChildCount();

    // The layout is a column of rows; each image in each row gets an EmoticonClickListener bound
    // to the target EditText.
    for (int x = 0; x < chilRow; x++) {
      LinearLayout child = (LinearLayout) linearLayout.getChildAt(x);
      int chilColum = child.getChildCount();

      for (int y = 0; y < chilColum; y++) {
        emoticonView = (ImageView) child.getChildAt(y);
        emoticonView.setOnClickListener(new EmoticonClickListener(this, feedText));
      }
    }
    
    builder.setView(smileyLayout);
    builder.setInverseBackgroundForced(true);
    // The dialog is kept in emojiDialog so other code can dismiss it after a smiley is picked.
    emojiDialog = builder.create();
    emojiDialog.show();
  }

  private void clearSharedView(PostViewHolder viewHolder, PostActivity post) {
    // Hides the shared-post name and label and empties the name, so labels from an earlier bind do
    // not remain on posts with no wall owner or tags.
    headerHolder.nameView.setText("");
    headerHolder.nameView.setVisibility(View.GONE);
    headerHolder.replyView.setVisibility(View.GONE);
  }

  /**
   * Send topic request to mpservice.
   */
  void sendToServer(String topic, String args) {
    // Passes the topic and its arguments to the MPService session as is.
    MPService.getInstance().getSession().sendTopicRequest(topic, args);
  }

  /**
   * Enable or disable a button and update its text color and icon.
   */
  private void styleButton(boolean enabled, Button btn, int index) {
    // The index picks the icon the same way setButtonsEnabled does: 0 like, 1 comment, 2 share; 3
    // is used elsewhere for active like or retweet icons.
    btn.setEnabled(enabled);
    btn.setTextColor(getResources().getColor(MenuHelper.getGrayTextColor(enabled)));
    Drawable icon = MenuHelper.getActionIcon(enabled, index, serviceType);
    btn.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
  }

  /**
   * Call when post content is attached.
   */
  private void setupPictures(String[] picIds) {
	 // Runs once. Later calls keep the first adapter, and onLoadFinished case 12 replaces it with
	 // the real ids.
	 if (!picturesSetup) {
      final ViewPager pager = headerHolder.pagerContainer.getViewPager();
      android.support.v4.view.PagerAdapter adapter = new PostImagePagerAdapter(this, picIds);
      pager.setAdapter(adapter);
      // Keeping every page offscreen means all pages stay created; for example, three photos keep
      // three pages alive.
      pager.setOffscreenPageLimit(adapter.getCount());
      pager.setPageMargin(15);
      pager.setClipChildren(false);
      picturesSetup = true;
    }
  }

  /**
   * picturesSetup marks the placeholder pager as built; picturesLoaded marks that real ids from
   * loader 12 were applied, so a later cursor does not reset the pager.
   */
  boolean picturesSetup = false;
  boolean picturesLoaded = false;

  private boolean isShortText(Context context) {
    // Compares the author name's character count with MenuHelper.getMenuIconSize; this decides the
    // header layout for tagged posts.
    return userName.length() <= MenuHelper.getMenuIconSize(context);
  }

  /**
   * Obtain post picture ids.
   */
  private String[] readPictureIds(Cursor cursor) {
    // One id per row in cursor order. An empty cursor gives an empty array, and the cursor is left
    // on its last row.
    String[] picId = new String[cursor.getCount()];

    if (cursor.getCount() > 0) {
      for (int i = 0; i < cursor.getCount(); i++) {
        cursor.moveToPosition(i);
        picId[i] = cursor.getString(cursor.getColumnIndex("pictureid"));
      }
    }

    return picId;
  }

  /**
   * Update buttons, change color for enable/disabled.
   */
  private void setButtonsEnabled(boolean enabled) {
    // Ensure buttons are enabled/disabled
    commentButton.setEnabled(enabled);
    shareButton.setEnabled(enabled);
    likeButton.setEnabled(enabled);

    // Buttons text color
    commentButton.setTextColor(getResources().getColor(MenuHelper.getGrayTextColor(enabled)));
    shareButton.setTextColor(getResources().getColor(MenuHelper.getGrayTextColor(enabled)));
    likeButton.setTextColor(getResources().getColor(MenuHelper.getGrayTextColor(enabled)));

    // Buttons icons color
    likeButton.setCompoundDrawablesWithIntrinsicBounds(MenuHelper.getActionIcon(enabled, 0, serviceType), null, null, null);
    commentButton.setCompoundDrawablesWithIntrinsicBounds(MenuHelper.getActionIcon(enabled, 1, serviceType), null, null, null);
    shareButton.setCompoundDrawablesWithIntrinsicBounds(MenuHelper.getActionIcon(enabled, 2, serviceType), null, null, null);
  }

  /**
   * Initialize layout UI elements.
   */
  private void initViews() {
    // Header views come from the inflated header layout, and buttons, input and progress bar come
    // from the activity layout set in onCreate.
    LayoutInflater layoutInflater = LayoutInflater.from(this);
    headerView = layoutInflater.inflate(ThemeUtils.getPostListHeaderLayout(), null);
    headerHolder = new PostViewHolder();
    headerHolder.thumbnailOne = (ImageView) headerView.findViewById(R.id.feed_network);
    headerHolder.titleView = (TextView) headerView.findViewById(R.id.contact_username);
    headerHolder.nameView = (TextView) headerView.findViewById(R.id.feed_user_shared);
    headerHolder.countView = (TextView) headerView.findViewById(R.id.feed_with_tag_more);
    headerHolder.countView.setTextColor(getResources().getColor(ThemeUtils.getDarkColor()));
    headerHolder.timeView = (TextView) headerView.findViewById(R.id.feed_with_tag_text);
    headerHolder.timeView.setTextColor(getResources().getColor(ThemeUtils.getDarkColor()));
    headerHolder.replyView = (TextView) headerView.findViewById(R.id.text_shared);
    headerHolder.replyView.setTextColor(getResources().getColor(ThemeUtils.getDarkColor()));
    backButton = (Button) findViewById(R.id.go_back);
    backButton.setOnClickListener(new PostFinishClickListener(this));
    headerHolder.titleView.setOnClickListener(new PostUserPicClickListener(this));
    headerHolder.titleView.setOnTouchListener(new TouchHighlightListener(this));
    headerHolder.messageTag = (TextView) headerView.findViewById(R.id.messageTag);
    headerHolder.messageTag.setText("");
    headerHolder.likeCountView = (TextView) headerView.findViewById(R.id.feed_date);
    headerHolder.iconView = (ImageView) headerView.findViewById(R.id.post_retweeted_icon);
    headerHolder.viewCountView = (TextView) headerView.findViewById(R.id.post_retweet_text);
    headerHolder.viewCountView.setTextColor(getResources().getColor(ThemeUtils.getDarkColor()));
    headerHolder.likeCountView = (TextView) headerView.findViewById(R.id.feed_date);
    headerHolder.likeCountView.setTextColor(getResources().getColor(ThemeUtils.getDarkColor()));
    headerHolder.likeCountView.setOnClickListener(new NoOpClickListener(this));
    // The progress bar belongs to the activity layout, not the header, and is made visible below
    // before any data arrives.
    headerHolder.progressBar = (ProgressBar) findViewById(R.id.imageNotLoaded);
    headerHolder.commentCountView = (TextView) headerView.findViewById(R.id.txtInfoFeed);
    headerHolder.commentCountView.setTextColor(getResources().getColor(ThemeUtils.getDarkColor()));
    headerHolder.commentCountView.setOnClickListener(new PostLikeListClickListener(this));
    headerHolder.mainImage = (RecyclingImageView) headerView.findViewById(R.id.imgContact);
    headerHolder.mainImage.setOnClickListener(new PostProfileClickListener(this));
    headerHolder.mainImage.setOnTouchListener(new PostTouchListener(this));
    headerHolder.contentView = (LinkTextView) headerView.findViewById(R.id.messageDialog);
    headerHolder.avatarView = (RecyclingImageView) headerView.findViewById(R.id.imgFeed);
    headerHolder.thumbnailTwo = (ImageView) headerView.findViewById(R.id.imgFeed_play);
    headerHolder.pagerContainer = (PagerContainer) headerView.findViewById(R.id.pager_container);
    // The holder is stored as the header's tag, and a long press on the header goes to
    // PostLongClickListener.
    headerView.setTag(headerHolder);
    headerView.setOnLongClickListener(new PostLongClickListener(this));

    postList = (PostListView) findViewById(R.id.postList);
    // The header is added here, before bindFeed sets the list adapter.
    postList.addHeaderView(headerView);

    headerHolder.progressBar.setVisibility(View.VISIBLE);

    inputLayout = (LinearLayout) findViewById(R.id.layout_txtPost);
    inputText = (EditText) findViewById(R.id.txtPost);
    sendButton = (ImageButton) findViewById(R.id.sendMessageButton);
    sendButton.setOnClickListener(new PostCommentClickListener(this));
    likeButton = (Button) findViewById(R.id.btnLikeAndResponse);
    likeButton.setOnClickListener(new PostActionClickListener(this));
    shareButton = (Button) findViewById(R.id.btnShareAndFavorite);
    shareButton.setOnClickListener(new ShareDialogOpenListener(this));

    // Reads serviceType, so initViews must run after onCreate parses the network; the share button
    // is hidden for serviceType 5.
    if (serviceType == 5) shareButton.setVisibility(View.GONE);

    commentButton = (Button) findViewById(R.id.btnCommentAndRetwiite);
    commentButton.setOnClickListener(new PostInputToggleListener(this));

    favoriteIcon = (ImageView) findViewById(R.id.isFavorite);
    // favoriteStored must already be read from FavoritesManager; onCreate does so just before
    // calling initViews.
    favoriteIcon.setImageDrawable(MenuHelper.getFavoriteIcon(favoriteStored));
    favoriteIcon.setOnClickListener(this);
  }

  /**
   * Load image content.
   */
  final void loadFeedImage() {
    // Posts of type "af" hide both the single image and the pager; other types choose between them
    // by photoCount.
    if (feedType != null) {
      if (!feedType.equalsIgnoreCase("af")) {
    	//Multiples images and it is the first time.
        if (photoCount > 1 && !picturesSetup) {
          // Builds one placeholder id per photo, for example photoCount 3 gives three "fakeImage"
          // entries, so the pager has the right page count before loader 12 answers.
          String[] picIds = new String[photoCount];

          for (int i = 0; i < photoCount; i++)
            picIds[i] = "fakeImage";

          setupPictures(picIds);
          // The attachment loader starts after the pager exists, because its result replaces the
          // pager's adapter.
          getSupportLoaderManager().initLoader(12, null, this);
          headerHolder.avatarView.setVisibility(View.GONE);
        } else {
          if (photoCount < 1) {
            // Without photos the pager is hidden; a single photo still uses avatarView below.
            headerHolder.pagerContainer.setVisibility(View.GONE);
          }
          if (pictureId != null  && !pictureId.equalsIgnoreCase("")) {           
            // Large image with size code "L" and no size limit, keyed by pictureId.
            ImageLoader.getInstance().display(pictureId, headerHolder.avatarView, Integer.MAX_VALUE, Integer.MAX_VALUE, "L",
                false, ImageKind.ALL_PICTURES, serviceType);
          } 
          else 
          {            
            headerHolder.avatarView.setVisibility(View.GONE);
          }                    
          
          // Video types "vd", "sv" and "wv" put the play icon over the image and make the image
          // clickable through PostPrivacyClickListener.
          if (feedType.equalsIgnoreCase("vd") || feedType.equalsIgnoreCase("sv") || feedType.equalsIgnoreCase("wv")) {
            headerHolder.thumbnailTwo.setImageResource(MenuHelper.getPlayVideoIcon());
            headerHolder.thumbnailTwo.bringToFront();
            headerHolder.thumbnailTwo.setVisibility(View.VISIBLE);
            headerHolder.avatarView.setOnClickListener(new PostPrivacyClickListener(this));
          }
          else 
          {            
            headerHolder.thumbnailTwo.setVisibility(View.GONE);
          }                    
        }
      } else {
        // "af" posts show neither image view.
        headerHolder.avatarView.setVisibility(View.GONE);
        headerHolder.pagerContainer.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Creates the loader for the given id (post, comments or attached pictures).
   * @param id Identifier of the loader.
   * @param args Unused.
   * @return A cursor loader for the data, or null for an unknown id.
   */
  @Override
  public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
    android.support.v4.content.CursorLoader loader = null;

    String where = null;

    switch (id) {

      // The post is looked up in FeedsContract first. When the loaded cursor is non-null with zero rows,
      // the query moves to UserFeedsContract. fromUserFeeds records the choice for updateLike and
      // the favorite toggle.
      case 6:
        where = "feedid = ?";
        loader = new android.support.v4.content.CursorLoader(this, FeedsContract.contentUri, null, where, new String[] { postId }, null);
        // The probe query runs right here to choose the table. If it returns null, fromUserFeeds
        // keeps its previous value and the FeedsContract loader is used.
        Cursor probe = loader.loadInBackground();
        if (probe != null) {
          fromUserFeeds = false;
          if (probe.getCount() == 0) {
            loader = new android.support.v4.content.CursorLoader(this, UserFeedsContract.contentUri, null, where, new String[] { postId }, null);
            fromUserFeeds = true;
          }
          probe.close();
        }
        break;

      // Obtain comments from a post.
      case 7:
        // No selection is given, so this loader returns every row of AllPicturesContract.
        loader = new android.support.v4.content.CursorLoader(this, AllPicturesContract.contentUri, null, null, null, null);
        break;
        
      case 12:
        where = "feedid = ?";
        // Attachment rows are filtered by the current postId.
        loader = new android.support.v4.content.CursorLoader(this, FeedAttachContract.contentUri, null, where, new String[] { postId }, null);
        break;
    }

    // Any id other than 6, 7 or 12 returns null.
    return loader;
  }

  @Override
  public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
  }

  /**
   * Called when a loader finishes; binds the cursor according to the loader id.
   * @param loader The finished loader.
   * @param cursor The loaded data.
   */
  public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor cursor) {
	// A null cursor is ignored, so bindFeed is only reached with real data.
	if (!(cursor != null)) return;
	// Any exception thrown while binding is caught here and dropped, leaving the views as far as
	// they got.
	try {
		switch (loader.getId()) {            
          case 6:
            bindFeed(cursor);
            // After binding, the cursor watches the feeds URI with feedObserver, which is the URI
            // that updateLike and retweet notify.
            cursor.registerContentObserver(feedObserver);
            cursor.setNotificationUri(getContentResolver(), FeedsContract.contentUri);
            break;  
           
          // Comments of a post.
          case 7:
            // Failures while attaching the comments observer are ignored so the adapter still gets
            // notified.
            try {
              cursor.registerContentObserver(commentsObserver);
              cursor.setNotificationUri(getContentResolver(), AllPicturesContract.contentUri);
            } catch (Exception e) {
            }
          	  if (commentsAdapter != null) commentsAdapter.notifyDataSetChanged();
            break;

          // attach: Pictures associated to the Post.
          case 12:
            cursor.registerContentObserver(picturesObserver);
            cursor.setNotificationUri(getContentResolver(), FeedAttachContract.contentUri);
            // Real picture ids are applied once, and only when rows exist; the pager keeps the
            // page the user is on.
            if (cursor.getCount() > 0 && !picturesLoaded) {
              ViewPager pager = headerHolder.pagerContainer.getViewPager();              
              pager.setAdapter(new PostImagePagerAdapter(this, readPictureIds(cursor)));              
              pager.setCurrentItem(headerHolder.pagerContainer.currentPage);
              picturesLoaded = true;
            }
            break;
		}
	 }catch (Exception e){}
  }

  // OnItemLongClick
  protected boolean onPostLongClick(View v, int position, long id) {

    // A long press offers picture actions when the large image has a drawing cache bitmap.
    // Otherwise it copies the post text to the clipboard.
    String textString = headerHolder.contentView.getText().toString();
    headerHolder.avatarView.buildDrawingCache();
    Bitmap bitmap = headerHolder.avatarView.getDrawingCache();

    if (bitmap != null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("").setItems(R.array.save_picture_items, new PostItemActionDialogListener(this, textString));

      builder.create();
      builder.show();
    } else {

      // API 11 and later use the ClipData clipboard; older versions use the text ClipboardManager.
      if (Build.VERSION.SDK_INT >= 11) {
        ClipboardManager cm = (ClipboardManager) CommonUtilFunctions.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData pasteText = ClipData.newPlainText(getResources().getString(R.string.text_copy), textString);
        cm.setPrimaryClip(pasteText);
      } else {
        android.text.ClipboardManager cm = (android.text.ClipboardManager) CommonUtilFunctions.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(textString);
      }

      LayoutInflater inflater = LayoutInflater.from(this);
      View layout = inflater.inflate(R.layout.custom_toast, null);
      TextView title = (TextView) layout.findViewById(R.id.toast_title);
      title.setText(R.string.text_copy);
      TextView text = (TextView) layout.findViewById(R.id.toast_text);
      text.setText(textString);
      
      // The custom toast shows the copied text under the text_copy title.
      Toast toast = new Toast(this);
      toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
      toast.setDuration(Toast.LENGTH_SHORT);
      toast.setView(layout);
      toast.show();
    }

    // Returning true marks the long press as handled.
    return true;
  }

  /**
   * Send reply to the feed.
   * @param comment
   */
  public void sendReply(String comment) {
    // Packs the post id, date, wall owner, author name, like count and the comment into the item
    // fields as assigned below, and sends them as an account update for this network.
    pendingText = comment;
    Scope scope = new Scope();
    SortableItem item = new SortableItem(Objects.requireNonNull(scope));
    item.title = postId;
    item.sortKey = feedDate;
    item.summary = wallOwner;
    item.date = userName;
    item.category = likesCount;
    item.link = pendingText;
    
    MPService.getInstance().getSession().sendAccountUpdate(item, false, serviceType);

    // The input is cleared and hidden right after sending; no send result is awaited.
    inputText.setText("");
    inputLayout.setVisibility(View.GONE);
  }

  /**
   * Send "like" to the Feed.
   */
  public void updateLike(boolean likedByMe) {
    // Sends the like change to the session, then writes the expected state locally. The stored
    // flag becomes the opposite of likedByMe.
    Scope scope = new Scope();
    SortableItem item = new SortableItem(Objects.requireNonNull(scope));
    item.title = postId;
    item.summary = wallOwner;

    MPService.getInstance().getSession().sendUserUpdate(item, serviceType, likedByMe, false);

    ContentValues values = new ContentValues();
    // Example: likesNumber 4 and likedByMe true write feedliked false and feedlikescount 3;
    // likedByMe false writes true and 5.
    values.put("feedliked", !likedByMe);

    if (likedByMe)
      values.put("feedlikescount", likesNumber - 1);
    else
      values.put("feedlikescount", likesNumber + 1);

    String whereUpdate = "feedid=?";
    // The update goes to the table the post was loaded from, as chosen in onCreateLoader. Only the
    // feeds URI is notified afterwards.
    if (!fromUserFeeds) 
      MultichatApplication.getInstance().getAppContext().getContentResolver().update(FeedsContract.contentUri, values, whereUpdate, new String[] { postId });
    else 
      MultichatApplication.getInstance().getAppContext().getContentResolver().update(UserFeedsContract.contentUri, values, whereUpdate, new String[] { postId });

    // Only the feeds URI is notified, which triggers the observer attached to loader 6's cursor.
    MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(FeedsContract.contentUri, null);
  }

  /**
   * Send message.
   * @param comment
   */
  public void sendMessage(String comment) {
    pendingText = comment;
    // The comment is sent as a group update to the wall owner, and the ready toast shows at once.
    MPService.getInstance().getSession().sendGroupUpdate(pendingText, serviceType, wallOwner);
    inputText.setText("");
    inputLayout.setVisibility(View.GONE);
    Toast.makeText(this, R.string.ready, Toast.LENGTH_SHORT).show();
  }

  /**
   * Builds the @-mention prefix for a reply to this post.
   */
  protected String startMPService() {
    // The author's handle comes first, unless the post is retweeted and isServiceNamed matches
    // userId; in that case only chat participants are added.
    String userInFlag = "";

    if (isRetweeted) {
      if (!CommonUtilFunctions.isServiceNamed((byte) 5, userId))
        userInFlag = "@" + userArroba + " ";
    } else
      userInFlag = "@" + userArroba + " ";

    SortedStringList chatMessages = SessionManager.chatMessages;

    if (chatMessages != null && chatMessages.size() > 0) {
      for (Location location : (Iterable<Location>) chatMessages) {
        // Every chat participant is added unless its zip equals userArroba. Example: with
        // userArroba "ann" and zips "bob" and "ann", the result is "@ann @bob ". A zip such as
        // "annie" is kept.
        if (!location.zip.equals(userArroba))
          userInFlag = userInFlag + "@" + location.zip + " ";
      }
    }

    return userInFlag;
  }

  /**
   * Retweet to the post (twitter).
   */
  public void retweet() {
    // Runs only if the post is not yet retweeted, so repeated taps send a single request.
    if (!isRetweeted) {
      MPService.getInstance().getSession().retweetFeed(postId, serviceType);

      ContentValues values = new ContentValues();
      values.put("feedretweeted", true);
      // Writes the retweeted flag and the share count plus one. For serviceType 5, likesNumber
      // holds the share count, so "7" becomes 8.
      values.put("feedsharescount", likesNumber + 1);
      //update the user feeds with the new content
      String whereUpdate = "feedid=?";
      if (!fromUserFeeds)
        MultichatApplication.getInstance().getAppContext().getContentResolver().update(FeedsContract.contentUri, values, whereUpdate, new String[] { postId });
      else
        MultichatApplication.getInstance().getAppContext().getContentResolver().update(UserFeedsContract.contentUri, values, whereUpdate, new String[] { postId });
      MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(FeedsContract.contentUri, null);

      Toast.makeText(this, R.string.ready, Toast.LENGTH_SHORT).show();
    }
  }

  // Add favorite
  @Override
  public void onClick(View v) {

    // The favorite icon toggles the stored favorite; the menu view opens smileys only for
    // serviceType 6.
    switch (v.getId()) {
      case R.id.openMenu:
        if (serviceType == 6) showSmileys(inputText);
        break;
      case R.id.isFavorite:
        // FavoritesManager gets the state before the toggle. For example, favoriteStored false
        // adds the post, flips to true and shows added_fav_feed.
        FavoritesManager.setFeedFavorite(postId, favoriteStored, pictureId, pictureUserId, fromUserFeeds);
        favoriteStored = !favoriteStored;
        String favoriteTitle = getResources().getString(R.string.added_fav_feed);
        if (!favoriteStored) favoriteTitle = getResources().getString(R.string.deleted_fav_feed);
        Toast.makeText(CommonUtilFunctions.getContext(), favoriteTitle, Toast.LENGTH_LONG).show();
        favoriteIcon.setImageDrawable(MenuHelper.getFavoriteIcon(favoriteStored));
        break;
      default:
        break;
    }
  }

  // this is a callback when we change device orientation
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // call the superclass method first
    super.onConfigurationChanged(newConfig);

    // Only the large image is reloaded, since its size depends on orientation; "af" posts keep it
    // hidden.
    if (feedType != null) {
      if (headerHolder instanceof PostViewHolder) {
        if (headerHolder.avatarView != null) {
          if (!feedType.equalsIgnoreCase("af")) {
            //re-load the image depending the orientation
            ImageLoader.getInstance().display(pictureId, headerHolder.avatarView, Integer.MAX_VALUE, Integer.MAX_VALUE, "L", false, ImageKind.ALL_PICTURES, serviceType);
          } else {
            headerHolder.avatarView.setVisibility(View.GONE);
          }
        }
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
	// Every exception and error during setup is logged and swallowed, leaving the activity with
	// whatever was set before the failure.
	try {
	  super.onCreate(savedInstanceState);
	  // Apply the theme.
	  ThemeUtils.applyTheme(this);
	  setContentView(ThemeUtils.getPostLayout());
	  Intent intent = getIntent();
	  postId = intent.getStringExtra("szPostId");
	  // currentPostId is set only here and cleared in onStop, so after a stop and restart it stays
	  // empty.
	  currentPostId = postId;
	  wallOwner = intent.getStringExtra("szFeedUserId");
	  network = intent.getStringExtra("szUserService");
	
	  // The launching intent is returned with RESULT_OK however the activity later finishes.
	  setResult(Activity.RESULT_OK, intent);
	
	  // Loader 6 loads the post and loader 7 loads the list rows; both are restarted in every
	  // onResume.
	  getSupportLoaderManager().initLoader(6, null, this);
	  getSupportLoaderManager().initLoader(7, null, this);
	  getContentResolver().registerContentObserver(FeedWithTagContract.contentUri, false, notificationsObserver);
	
	  try {
	    // A missing or non-numeric network leaves serviceType null; bindFeed later sets it from
	    // the stored row.
	    serviceType = Byte.parseByte(network);
	  } catch (Exception e) {
	  }
	
	  // clear data.
	  SessionManager.commentList = new ArrayList<>();
	  // The shared session lists start empty for this post, before the views and adapter read
	  // them.
	  SessionManager.chatMessages = new SortedStringList();
	  SessionManager.listeners = new ArrayList<>();
	  SessionManager.feedItems = new ArrayList<>();
	
	  favoriteStored = FavoritesManager.isFeedFavoriteStored(postId);
	  // initViews runs after serviceType and favoriteStored are set, both of which it reads.
	  initViews();
	} catch(Exception e) {
	  // The log tag and message separate ordinary exceptions from other throwables.
	  CommonUtilFunctions.logDebug("PSV", "EXCEPTION PSV " + e);	
	} catch (Throwable t) {
	  CommonUtilFunctions.logDebug("PSV", "TH EXCEPTION " + t);
	}
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Matches the registration in onCreate, and empties the shared lists again so the next post
    // starts clean.
    getContentResolver().unregisterContentObserver(notificationsObserver);
    SessionManager.commentList = new ArrayList<>();
    SessionManager.chatMessages = new SortedStringList();
    SessionManager.feedItems = new ArrayList<>();
    isFinishingFlag = false;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Back finishes the activity and still passes the key to the superclass.
      finish();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();    
    // Restarting rather than initializing forces fresh queries each time the screen returns,
    // including the table probe in onCreateLoader.
    getSupportLoaderManager().restartLoader(6, null, this);
    getSupportLoaderManager().restartLoader(7, null, this);    
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Each start asks the session to update this post's data, using the parsed serviceType.
    MPService.getInstance().getSession().updateMessageText(postId, wallOwner, (int) serviceType.byteValue());
  }

  @Override
  protected void onStop() {
    // Emptied on stop so the static id only names a post while this screen is in front.
    currentPostId = "";
    super.onStop();
  }
}
