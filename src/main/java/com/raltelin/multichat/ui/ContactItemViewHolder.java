/*
 * Caches the child views of a themed contact row plus its contact id, which starts empty rather
 * than null, and a selection flag.
 */
package com.raltelin.multichat.ui;

import android.widget.ImageView;
import android.widget.TextView;

class ContactItemViewHolder {
	TextView usernameText;
	TextView statusText;
	ImageView avatarImage;
	ImageView statusImage;
	ImageView networkImage;
	String contactId;
	boolean selected;

	ContactItemViewHolder() {
		contactId = "";
		selected = false;
	}
}
