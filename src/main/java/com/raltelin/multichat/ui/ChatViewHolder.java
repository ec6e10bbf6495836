/*
 * Per-row cache of a chat row's child views, filled once by ChatContactAdapter.newView and reused
 * by bindView; messageId holds the _id of the message last bound.
 */
package com.raltelin.multichat.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ChatViewHolder
{
	final ChatContactAdapter adapter;
	ImageView userImage;
	ImageView contactImage;
	ChatTextView selfMessage;
	ChatTextView contactMessage;
	TextView selfTime;
	TextView contactTime;
	LinearLayout statusLayout;
	TextView statusText;
	int messageId;



	ChatViewHolder(ChatContactAdapter adapter1)
	{
		adapter = adapter1;
	}
}
