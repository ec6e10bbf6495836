/*
 * Per-row cache of a gallery item's views and the album data that AlbumItemClickListener reads.
 */
package com.raltelin.multichat.ui;

import android.widget.ImageView;
import android.widget.TextView;

class AlbumViewHolder
{
    ImageView image;
    java.lang.String count;
    java.lang.String albumId;
    TextView name;
}
