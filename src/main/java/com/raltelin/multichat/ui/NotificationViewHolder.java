package com.raltelin.multichat.ui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views and data of a notification row; the click listeners read the ids from it.
 */
class NotificationViewHolder
{
	final NotificationCursorAdapter adapter;
	LinkTextView textView;
	RecyclingImageView image, albumImage;
	TextView dateView;
	ImageView networkIcon;
	String contactId, postOwnerId, userPicId, photoId, realId, notificationId, ownerType, type, userName, userType, userId;
	boolean read, seen;

	NotificationViewHolder(NotificationCursorAdapter adapter1)
	{
		adapter = adapter1;
	}
}
