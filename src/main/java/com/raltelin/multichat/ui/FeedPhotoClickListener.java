/*
 * Opens the row's link when its video thumbnail is tapped.
 */
package com.raltelin.multichat.ui;

import android.view.View;

import com.raltelin.multichat.util.CommonUtilFunctions;

class FeedPhotoClickListener implements View.OnClickListener
{
	private final FeedViewHolder2 viewHolder;
	final FeedCursorAdapter adapter;
	
	FeedPhotoClickListener(FeedCursorAdapter adapter, FeedViewHolder2 holder)
	{
		this.adapter = adapter;
		this.viewHolder = holder;
	}
	
	@Override
	public void onClick(View v)
	{
		viewHolder.feedImageView.setClickable(true);
		// service holds the feednetwork column as text; Byte.parseByte throws
		// NumberFormatException if it isn't a byte-range number.
		CommonUtilFunctions.openLink(viewHolder.link, Byte.parseByte(viewHolder.service));
	}
}
