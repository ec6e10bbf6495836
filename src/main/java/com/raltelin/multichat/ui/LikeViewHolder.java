/*
 * Row view cache for a like list item, plus the contact and picture ids that LikeItemClickListener
 * copies into the profile intent.
 */
package com.raltelin.multichat.ui;

import android.widget.ImageView;
import android.widget.TextView;

class LikeViewHolder
{
    public ImageView avatarImage;
    public ImageView frameImage;
    public TextView idText;
    public java.lang.String picId;
    public java.lang.String contactId;

    final LikeAdapter adapter;

    LikeViewHolder(LikeAdapter adapter)
    {
        this.adapter = adapter;
    }
}
