/*
 * Binds rows of a feed cursor into list items. newView inflates the themed layout and caches its
 * child views in a FeedViewHolder3 tag, and bindView fills that holder from the current row's
 * columns. bindView writes row data into adapter fields (userName, postWallOwnerName,
 * withTagCount) that the private layout helpers then read, so those helpers only make sense once
 * bindView has set the fields for the same row. bindView picks one of three header layouts (tagged
 * users, wall owner, or none) from the tag count, owner id and feed type. It then wires click
 * listeners, loads images and fades the view in.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltelin.multichat.R;
import com.raltelin.multichat.database.AuthorityConstants;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.FavoritesManager;
import com.raltelin.multichat.util.ImageKind;
import com.raltelin.multichat.util.ThemeUtils;
import com.raltelin.multichat.util.ImageLoader;
import com.raltelin.multichat.util.MenuHelper;

import java.util.Locale;

public class FeedCursorAdapter2 extends CursorAdapter {

	/**
	 * Network code of the most recently bound row. bindView overwrites it through setNetwork, and
	 * the content-image load reads this field, while the rest of bindView uses a local of the same
	 * name.
	 */
	private byte network;

	/**
	 * Avatar request size, passed to ImageLoader as both width and height.
	 */
	final int imageSize = 50;
	/**
	 * Per-row values written by bindView and read by the layout helpers; they always describe the
	 * row being bound, so a helper called elsewhere sees the last row's data.
	 */
	String postWallOwnerName = "";
	String userName = "";
	int withTagCount;
	/**
	 * Built once and reused for every row in the tagged branch of bindView, so the same two
	 * objects are assigned to views of different list items.
	 */
	RelativeLayout.LayoutParams userParams, sharedParams;

	private LayoutInflater inflater;

	public FeedCursorAdapter2(Context context, String sourceId, byte network, Cursor c) {
		super(context, c);
		this.network = network;
		userParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		sharedParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		inflater = LayoutInflater.from(context);
		// initLayoutParams adds rules to userParams and sharedParams, so it has to run after both
		// are created above.
		initLayoutParams();
	}

	// Long user name: the tag text goes below the user name.
	private void layoutSharedRow(FeedViewHolder3 holder, Context context) {

		holder.userName.setPadding((int) MenuHelper.dpToPx(2), 0, (int) MenuHelper.dpToPx(40), (int) MenuHelper.dpToPx(2));

		RelativeLayout.LayoutParams sharedParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		sharedParams.addRule(RelativeLayout.BELOW, holder.userName.getId());
		sharedParams.addRule(RelativeLayout.RIGHT_OF, holder.avatar.getId());

		RelativeLayout.LayoutParams tagsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tagsParams.addRule(RelativeLayout.RIGHT_OF, holder.tagText.getId());
		tagsParams.addRule(RelativeLayout.BELOW, holder.userName.getId());

		sharedParams.setMargins(0, (int) MenuHelper.dpToPx(2), (int) MenuHelper.dpToPx(2), 0);
		tagsParams.setMargins(0, 0, (int) MenuHelper.dpToPx(2), 0);

		// The params are crossed. sharedUser takes tagsParams, which places it right of tagText
		// under the name. tagText takes sharedParams, which starts the second row at the avatar's
		// right. The second row therefore reads tag label, then owner name.
		holder.sharedUser.setLayoutParams(tagsParams);
		holder.tagText.setLayoutParams(sharedParams);
	}

	/**
	 * A name whose length equals getMenuIconSize still counts as short.
	 */
	private boolean isUserNameShort(Context context) {
		return userName.length() <= MenuHelper.getMenuIconSize(context) ? true : false;
	}

	// Short user name: the tag text stays on the user name's row.
	private void layoutTagRow(FeedViewHolder3 holder, Context context) {

		holder.userName.setPadding((int) MenuHelper.dpToPx(2), 0, (int) MenuHelper.dpToPx(2), (int) MenuHelper.dpToPx(2));

		RelativeLayout.LayoutParams sharedParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// tagText sits to the right of userName on the first row, while sharedUser drops to the
		// second row next to the avatar.
		sharedParams.addRule(RelativeLayout.RIGHT_OF, holder.userName.getId());

		RelativeLayout.LayoutParams tagsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tagsParams.addRule(RelativeLayout.BELOW, holder.userName.getId());
		tagsParams.addRule(RelativeLayout.RIGHT_OF, holder.avatar.getId());

		// With exactly one tagged user, or an owner name at least as long as the threshold,
		// sharedUser is bounded by networkIcon's left edge; otherwise it only gets a 2dp right
		// margin.
		if (withTagCount == 1 || postWallOwnerName.length() >= MenuHelper.getMenuIconSize(context))
			tagsParams.addRule(RelativeLayout.LEFT_OF, holder.networkIcon.getId());
		else
			tagsParams.setMargins(0, 0, (int) MenuHelper.dpToPx(2), 0);

		sharedParams.setMargins(0, (int) MenuHelper.dpToPx(6), 0, 0);

		holder.sharedUser.setLayoutParams(tagsParams);
		holder.tagText.setLayoutParams(sharedParams);
	}

	private boolean fitsOnOneLine(Context context) {

		// Adds both name lengths and compares the sum with the threshold; e.g. with a threshold of
		// 20, names of 8 and 10 characters (sum 18) fit, while names of 12 and 10 (sum 22) do not.
		// postWallOwnerName must be non-null here, which layoutContentRow checks before calling.
		if (MenuHelper.getMenuIconSize(context) >= postWallOwnerName.length() + userName.length())
			return true;

		return false;
	}

	/**
	 * The rules use layout resource ids rather than holder views, so these shared params work for
	 * any row inflated from the feed layout: one places a view under the user name, the other
	 * under the owner-name view.
	 */
	private void initLayoutParams() {
		userParams.addRule(RelativeLayout.BELOW, R.id.feed_username);
		userParams.addRule(RelativeLayout.RIGHT_OF, R.id.feed_img);
		sharedParams.addRule(RelativeLayout.BELOW, R.id.feed_user_shared);
		sharedParams.addRule(RelativeLayout.RIGHT_OF, R.id.feed_img);
	}

	private void hideSharedRow(final FeedViewHolder3 holder, Context context) {

		// Undoes what the other branches may have set on a recycled row view: owner text,
		// visibility of the owner and tag views, and any arrow drawable on the user name.
		holder.sharedUser.setText("");
		holder.userName.setPadding((int) MenuHelper.dpToPx(2), 0, (int) MenuHelper.dpToPx(40), (int) MenuHelper.dpToPx(2));
		holder.sharedUser.setVisibility(View.GONE);
		holder.tagText.setVisibility(View.GONE);
		holder.tagMore.setVisibility(View.GONE);
		holder.userName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	}

	private void bindWithTags(final FeedViewHolder3 holder, Context context) {

		// Clears arrow drawables that a wall-owner bind may have left on this recycled view before
		// the tag layout is applied.
		holder.userName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		holder.sharedUser.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

		// Short names keep the tag label on the name's row; long names move it, and the owner
		// name, to a second row.
		if (isUserNameShort(context))
			layoutTagRow(holder, context);
		else
			layoutSharedRow(holder, context);

		// More than one tagged user shows tagMore with the remaining count; e.g. withTagCount 3
		// puts 2 in place of the "[]" marker in tag_more. bindView calls this method only with a
		// positive count, so the else branch covers exactly one.
		if (withTagCount > 1) {

			holder.sharedUser.setVisibility(View.VISIBLE);
			holder.tagText.setVisibility(View.VISIBLE);
			String count = String.valueOf(withTagCount - 1);
			String mores = context.getString(R.string.tag_more);
			mores = mores.replace("[]", count);
			holder.tagMore.setVisibility(View.VISIBLE);
			holder.tagMore.setText(mores);
		} else {

			holder.sharedUser.setVisibility(View.VISIBLE);
			holder.tagText.setVisibility(View.VISIBLE);
			holder.tagMore.setVisibility(View.GONE);
		}

		holder.sharedUser.setText(postWallOwnerName);
	}

	private void layoutContentRow(FeedViewHolder3 holder, Context context) {

		holder.text.setPadding(0, (int) MenuHelper.dpToPx(2), 0, 0);

		RelativeLayout.LayoutParams sharedParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams dateParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// A null owner name skips this positioning, leaving both new param objects without rules.
		if (postWallOwnerName != null) {

			// When both names fit, the owner name sits beside the user name and the date goes
			// below the name. Otherwise the owner name gets its own row bounded by networkIcon,
			// the date goes below it, and the text is pushed down 10dp.
			if (fitsOnOneLine(context)) {

				sharedParams.addRule(RelativeLayout.RIGHT_OF, holder.userName.getId());
				sharedParams.addRule(RelativeLayout.ALIGN_TOP, holder.avatar.getId());

				dateParams.addRule(RelativeLayout.BELOW, holder.userName.getId());
				dateParams.addRule(RelativeLayout.RIGHT_OF, holder.avatar.getId());
			} else {

				sharedParams.addRule(RelativeLayout.BELOW, holder.userName.getId());
				sharedParams.addRule(RelativeLayout.RIGHT_OF, holder.avatar.getId());
				sharedParams.addRule(RelativeLayout.LEFT_OF, holder.networkIcon.getId());

				dateParams.addRule(RelativeLayout.BELOW, holder.sharedUser.getId());
				dateParams.addRule(RelativeLayout.RIGHT_OF, holder.avatar.getId());

				holder.text.setPadding(0, (int) MenuHelper.dpToPx(10), 0, 0);
			}

		}

		if (isUserNameShort(context)) {

			holder.userName.setPadding((int) MenuHelper.dpToPx(2), 0, (int) MenuHelper.dpToPx(40), (int) MenuHelper.dpToPx(2));

			RelativeLayout.LayoutParams userParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			userParams.addRule(RelativeLayout.BELOW, holder.userName.getId());
			userParams.addRule(RelativeLayout.RIGHT_OF, holder.avatar.getId());

			RelativeLayout.LayoutParams tagsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			tagsParams.addRule(RelativeLayout.RIGHT_OF, holder.tagText.getId());
			tagsParams.addRule(RelativeLayout.BELOW, holder.userName.getId());

			userParams.setMargins(2, 0, (int) MenuHelper.dpToPx(2), (int) MenuHelper.dpToPx(2));

			holder.sharedUser.setLayoutParams(tagsParams);
			holder.tagText.setLayoutParams(userParams);
		} else {

			holder.userName.setPadding((int) MenuHelper.dpToPx(2), 0, (int) MenuHelper.dpToPx(2), (int) MenuHelper.dpToPx(2));

			RelativeLayout.LayoutParams userParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			userParams.addRule(RelativeLayout.RIGHT_OF, holder.userName.getId());

			RelativeLayout.LayoutParams tagsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			tagsParams.addRule(RelativeLayout.RIGHT_OF, holder.avatar.getId());
			tagsParams.addRule(RelativeLayout.BELOW, holder.userName.getId());

			userParams.setMargins(0, 0, 0, (int) MenuHelper.dpToPx(2));

			holder.sharedUser.setLayoutParams(tagsParams);
			holder.tagText.setLayoutParams(userParams);
		}

		holder.sharedUser.setText(postWallOwnerName);
		holder.sharedUser.setLayoutParams(sharedParams);
		holder.date.setLayoutParams(dateParams);

		// This layout shows the owner name but no tag views, so tagText and tagMore end hidden
		// whatever the branches above set.
		holder.tagText.setVisibility(View.GONE);
		holder.tagMore.setVisibility(View.GONE);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		View v = inflater.inflate(ThemeUtils.getFeedNodeLayout(), null);
		// Child views are looked up once per inflated row and cached in the tag, so bindView reads
		// them from the holder on every rebind.
		FeedViewHolder3 holder = new FeedViewHolder3();
		holder.avatar = (RecyclingImageView) v.findViewById(R.id.feed_img);
		holder.networkIcon = (ImageView) v.findViewById(R.id.feed_network);
		holder.userName = (TextView) v.findViewById(R.id.feed_username);
		holder.text = (LinkTextView) v.findViewById(R.id.feed_text);
		holder.date = (TextView) v.findViewById(R.id.feed_date);
		holder.contentImage = (RecyclingImageView) v.findViewById(R.id.feed_img_feed);
		holder.seeMore = (TextView) v.findViewById(R.id.see_more);
		holder.retweetIcon = (ImageView) v.findViewById(R.id.feed_retweeted);
		holder.retweetText = (TextView) v.findViewById(R.id.feed_retweet_text);
		holder.playIcon = (ImageView) v.findViewById(R.id.feed_play_img);
		holder.sharedUser = (TextView) v.findViewById(R.id.feed_user_shared);
		holder.tagText = (TextView) v.findViewById(R.id.feed_with_tag_text);
		holder.tagMore = (TextView) v.findViewById(R.id.feed_with_tag_more);
		holder.moreImage = (ImageView) v.findViewById(R.id.more_photo_img);
		holder.likeCountButton = (Button) v.findViewById(R.id.likeCount);
		// Both counters start hidden; bindView shows them only for network 6 rows with a positive
		// count.
		holder.likeCountButton.setVisibility(View.GONE);
		holder.commentsCountButton = (Button) v.findViewById(R.id.commentsCount);
		holder.commentsCountButton.setVisibility(View.GONE);
		holder.favoriteIcon = (ImageView) v.findViewById(R.id.isFavorite);
		// Attached once per view rather than once per bind; it reads the holder when clicked, so
		// it follows whichever row is bound later.
		holder.favoriteIcon.setOnClickListener(new FavoriteClickListener(this, holder, context));

		v.setTag(holder);

		return v;
	}

	public void setNetwork(byte network) {
		this.network = network;
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {

		FeedViewHolder3 holder = (FeedViewHolder3) view.getTag();
		String feedId = cursor.getString(cursor.getColumnIndex("feedid"));
		String userId = cursor.getString(cursor.getColumnIndex("feeduserid"));
		holder.picId = cursor.getString(cursor.getColumnIndex("feedpicid"));
		// Normalized to empty because later checks call picId.equalsIgnoreCase(""), which would
		// throw on null.
		if (holder.picId == null) holder.picId = "";
		holder.picUserId = cursor.getString(cursor.getColumnIndex("feedpiciduser"));
		String feedType = cursor.getString(cursor.getColumnIndex("feedtype"));
		// Read as a short and narrowed to a byte. This local shadows the field, and setNetwork
		// copies it there for the content-image load further down.
		final byte network = (byte) cursor.getShort(cursor.getColumnIndex("feednetwork"));
		setNetwork(network);
		// Stored as a decimal string that LinkClickListener parses back with Byte.parseByte; e.g.
		// network 5 becomes "5" and then 5 again.
		holder.serviceId = String.valueOf(network);
		holder.feedId = feedId;
		holder.userId = userId;
		holder.commentsCount = cursor.getInt(cursor.getColumnIndex("feedcommentscount"));
		holder.likesCount = cursor.getInt(cursor.getColumnIndex("feedlikescount"));
		String date = cursor.getString(cursor.getColumnIndex("feeddate"));
		date = CommonUtilFunctions.formatFeedTime(date, true);
		// Stored in the field before any layout helper runs, because their length checks read it.
		userName = cursor.getString(cursor.getColumnIndex("feedusername"));
		holder.userName.setText(userName);
		String content = cursor.getString(cursor.getColumnIndex("feedtext"));

		holder.date.setText(date);
		holder.networkIcon.setImageResource(CommonUtilFunctions.getFeedServiceIcon(network));

		int truncated = cursor.getInt(cursor.getColumnIndex("feedtruncated"));
		// Any positive truncated value shows the see-more label; zero or a negative value hides
		// it.
		boolean isTruncated = truncated > 0 ? true : false;

		holder.seeMore.setVisibility(isTruncated ? View.VISIBLE : View.GONE);

		String postWallOwnerId = cursor.getString(cursor.getColumnIndex("feedpostwallownerid"));
		postWallOwnerName = cursor.getString(cursor.getColumnIndex("feedpostwallownername"));

		withTagCount = cursor.getInt(cursor.getColumnIndex("feedwithtagcount"));

		short rPhotoCount = cursor.getShort(cursor.getColumnIndex("feedrphotocount"));

		// Like and comment counters appear only for network 6, and each only when its count is
		// positive; other networks hide both so a recycled view does not keep them.
		if (network == 6) {
			if (holder.likesCount > 0) {
				holder.likeCountButton.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.like_on_dk), null, null, null);
				holder.likeCountButton.setVisibility(View.VISIBLE);
			} else
				holder.likeCountButton.setVisibility(View.GONE);

			if (holder.commentsCount > 0) {
				holder.commentsCountButton.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.comment_on_dk), null, null, null);
				holder.commentsCountButton.setVisibility(View.VISIBLE);
			} else
				holder.commentsCountButton.setVisibility(View.GONE);
		} else {
			holder.commentsCountButton.setVisibility(View.GONE);
			holder.likeCountButton.setVisibility(View.GONE);
		}

		// New listeners are created on every bind; they hold the holder, whose ids were just
		// updated for this row.
		holder.likeCountButton.setOnClickListener(new LikeClickListener(this, holder, context));
		holder.commentsCountButton.setOnClickListener(new CommentClickListener(this, context, holder));

		// The tagged layout needs a positive tag count, a non-null owner id and a feed type other
		// than sv or ss; e.g. a wp row with 2 tags takes this branch, while an sv row with tags
		// falls through to the owner layout below.
		if (withTagCount > 0 && postWallOwnerId != null && (!feedType.equalsIgnoreCase("sv") && !feedType.equalsIgnoreCase("ss"))) {

			// The shared, pre-ruled params place sharedUser below the user name and the date below
			// sharedUser; bindWithTags then replaces sharedUser's params.
			holder.sharedUser.setLayoutParams(userParams);
			holder.date.setLayoutParams(sharedParams);
			holder.text.setPadding(0, (int) MenuHelper.dpToPx(10), 0, 0);
			bindWithTags(holder, context);
		} else {

			// The owner layout applies to ss, wp, sv and wv rows with a non-null owner id; an
			// empty id or any other type hides the owner row.
			if (postWallOwnerId != null && (feedType.equalsIgnoreCase("ss") || feedType.equalsIgnoreCase("wp") || feedType.equalsIgnoreCase("sv") || feedType.equalsIgnoreCase("wv"))) {

				layoutContentRow(holder, context);

				if (!postWallOwnerId.equalsIgnoreCase("")) {

					holder.sharedUser.setVisibility(View.VISIBLE);

					Drawable arrow = MenuHelper.getArrowLinkDrawable(context);

					// The arrow drawable goes after the user name when the name is short, and
					// otherwise before the owner name.
					if (isUserNameShort(context)) {

						holder.userName.setPadding((int) MenuHelper.dpToPx(2), 0, (int) MenuHelper.dpToPx(2), (int) MenuHelper.dpToPx(2));
						holder.sharedUser.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						holder.userName.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
					} else {

						holder.userName.setPadding((int) MenuHelper.dpToPx(2), 0, (int) MenuHelper.dpToPx(40), (int) MenuHelper.dpToPx(2));
						holder.userName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						holder.sharedUser.setCompoundDrawablesWithIntrinsicBounds(arrow, null, null, null);
					}

					holder.sharedUser.setText(postWallOwnerName);
				} else
					hideSharedRow(holder, context);
			} else
				hideSharedRow(holder, context);
		}

		// Every row gets this listener with the row's owner id, even when sharedUser is hidden or
		// the id is null.
		holder.sharedUser.setOnClickListener(new ProfileClickListener3(this, postWallOwnerId, context));

		// moreImage copies the content image's layout width and height so the overlay matches it.
		int widthOfContentImage = holder.contentImage.getLayoutParams().width;
		int heightOfContentImage = holder.contentImage.getLayoutParams().height;

		holder.moreImage.getLayoutParams().width = widthOfContentImage;
		holder.moreImage.getLayoutParams().height = heightOfContentImage;
		holder.moreImage.setVisibility(holder.picId.equalsIgnoreCase("") ? View.GONE : View.VISIBLE);
		holder.moreImage.setVisibility(rPhotoCount > 1 ? View.VISIBLE : View.GONE);

		// Network 5 rows hide moreImage, look up the author's screen name and detect retweets;
		// other networks only hide the retweet marker.
		if (network == 5) {

			holder.moreImage.setVisibility(View.GONE);

			holder.tagUsername = (TextView) inflater.inflate(ThemeUtils.getFeedNodeLayout(), null).findViewById(R.id.feed_username);

			// The author id is escaped with sqlEscapeString before it goes into the raw query sent
			// through the content resolver.
			String query = "SELECT profilescreenname FROM profileinfo WHERE profileuserid = " + DatabaseUtils.sqlEscapeString(String.valueOf(holder.userId));

			Cursor c = context.getContentResolver().query(AuthorityConstants.customQueryUri, null, query, null, null);

			// The retweet prefix is stripped before the text is linkified further down, so the
			// displayed text omits it.
			if (CommonUtilFunctions.isRetweet(content)) {
				MenuHelper.setRetweetVisibility(holder.retweetIcon, holder.retweetText, context, true);
				content = CommonUtilFunctions.removeRetweetPrefix(content);
			} else
				MenuHelper.setRetweetVisibility(holder.retweetIcon, holder.retweetText, context, false);

			try {
				if (c != null && c.moveToFirst()) {

					String screenName = c.getString(c.getColumnIndex("profilescreenname"));
					holder.tagUsername.setText("@" + screenName.toLowerCase(Locale.US));
				}
			} catch (Exception e) {}
			finally {
				// Closed in finally so the cursor is released even when reading the column throws.
				if (c != null) c.close();
			}
		} else
			MenuHelper.setRetweetVisibility(holder.retweetIcon, holder.retweetText, context, false);

		holder.text.setText(CommonUtilFunctions.linkifyText(content, network, holder.picId, feedType), TextView.BufferType.SPANNABLE);

		// Re-read from FavoritesManager on each bind, so a toggle on one row is not carried to
		// another row that reuses this view.
		holder.favorite = FavoritesManager.isFeedFavorite(holder.feedId);
		holder.favoriteIcon.setImageDrawable(MenuHelper.getFavoriteIcon(holder.favorite));

		// The avatar is requested at imageSize for both sides, whereas the content thumbnail below
		// passes Integer.MAX_VALUE for both.
		ImageLoader.getInstance().display(holder.picUserId, holder.avatar, imageSize, imageSize, "S", true, ImageKind.PROFILE, network);

		holder.link = cursor.getString(cursor.getColumnIndex("feedlink"));

		if (holder.picId.equalsIgnoreCase("")) holder.contentImage.setVisibility(holder.picId.equalsIgnoreCase("") ? View.GONE : View.VISIBLE);

		holder.playIcon.setImageResource(MenuHelper.getPlayVideoIcon());

		// Uses the network field set earlier through setNetwork, which equals the local network at
		// this point.
		ImageLoader.getInstance().display(holder.picId, holder.contentImage, Integer.MAX_VALUE, Integer.MAX_VALUE, "S", false, ImageKind.CONTENT_THUMB, this.network);

		// Video types vd, sv and wv make the thumbnail clickable and bring the play icon on top;
		// the click opens holder.link through LinkClickListener.
		if (feedType.equalsIgnoreCase("vd") || feedType.equalsIgnoreCase("sv") || feedType.equalsIgnoreCase("wv")) {

			holder.contentImage.setClickable(true);
			holder.playIcon.bringToFront();
			holder.playIcon.setVisibility(View.VISIBLE);
			holder.contentImage.setOnClickListener(new LinkClickListener(this, holder));
		} else {

			holder.contentImage.setClickable(false);
			holder.playIcon.setVisibility(View.GONE);
		}

		// Final visibility: af rows never show the content image, and other rows show it only when
		// picId is non-empty.
		if (feedType.equalsIgnoreCase("af")) holder.contentImage.setVisibility(View.GONE);
		else holder.contentImage.setVisibility(holder.picId.equalsIgnoreCase("") ? View.GONE : View.VISIBLE);

		CommonUtilFunctions.fadeIn(view, 1.0f, 1.0f);
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public int getCount() {
		return getCursor().getCount();
	}
}
