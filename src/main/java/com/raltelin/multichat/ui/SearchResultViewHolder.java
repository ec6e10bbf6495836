/*
 * Caches one search result row's views together with the contact id a click opens.
 */
package com.raltelin.multichat.ui;

import android.widget.ImageView;
import android.widget.TextView;

class SearchResultViewHolder {

	TextView lastImTimeAgo, username, statusTextOrLastIm;
	ImageView contactImg, contactNetwork, contactStatusImg, messageDirection;
	String contactId = "";
	boolean selected = false;
}
