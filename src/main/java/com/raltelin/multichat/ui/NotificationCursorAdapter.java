/*
 * Binds notification rows from a cursor into list items and routes taps on them to photo, post or
 * profile screens. newView inflates a row and stores a holder of its views as the row's tag.
 * bindView refills that holder from the cursor's current row and attaches click listeners, which
 * call back into openPhoto, openPost, openProfile and markRead. Images load through the shared
 * image loader at 50 by 50.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelin.multichat.R;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ImageKind;
import com.raltelin.multichat.util.ImageLoader;
import com.raltelin.multichat.util.MenuHelper;

import java.util.ArrayList;

public class NotificationCursorAdapter extends android.support.v4.widget.CursorAdapter {

	private LayoutInflater inflater;

	/**
	 * Each bind of an unread row appends that row's real id, so a row drawn twice is added twice.
	 */
	private ArrayList unreadIds = new ArrayList();
	private final int imageWidth = 50;
	private final int imageHeight = 50;

	public NotificationCursorAdapter(Context context, Cursor cursor) {
		super(context, cursor);
	}

	/**
	 * Starts the photo screen, passing the photo id and the photo album user's id, name, type and
	 * picture id.
	 */
	final void openPhoto(Context context, NotificationViewHolder holder) {
		Intent localIntent = new Intent();
		localIntent.setClass(context, NotificationPhotoActivity.class);
		localIntent.putExtra("szPhotoId", holder.photoId);
		localIntent.putExtra("szUserId", holder.userId);
		localIntent.putExtra("szUserName", holder.userName);
		localIntent.putExtra("szUserType", holder.userType);
		localIntent.putExtra("szUserPicId", holder.userPicId);
		context.startActivity(localIntent);
	}

	/**
	 * Starts the profile screen with service id "6". With the flag set, the holder's photo id
	 * serves as the contact id and its user type as the type. Otherwise the notification owner's
	 * id, picture id and owner type are passed.
	 */
	void openProfile(Context context, NotificationViewHolder holder, boolean isGetPhotoUserId) {
		Intent i = new Intent();
		if (isGetPhotoUserId) {

			i.putExtra("szContactId", holder.photoId);
			i.putExtra("szServiceId", "6");
			i.putExtra("szUserType", holder.userType);
			i.setClass(context, ProfileActivity.class);
			context.startActivity(i);
		} else {

			i.putExtra("szContactId", holder.contactId);
			i.putExtra("szServiceId", "6");
			i.putExtra("szUserPicId", holder.userPicId);
			i.putExtra("szUserType", holder.ownerType);
			i.setClass(context, ProfileActivity.class);
			context.startActivity(i);
		}
	}

	/**
	 * Asks the session to mark the given notification as seen; both click listeners pass the row's
	 * real id.
	 */
	void markRead(String id) {
		MPService.getInstance().getSession().markNotificationsSeen(id);
	}

	/**
	 * Starts the post screen, passing the holder's photo id as the post id, the post owner id as
	 * the feed user, and service "6".
	 */
	final void openPost(Context context, NotificationViewHolder holder) {
		Intent localIntent = new Intent();
		localIntent.putExtra("szPostId", holder.photoId);
		localIntent.putExtra("szFeedUserId", holder.postOwnerId);
		localIntent.putExtra("szUserService", "6");
		localIntent.setClass(context, PostActivity.class);
		context.startActivity(localIntent);
	}

	@Override
	public View newView(Context paramContext, Cursor paramCursor, ViewGroup paramViewGroup) {
		NotificationViewHolder holder = new NotificationViewHolder(this);

		new View(paramContext);
		this.inflater = LayoutInflater.from(paramContext);
		View localView = this.inflater.inflate(R.layout.notification_list_node, null);

		holder.textView = ((LinkTextView) localView.findViewById(R.id.ntcText));
		holder.image = ((RecyclingImageView) localView.findViewById(R.id.ntcImage));
		holder.dateView = ((TextView) localView.findViewById(R.id.ntcDate));
		holder.networkIcon = ((ImageView) localView.findViewById(R.id.ntfc_contact_network));
		holder.albumImage = ((RecyclingImageView) localView.findViewById(R.id.ntfc_image));
		// The holder is stored as the tag, so bindView can reach the row's views without searching
		// for them again.
		localView.setTag(holder);
		return localView;
	}

	@Override
	public void bindView(View paramView, Context paramContext, Cursor paramCursor) {
		NotificationViewHolder holder = (NotificationViewHolder) paramView.getTag();

		String ownerName = paramCursor.getString(paramCursor.getColumnIndex("notificationownername"));

		String text = paramCursor.getString(paramCursor.getColumnIndex("notificationtext"));

		holder.contactId = paramCursor.getString(paramCursor.getColumnIndex("notificationownerid"));

		holder.postOwnerId = paramCursor.getString(paramCursor.getColumnIndex("notificationpostownerid"));
		holder.userPicId = paramCursor.getString(paramCursor.getColumnIndex("notificationownerimageid"));

		// The highlight uses the owner's name, id and picture id, so contactId and userPicId must
		// already be read before this line.
		holder.textView.setText(CommonUtilFunctions.highlightFanPage(text, ownerName, holder.contactId, holder.userPicId), TextView.BufferType.SPANNABLE);

		// Holds a photo, post or user id depending on the type. Clicks use it as the photo id for
		// P, the post id for F and the profile contact id for U.
		holder.photoId = paramCursor.getString(paramCursor.getColumnIndex("notificationpostphotoalbumuserid"));

		holder.realId = paramCursor.getString(paramCursor.getColumnIndex("notificationrealid"));
		holder.notificationId = paramCursor.getString(paramCursor.getColumnIndex("notificationid"));

		// A stored value above 0 counts as read; 0 or a negative value counts as unread.
		holder.read = paramCursor.getInt(paramCursor.getColumnIndex("notificationread")) > 0;

		holder.ownerType = paramCursor.getString(paramCursor.getColumnIndex("notificationownertype"));

		holder.type = paramCursor.getString(paramCursor.getColumnIndex("notificationtype"));

		holder.userName = paramCursor.getString(paramCursor.getColumnIndex("notificationphotoalbumuserownername"));

		holder.userType = paramCursor.getString(paramCursor.getColumnIndex("notificationphotoalbumuserownertype"));

		holder.userId = paramCursor.getString(paramCursor.getColumnIndex("notificationphotoalbumuserownerid"));

		if (!holder.read) {
			unreadIds.add(holder.realId);
		}

		// Seen is separate from read: it picks the row colour and decides whether a click marks
		// the notification.
		holder.seen = paramCursor.getInt(paramCursor.getColumnIndex("notificationsee")) > 0;

		paramView.setBackgroundResource(MenuHelper.getChildRowColor(holder.seen));

		String date = paramCursor.getString(paramCursor.getColumnIndex("notificationdate"));

		date = CommonUtilFunctions.formatFeedTime(date, true);

		holder.dateView.setText(date);

		holder.networkIcon.setImageResource(CommonUtilFunctions.getServiceIconFromString(String.valueOf(6)));

		// Each bind replaces the previous listeners. Both listeners read the holder at click time,
		// so they act on the row it then holds.
		holder.image.setOnClickListener(new NotificationPhotoClickListener(this, holder, paramContext));

		paramView.setOnClickListener(new NotificationItemClickListener(this, holder, paramContext));

		ImageLoader.getInstance().display(holder.userPicId, holder.image, imageWidth, imageHeight, "S", true, ImageKind.PROFILE, (byte) 6);

		// Only type P notifications, matched in any case, show the album thumbnail. Other types
		// hide it, so a reused row does not keep an old picture.
		if (holder.type.equalsIgnoreCase("P")) {
			holder.albumImage.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().display(holder.photoId, holder.albumImage, imageWidth, imageHeight, "S", true, ImageKind.ALBUM, (byte) 6);
		} else {
			holder.albumImage.setVisibility(View.GONE);
		}
	}

	@Override
	public int getCount() {
		return getCursor().getCount();
	}
}
