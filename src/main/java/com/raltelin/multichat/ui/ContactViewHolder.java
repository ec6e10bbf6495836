/*
 * Caches one conversation row's views and contact id; contactId starts empty rather than null
 * until a bind sets it.
 */
package com.raltelin.multichat.ui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for Conversations list view items
 */
class ContactViewHolder
{
    TextView statusOrLastIm;
    TextView username;
    TextView lastImTime;
    ImageView contactImage;
    ImageView statusImage;
    ImageView networkImage;
    ImageView directionImage;
    String contactId = "";
    boolean highlighted = false;
}
