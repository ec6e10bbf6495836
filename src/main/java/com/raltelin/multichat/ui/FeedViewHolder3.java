/*
 * Holder for one feed row. It keeps view references found once in newView, plus per-row ids,
 * counts and a favorite flag that bindView rewrites and the click listeners read.
 */
package com.raltelin.multichat.ui;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class FeedViewHolder3 {

	TextView retweetText, userName, date, seeMore, sharedUser, tagText, tagMore, tagUsername;
	LinkTextView text;
	ImageView avatar, networkIcon, contentImage, playIcon, retweetIcon, moreImage;
	Button likeCountButton, commentsCountButton;

	String picUserId = "", feedId, userId, serviceId, picId = "", link = "";
	public ImageView favoriteIcon;
	public boolean favorite;

	int likesCount, commentsCount;
}
