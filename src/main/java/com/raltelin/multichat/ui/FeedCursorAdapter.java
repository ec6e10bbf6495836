/*
 * Turns each row of a feed cursor into a themed list item. newView inflates the layout and caches
 * its child views in a FeedViewHolder2. bindView reads the row's columns into adapter fields and
 * the holder, then picks a header: tagged users, shared with a wall owner, or plain. It also sets
 * the media, retweet, like, comment and favorite views. The adapter fields are scratch state for
 * the row being bound; the layout helpers read them, and click listeners read the holder or
 * adapter when tapped, not when bound.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltelin.multichat.R;
import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.FavoritesManager;
import com.raltelin.multichat.util.ImageKind;
import com.raltelin.multichat.util.ImageLoader;
import com.raltelin.multichat.util.MenuHelper;
import com.raltelin.multichat.util.ThemeUtils;

public class FeedCursorAdapter extends CursorAdapter
{
	/**
	 * Passed to ImageLoader as both width and height of the avatar.
	 */
	final int avatarSize = 50;
	/**
	 * Built once in the constructor; the same instances go on every row that takes the tag branch
	 * in bindView.
	 */
	RelativeLayout.LayoutParams withUsernameParams;
	RelativeLayout.LayoutParams sharedParams;
	private LayoutInflater inflater;
	
	/**
	 * Scratch values for the row being bound, overwritten on each bindView call. The layout
	 * helpers read them, so they must run after these fields are set.
	 */
	String text = "";
	String feedId = "";
	String username = "";
	String wallOwner = "";
	String userId = "";
	/**
	 * The feednetwork column as text. FeedProfileClickListener2 reads it at click time, so it
	 * holds the latest bind's value.
	 */
	String network = "";
	
	String likesCountText = "";
	
	String wallOwnerName = "";
	/**
	 * Set from feedwithtagcount. Above 0, together with a wall owner id, it selects the tag
	 * layout; above 1 it adds the extra tag text.
	 */
	int withTagCount;
	/**
	 * Static, so each new adapter resets it from preferences for every instance.
	 */
	public static boolean animationsEnabled = true;
	/**
	 * Last animated position; FeedAnimateRunnable compares against it and then overwrites it. It
	 * starts at 0.
	 */
	int lastPosition;
	

	public FeedCursorAdapter(Cursor cursor, Context context)
	{
		// With flags 0, neither auto-requery nor a content observer is set up on the cursor.
		super(context, cursor, 0);
		// The preference defaults to false, so animations stay off unless enabled.
		animationsEnabled = Prefs.getPrefBool("enable_animations", false);
		withUsernameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		sharedParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		setupLayoutParams();
	}


	/**
	 * The shared view goes below the username and the date below the shared view, both right of
	 * the avatar.
	 */
	private void setupLayoutParams()
	{
		withUsernameParams.addRule(RelativeLayout.BELOW, R.id.feed_username);
		withUsernameParams.addRule(RelativeLayout.RIGHT_OF, R.id.feed_img);
			
		sharedParams.addRule(RelativeLayout.BELOW, R.id.feed_user_shared);
		sharedParams.addRule(RelativeLayout.RIGHT_OF, R.id.feed_img);
	}


	/**
	 * Clears any arrow drawables a recycled row kept from the shared-with-author case. It then
	 * picks a row or inline arrangement by username length and fills in the tag count and wall
	 * owner name.
	 */
	private void applyTagLayout(FeedViewHolder2 holder, Context context)
	{
		holder.usernameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		holder.sharedView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		
		// check if text fits inline with username
		if (fitsUsername(context))
		{
			// text fits inline
			layoutTagRow(holder, context);
		}
		else
		{
			// does not fit inline
			layoutTagInline(holder, context);
		}

		if (withTagCount > 1)
		{
			// more than one tag
			holder.sharedView.setVisibility(View.VISIBLE);
			holder.withTagTextView.setVisibility(View.VISIBLE);
			
			// Counts the tags beyond the first; for example, withTagCount 3 puts 2 in place of the
			// [] in tag_more.
			String tagsText = String.valueOf((withTagCount - 1));
			// The template is the tag_more string, the view's text as inflated.
			String totalTagsText = context.getString(R.string.tag_more).replace("[]", tagsText);
		
			holder.withTagMoreView.setVisibility(View.VISIBLE);
			holder.withTagMoreView.setText(totalTagsText);
		}
		else
		{
			// only shared with author
			holder.sharedView.setVisibility(View.VISIBLE);
			holder.withTagTextView.setVisibility(View.VISIBLE);
			holder.withTagMoreView.setVisibility(View.GONE);
		}

		holder.sharedView.setText(wallOwnerName);
	}
	

	/**
	 * Compares MenuHelper's menu icon size with the combined character count of both names. For
	 * example, names of 6 and 8 characters fit only when that size is at least 14.
	 */
	private boolean fitsInline(Context context)
	{
		return MenuHelper.getMenuIconSize(context) >= (wallOwnerName.length() + username.length());
	}


	/**
	 * The tag text goes on a second line, below the username and beside the avatar, with the wall
	 * owner name to its right. The username keeps 40dp right padding.
	 */
	private void layoutTagInline(FeedViewHolder2 holder, Context context)
	{
		// position text avoiding menu
		holder.usernameView.setPadding((int) MenuHelper.dpToPx(2), 0, (int) MenuHelper.dpToPx(40), (int) MenuHelper.dpToPx(2));
		RelativeLayout.LayoutParams withTagLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,	RelativeLayout.LayoutParams.WRAP_CONTENT);
		withTagLayout.addRule(RelativeLayout.BELOW, holder.usernameView.getId());
		withTagLayout.addRule(RelativeLayout.RIGHT_OF, holder.imageView.getId());
		RelativeLayout.LayoutParams sharedLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		sharedLayout.addRule(RelativeLayout.RIGHT_OF, holder.withTagTextView.getId());
		sharedLayout.addRule(RelativeLayout.BELOW, holder.usernameView.getId());
		
		withTagLayout.setMargins(0, (int) MenuHelper.dpToPx(2), (int) MenuHelper.dpToPx(2), 0);
		sharedLayout.setMargins(0, 0, (int) MenuHelper.dpToPx(2), 0);
		
		holder.sharedView.setLayoutParams(sharedLayout);
		holder.withTagTextView.setLayoutParams(withTagLayout);		
	}


	/**
	 * Compares the username's character count with the same MenuHelper size; a 10-character name
	 * fits when the size is 10 or more.
	 */
	private boolean fitsUsername(Context context)
	{
		return username.length() <= MenuHelper.getMenuIconSize(context);
	}


	/**
	 * The tag text sits on the username's own line, and the wall owner name goes below the
	 * username beside the avatar. The username's right padding drops to 2dp.
	 */
	private void layoutTagRow(FeedViewHolder2 holder, Context context)
	{
		// position text avoiding menu
		holder.usernameView.setPadding((int) MenuHelper.dpToPx(2), 0, (int) MenuHelper.dpToPx(2), (int) MenuHelper.dpToPx(2));
		RelativeLayout.LayoutParams withTagLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		withTagLayout.addRule(RelativeLayout.RIGHT_OF, holder.usernameView.getId());
		RelativeLayout.LayoutParams sharedLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		sharedLayout.addRule(RelativeLayout.BELOW, holder.usernameView.getId());
		sharedLayout.addRule(RelativeLayout.RIGHT_OF, holder.imageView.getId());
		
		withTagLayout.setMargins(0, (int) MenuHelper.dpToPx(6), 0, 0);
		// keep shared with left of the network icon in the row
		if ((withTagCount == 1) || (wallOwnerName.length() >= MenuHelper.getMenuIconSize(context)))
		{
			sharedLayout.addRule(RelativeLayout.LEFT_OF, holder.networkImage.getId());
		}
		else
		{
			sharedLayout.setMargins(0, 0, (int) MenuHelper.dpToPx(2), 0);
		}
		
		holder.sharedView.setLayoutParams(sharedLayout);
		holder.withTagTextView.setLayoutParams(withTagLayout);		
	}


	/**
	 * Places the wall owner name and date, arranges the tag views by username length, and then
	 * hides both tag views.
	 */
	private void layoutSharedWithAuthor(FeedViewHolder2 holder, Context context)
	{
		holder.textView.setPadding(0, (int) MenuHelper.dpToPx(2), 0, 0);
		
		RelativeLayout.LayoutParams sharedLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		RelativeLayout.LayoutParams dateLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	
		// align shared on the same line or new line
		if (wallOwnerName != null)
		{
			// check if shared with author fits inline after wall author name
			if (fitsInline(context))
			{
				// fits inline
				sharedLayout.addRule(RelativeLayout.RIGHT_OF, holder.usernameView.getId());
				sharedLayout.addRule(RelativeLayout.ALIGN_TOP, holder.imageView.getId());
				dateLayout.addRule(RelativeLayout.BELOW, holder.usernameView.getId());
				dateLayout.addRule(RelativeLayout.RIGHT_OF, holder.imageView.getId());
			}
			else
			{
				// align shared with bellow next to user image
				sharedLayout.addRule(RelativeLayout.BELOW, holder.usernameView.getId());
				sharedLayout.addRule(RelativeLayout.RIGHT_OF, holder.imageView.getId());
				sharedLayout.addRule(RelativeLayout.LEFT_OF, holder.networkImage.getId());
				
				dateLayout.addRule(RelativeLayout.BELOW, holder.sharedView.getId());
				dateLayout.addRule(RelativeLayout.RIGHT_OF, holder.imageView.getId());
				holder.textView.setPadding(0, (int) MenuHelper.dpToPx(10), 0, 0);
			}
		}
		
		
		// layout tag views according to username length
		if (fitsUsername(context))
		{
			// username fits on the same line
			// position text avoiding menu
			holder.usernameView.setPadding((int) MenuHelper.dpToPx(2), 0, (int) MenuHelper.dpToPx(40), (int) MenuHelper.dpToPx(2));
			RelativeLayout.LayoutParams withTagLayout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			withTagLayout.addRule(RelativeLayout.BELOW, holder.usernameView.getId());
			withTagLayout.addRule(RelativeLayout.RIGHT_OF, holder.imageView.getId());
			
			RelativeLayout.LayoutParams sharedWithTagLayout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			sharedWithTagLayout.addRule(RelativeLayout.RIGHT_OF, holder.withTagTextView.getId());
			sharedWithTagLayout.addRule(RelativeLayout.BELOW, holder.usernameView.getId());
			
		
			withTagLayout.setMargins(2, 0, (int) MenuHelper.dpToPx(2), (int) MenuHelper.dpToPx(2));
			holder.sharedView.setLayoutParams(sharedWithTagLayout);
			holder.withTagTextView.setLayoutParams(withTagLayout);		
		
		}
		else
		{
			// username does not fit
			// position text avoiding menu
			holder.usernameView.setPadding((int) MenuHelper.dpToPx(2), 0, (int) MenuHelper.dpToPx(2), (int) MenuHelper.dpToPx(2));
			
			RelativeLayout.LayoutParams withTagLayout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			withTagLayout.addRule(RelativeLayout.RIGHT_OF, holder.usernameView.getId());
			
			RelativeLayout.LayoutParams sharedWithTagLayout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			sharedWithTagLayout.addRule(RelativeLayout.RIGHT_OF, holder.imageView.getId());
			sharedWithTagLayout.addRule(RelativeLayout.BELOW, holder.usernameView.getId());
			
		
			withTagLayout.setMargins(0, 0 , 0, (int) MenuHelper.dpToPx(2));
			holder.sharedView.setLayoutParams(sharedWithTagLayout);
			holder.withTagTextView.setLayoutParams(withTagLayout);		
		}
		
		// setup text visibility
		holder.sharedView.setText(wallOwnerName);
		holder.sharedView.setLayoutParams(sharedLayout);
		holder.dateView.setLayoutParams(dateLayout);
		holder.withTagTextView.setVisibility(View.GONE);
		holder.withTagMoreView.setVisibility(View.GONE);
	}
	
	/**
	 * Resets a row that has no tag or shared header. A recycled view would otherwise keep the
	 * previous row's text, visibility, padding and arrow.
	 */
	private void clearTagViews(FeedViewHolder2 holder, Context context)
	{
		holder.sharedView.setText("");
		holder.usernameView.setPadding((int) MenuHelper.dpToPx(2), 0, (int) MenuHelper.dpToPx(40), (int) MenuHelper.dpToPx(2));
		holder.sharedView.setVisibility(View.GONE);
		holder.withTagTextView.setVisibility(View.GONE);
		holder.withTagMoreView.setVisibility(View.GONE);
		holder.usernameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	}
	

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		View view = new View(context);

		inflater = LayoutInflater.from(context);

		// The layout id depends on the theme. Inflating with a null parent means the root's layout
		// params from XML are not applied.
		view = inflater.inflate(ThemeUtils.getFeedNodeLayout(),null);
		
		// This is required to make standar drawables/custom themed pngs transparent
		if (ThemeUtils.isCustomTheme())
		{
			Drawable drawable = view.getBackground();
			
			// just in case a theme is designed with no background/gradient
			if (drawable != null)
			{
				// The alpha comes from ThemeUtils.limit, and the changed drawable is set back on
				// the view.
				drawable.setAlpha( ThemeUtils.limit );
				view.setBackgroundDrawable(drawable);
			}
		}

		// Child views are looked up once here and cached on the view's tag for bindView.
		FeedViewHolder2 holder = new FeedViewHolder2();

		holder.usernameView = (TextView) view.findViewById(R.id.feed_username);
		holder.textView = (LinkTextView) view.findViewById(R.id.feed_text);
		holder.imageView = (RecyclingImageView) view.findViewById(R.id.feed_img);
		holder.dateView = (TextView) view.findViewById(R.id.feed_date);
		holder.feedImageView = (RecyclingImageView) view.findViewById(R.id.feed_img_feed);
		holder.networkImage = (ImageView) view.findViewById(R.id.feed_network);
		holder.seeMoreView = (TextView) view.findViewById(R.id.see_more);
		holder.retweetedImage = (ImageView) view.findViewById(R.id.feed_retweeted);
		holder.retweetTextView = (TextView) view.findViewById(R.id.feed_retweet_text);
		holder.playImage = (ImageView) view.findViewById(R.id.feed_play_img);
		holder.sharedView = (TextView) view.findViewById(R.id.feed_user_shared);
		holder.withTagTextView = (TextView) view.findViewById(R.id.feed_with_tag_text);
		holder.withTagMoreView = (TextView) view.findViewById(R.id.feed_with_tag_more);
		holder.morePhotoImage = (ImageView) view.findViewById(R.id.more_photo_img);
		holder.seeMoreView.setVisibility(View.GONE);
		holder.favoriteImage = ((ImageView) view.findViewById(R.id.isFavorite));
		holder.likeCountButton = (Button) view.findViewById(R.id.likeCount);
		holder.commentsCountButton = (Button) view.findViewById(R.id.commentsCount);
		
		// Hidden until bindView finds a positive count on a row with network code 6.
		holder.likeCountButton.setVisibility(View.GONE);
		holder.commentsCountButton.setVisibility(View.GONE);
		
		// Attached once per view; the listener reads the holder's feedId, favorite and picture ids
		// at click time.
		holder.favoriteImage.setOnClickListener(new FeedFavoriteClickListener(this, holder, context));

		holder.seeMoreView.setVisibility(View.GONE);
		view.setTag(holder);

		return view;
	}

	
	
	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		int truncated;
		// A null or closed cursor leaves the view as it was last bound.
		if (cursor != null && !cursor.isClosed())
		{
			FeedViewHolder2 holder = (FeedViewHolder2) view.getTag();
			
			// The same feednetwork column is read here as a number narrowed to byte, and below as
			// a string. The byte drives the branches; the string goes to the holder and the
			// profile link.
			byte network = (byte) cursor.getShort(cursor.getColumnIndex("feednetwork"));
			username = cursor.getString(cursor.getColumnIndex("feedusername"));
			text = cursor.getString(cursor.getColumnIndex("feedtext"));
			String date = CommonUtilFunctions.formatFeedTime(cursor.getString(cursor.getColumnIndex("feeddate")),true);
			text = CommonUtilFunctions.unescapeSqlQuotes(text);
	
			feedId = cursor.getString(cursor.getColumnIndex("feedid"));
			wallOwner = cursor.getString(cursor.getColumnIndex("feedwallowner"));
			userId = cursor.getString(cursor.getColumnIndex("feeduserid"));
			this.network = cursor.getString(cursor.getColumnIndex("feednetwork"));
			likesCountText = cursor.getString(cursor.getColumnIndex("feedlikescount"));
			withTagCount = cursor.getInt(cursor.getColumnIndex("feedwithtagcount"));
			
			holder.likesCount = cursor.getInt(cursor.getColumnIndex("feedlikescount"));
			holder.commentsCount = cursor.getInt(cursor.getColumnIndex("feedcommentscount"));
			holder.picIdUser = cursor.getString(cursor.getColumnIndex("feedpiciduser"));
			
			String wallOwnerId = cursor.getString(cursor.getColumnIndex("feedpostwallownerid"));
			holder.link = cursor.getString(cursor.getColumnIndex("feedlink"));
			wallOwnerName = cursor.getString(cursor.getColumnIndex("feedpostwallownername"));
			holder.picId = cursor.getString(cursor.getColumnIndex("feedpicid"));
			// Null becomes empty so the equalsIgnoreCase checks below can run.
			if (holder.picId == null) holder.picId = "";
			String wallOwnerType = cursor.getString(cursor.getColumnIndex("feedpostwallownertype"));
			short rphotoCount = cursor.getShort(cursor.getColumnIndex("feedrphotocount"));
			// Any positive value counts as truncated and shows the see-more label.
			truncated = cursor.getShort(cursor.getColumnIndex("feedtruncated")) > 0 ? 1 : 0;
			
			
			// position text avoiding menu
			holder.usernameView.setPadding((int) MenuHelper.dpToPx(2), 0, (int) MenuHelper.dpToPx(40), (int) MenuHelper.dpToPx(2));
			
			// These listeners are created on every bind and read the holder when clicked.
			holder.likeCountButton.setOnClickListener(new FeedLikeClickListener2(this, holder, context));
			holder.commentsCountButton.setOnClickListener(new FeedCommentClickListener(this, context, holder));
			
			// Like and comment buttons appear only for network code 6, each only when its count is
			// above 0.
			if (network == 6)
			{
				if (holder.likesCount > 0)
				{
					holder.likeCountButton.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.like_on_dk), null, null, null);
					holder.likeCountButton.setVisibility(View.VISIBLE);
				}
				else holder.likeCountButton.setVisibility(View.GONE);

				if (holder.commentsCount > 0)
				{
					holder.commentsCountButton.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.comment_on_dk), null, null, null);
					holder.commentsCountButton.setVisibility(View.VISIBLE);
				}
				else holder.commentsCountButton.setVisibility(View.GONE);
			}
			else
			{
				holder.commentsCountButton.setVisibility(View.GONE);
				holder.likeCountButton.setVisibility(View.GONE);
			}
	
			
			// If feedtype is null, type keeps the value from this view's previous bind.
			if (cursor.getString(cursor.getColumnIndex("feedtype")) != null)
			{
				holder.type = cursor.getString(cursor.getColumnIndex("feedtype"));
			}
	
			// The tag header needs at least one tag, a wall owner id, and a type other than ss or
			// sv.
			if ((withTagCount > 0) && (wallOwnerId != null) && 
					((!holder.type.equalsIgnoreCase("ss")) && 
					 (!holder.type.equalsIgnoreCase("sv"))))
			{
				// dateView keeps sharedParams; sharedView's params are replaced inside
				// applyTagLayout.
				holder.sharedView.setLayoutParams(withUsernameParams);
				holder.dateView.setLayoutParams(sharedParams);
				holder.textView.setPadding(0, (int) MenuHelper.dpToPx(10), 0, 0);
				applyTagLayout(holder, context);
			}
			else if ((wallOwnerId != null) && (holder.type.equalsIgnoreCase("ss") || holder.type.equalsIgnoreCase("sv") || holder.type.equalsIgnoreCase("wp") || holder.type.equalsIgnoreCase("wv")))
			{
		
				// author is different to wall author and shared with
				if (!wallOwnerId.equalsIgnoreCase(""))
				{
					layoutSharedWithAuthor(holder, context);
					holder.sharedView.setVisibility(View.VISIBLE);
					
					Drawable d = MenuHelper.getArrowLinkDrawable(context);
					
					// A short username gets the arrow at its right end with 2dp padding. A long
					// one keeps 40dp padding, and the arrow moves left of the wall owner name.
					if (fitsUsername(context))
					{
						// tag fits, new line link
						holder.usernameView.setPadding((int) MenuHelper.dpToPx(2), 0, (int) MenuHelper.dpToPx(2), (int) MenuHelper.dpToPx(2));
						holder.usernameView.setCompoundDrawablesWithIntrinsicBounds (null, null, d ,null);
						holder.sharedView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					}
					else
					{
						holder.usernameView.setPadding((int) MenuHelper.dpToPx(2), 0, (int) MenuHelper.dpToPx(40), (int) MenuHelper.dpToPx(2));
						holder.usernameView.setCompoundDrawablesWithIntrinsicBounds (null, null, null ,null);
						holder.sharedView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
					}
					
					String hyperlink = wallOwnerName;
					holder.sharedView.setText(hyperlink);
				}
				else
				{
					clearTagViews(holder, context);
				}
			}
			else
			{
				clearTagViews(holder, context);
			}
	
	
			// set link to the wall owner's profile
			holder.sharedView.setOnClickListener(new FeedProfileClickListener2(this, wallOwnerId, wallOwnerType, context));

			// For network code 5, a detected retweet prefix is removed from the text and the
			// retweet marker is shown.
			if (network == 5)
			{
				if (CommonUtilFunctions.isRetweet(text))
				{
					text = CommonUtilFunctions.removeRetweetPrefix(text);
					MenuHelper.setRetweetVisibility(holder.retweetedImage, holder.retweetTextView, context, true);
				}
				else
				{
					MenuHelper.setRetweetVisibility(holder.retweetedImage, holder.retweetTextView, context, false);
				}
			}
			else
				MenuHelper.setRetweetVisibility(holder.retweetedImage, holder.retweetTextView, context, false);
	
			
			if (holder.picId.equalsIgnoreCase(""))
				holder.feedImageView.setVisibility(View.GONE);
			else
				holder.feedImageView.setVisibility(View.VISIBLE);
	
			holder.playImage.setImageResource(MenuHelper.getPlayVideoIcon());
	
			if ((holder.picId != null) && (!holder.picId.equalsIgnoreCase("")))
			{
	
				// Before Honeycomb the old drawable is cleared first, so a recycled view doesn't
				// keep the previous row's picture meanwhile.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				{
					holder.feedImageView.setImageDrawable(null);
				}
				
				// A new task is created and executed on every bind that has a picture id.
				ThumbnailLoadTask thumbnailTask = new ThumbnailLoadTask(this, holder, network);
				thumbnailTask.execute();
			}

			holder.morePhotoImage.getLayoutParams().width = holder.feedImageView.getLayoutParams().width;
			holder.morePhotoImage.getLayoutParams().height = holder.feedImageView.getLayoutParams().height;
			
			if (holder.picId.equalsIgnoreCase(""))
				holder.morePhotoImage.setVisibility(View.GONE);
			else
				holder.morePhotoImage.setVisibility(View.VISIBLE);
			
			// This overrides the picId check above; only rphotoCount above 1 shows the overlay.
			// For example, a row with a picture and rphotoCount 1 ends hidden.
			if (rphotoCount > 1)
				holder.morePhotoImage.setVisibility(View.VISIBLE);
			else
				holder.morePhotoImage.setVisibility(View.GONE);
			
			// Setup click for video thumbnail to show video
			if (holder.type.equalsIgnoreCase("vd") ||
				holder.type.equalsIgnoreCase("sv") || 
				holder.type.equalsIgnoreCase("wv"))
			{
				holder.playImage.bringToFront();
				holder.playImage.setVisibility(View.VISIBLE);
				
				holder.feedImageView.setOnClickListener(new FeedPhotoClickListener(this, holder));		
			}
			else
			{
				holder.feedImageView.setClickable(false);
				holder.playImage.setVisibility(View.GONE);
				holder.playImage.setImageDrawable(null);
			}
			
			// Type af clears the link and hides the thumbnail whatever its picture id.
			if (holder.type.equalsIgnoreCase("af"))
			{
				holder.link = "";
				holder.feedImageView.setVisibility(View.GONE);
			}
			else
			{
				holder.feedImageView.setVisibility(holder.picId.equalsIgnoreCase("") ? View.GONE : View.VISIBLE);
			}
				
			holder.seeMoreView.setVisibility(((truncated == 0) ? View.GONE : View.VISIBLE));
			
			holder.networkImage.setImageResource(CommonUtilFunctions.getFeedServiceIcon(network));
			// The text is linkified after any retweet prefix has been removed.
			holder.textView.setText(CommonUtilFunctions.linkifyText(text,network,holder.picId, holder.type), TextView.BufferType.SPANNABLE);
			holder.usernameView.setText(username);
		      		        
			holder.feedId = feedId;
			// Filled from feedwallowner, not feeduserid; the like and comment listeners send this
			// value.
			holder.userId = wallOwner;
			holder.service = this.network;
			holder.dateView.setText(date);
	
			ImageLoader.getInstance().display(holder.picIdUser, holder.imageView, avatarSize, avatarSize, "S", true,ImageKind.PROFILE, network);
			
			// Looked up by feed id on each bind, so favorite state doesn't carry over from the
			// previous row.
			holder.favorite = FavoritesManager.isFeedFavorite(holder.feedId);
			holder.favoriteImage.setImageDrawable(MenuHelper.getFavoriteIcon(holder.favorite));
			
			// The animation runs right away inside bindView rather than being posted.
			if (animationsEnabled)
			{
				final int position = cursor.getPosition();
		
				Runnable animation = new FeedAnimateRunnable(this, position, view);
				animation.run();
			}
		}
	}

	@Override
	public int getCount()
	{
		return getCursor().getCount();
	}

	/**
	 * Defers to CursorAdapter, which moves the cursor to that position and returns it.
	 */
	@Override
	public Object getItem(int position)
	{
		return super.getItem(position);
	}

	/**
	 * The id is the position, so it changes when rows shift and doesn't identify a feed item.
	 */
	@Override
	public long getItemId(int position)
	{
		return (long) position;
	}
}
