/*
 * Per-row cache of a contact row's child views and bound contact id, stored as the row's tag by
 * ContactCursorAdapter3.
 */
package com.raltelin.multichat.ui;

import android.widget.ImageView;
import android.widget.TextView;

class ContactViewHolder4 {
	TextView statusText;
	ImageView statusIcon;
	TextView nameText;
	ImageView avatar;
	String contactId = "";
	ImageView networkIcon;
	boolean highlighted = false;
}
