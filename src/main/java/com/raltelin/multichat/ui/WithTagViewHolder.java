/*
 * Row cache for WithTagListAdapter holding the name and image views plus the userif and profile
 * type set on each bind.
 */
package com.raltelin.multichat.ui;

import android.widget.ImageView;
import android.widget.TextView;

class WithTagViewHolder {

	protected byte profileType;
	protected String userIf;
	TextView nameText;
	ImageView avatar;
	final WithTagListAdapter adapter;

	WithTagViewHolder(WithTagListAdapter adapter) {
		this.adapter = adapter;
	}
}
