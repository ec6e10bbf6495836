/*
 * Holds the views of one contact-list row. Group rows fill only the arrow, name and count, and
 * child rows fill the rest; contactId starts empty rather than null.
 */
package com.raltelin.multichat.ui;

import android.widget.ImageView;
import android.widget.TextView;

class ContactViewHolder3
{

    ContactViewHolder3()
    {
        contactId = "";
        selected = false;
    }

    ImageView groupArrow;
    TextView groupName;
    TextView contactCount;
    TextView statusText;
    TextView usernameText;
    ImageView avatarImage;
    ImageView statusImage;
    ImageView networkImage;
    String contactId;
    boolean selected;
}
