/*
 * Row view cache for a friends list item, also carrying the contact and picture ids that
 * FriendsItemClickListener puts into the profile intent.
 */
package com.raltelin.multichat.ui;

import android.widget.ImageView;
import android.widget.TextView;

class FriendViewHolder
{
    public ImageView avatarImage;
    public ImageView frameImage;
    public TextView idText;
    public java.lang.String picId;
    public java.lang.String contactId;

    final FriendsAdapter adapter;

    FriendViewHolder(FriendsAdapter adapter)
    {
        this.adapter = adapter;
    }
}
