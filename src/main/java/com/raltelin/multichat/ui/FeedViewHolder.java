/*
 * Caches a feed row's views together with the ids and like count that the like and profile
 * listeners read when clicked.
 */
package com.raltelin.multichat.ui;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class FeedViewHolder {
	ImageView avatar;
	TextView screenName, date;
	LinkTextView text;
	int likesCount;
	String commentId, feedId;
	String contactId="";
	protected String userType;
	Button likeButton;
}
