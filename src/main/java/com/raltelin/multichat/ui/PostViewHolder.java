/*
 * Holds references to the views of a post header so code such as the post observers can reach the
 * progress bar, main image and pager container through activity.headerHolder.
 */
package com.raltelin.multichat.ui;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class PostViewHolder {

    ImageView avatarView;
    ImageView mainImage;
    ImageView thumbnailOne;
    ImageView thumbnailTwo;
    TextView titleView;
    TextView nameView;
    TextView timeView;
    TextView dateView;
    TextView countView;
    LinkTextView contentView;
    TextView commentCountView;
    TextView likeCountView;
    TextView replyView;
    TextView viewCountView;
    TextView messageTag;
    ImageView iconView;
    ProgressBar progressBar;
    PagerContainer pagerContainer;
}
