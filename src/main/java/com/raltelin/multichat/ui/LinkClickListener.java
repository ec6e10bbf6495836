/*
 * Opens the holder's link through CommonUtilFunctions.openLink, parsing serviceId back into the
 * byte that bindView stored with String.valueOf.
 */
package com.raltelin.multichat.ui;

import android.view.View;

import com.raltelin.multichat.util.CommonUtilFunctions;

class LinkClickListener implements View.OnClickListener {
	final FeedCursorAdapter2 adapter;

	private final FeedViewHolder3 holder;

	LinkClickListener(FeedCursorAdapter2 adapter, FeedViewHolder3 holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {

		CommonUtilFunctions.openLink(holder.link, Byte.parseByte(holder.serviceId));
	}
}
