package com.raltelin.multichat.ui;

import android.widget.ImageView;

/**
 * Holds the views and data of a news list item.
 */
class NewsViewHolder
{
	/**
	 * Filled once per inflated row; url and action are overwritten on every bind.
	 */
	ImageView image;
	String url;
	String action;
}
