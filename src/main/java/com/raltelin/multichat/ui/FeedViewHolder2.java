/*
 * Holds one feed row's child views, found once in newView. It also holds data fields that bindView
 * rewrites on each bind and that click listeners read when tapped.
 */
package com.raltelin.multichat.ui;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class FeedViewHolder2
{
    LinkTextView textView;
    TextView usernameView;
    TextView sharedView;
    ImageView imageView;
    ImageView feedImageView;
    TextView dateView;
    ImageView networkImage;
    
	String feedId = "";
	String userId = "";
	String service = "";
	
    TextView seeMoreView;
    ImageView retweetedImage;
    TextView retweetTextView;
    String link = "";
    String picIdUser = "";
    String picId = "";
    ImageView playImage;
    /**
     * Unlike the string fields it has no default; bindView sets it only when the feedtype column
     * is non-null.
     */
    String type;
    ImageView morePhotoImage;
    
    TextView withTagTextView;
    TextView withTagMoreView;
    
    public ImageView favoriteImage;
    public boolean favorite;
    
    int likesCount;
    int commentsCount;
    
    Button likeCountButton;
    Button commentsCountButton;
}
