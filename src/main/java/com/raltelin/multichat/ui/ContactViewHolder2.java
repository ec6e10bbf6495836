/*
 * Holds one ContactAdapter cell's views and the picture, contact and service ids bound to it, for
 * reuse by getView and for the click listener.
 */
package com.raltelin.multichat.ui;

import android.widget.ImageView;
import android.widget.TextView;

class ContactViewHolder2 {
	public ImageView frame;
	public TextView idText;
	public ImageView image;
	public ImageView watermark;
	public String pictureId;
	public String contactId;
	public String serviceId;

	final ContactAdapter adapter;

	ContactViewHolder2(ContactAdapter adapter) {
		this.adapter = adapter;
	}
}
