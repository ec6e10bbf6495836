/*
 * Binds rows of either comments (type 6) or feed entries (type 5) into recycled views cached in
 * FeedViewHolder. Type 6 rows come from items when the constructor received a non-null list, and
 * setItems replaces that list. Without one they come from SessionManager.commentList. Type 5 rows
 * come from SessionManager.feedItems. Each bind loads the avatar through ImageLoader, formats the
 * text with emoticons and links, and attaches the copy, profile and like listeners, which read the
 * ids stored in the holder.
 */
package com.raltelin.multichat.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelin.multichat.R;
import com.raltelin.multichat.session.ContractItem;
import com.raltelin.multichat.session.SessionManager;
import com.raltelin.multichat.session.SortableItem;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.EmoticonParser;
import com.raltelin.multichat.util.ImageKind;
import com.raltelin.multichat.util.ImageLoader;
import com.raltelin.multichat.util.ThemeUtils;

import java.util.ArrayList;

public class FeedAdapter extends BaseAdapter {

	
	private EmoticonParser textFormatter;
	public static String lastCopiedText = "";
	/**
	 * Sets the avatar's width and height as passed to ImageLoader.
	 */
	final int imageSize = 50;
	Byte type;
	/**
	 * Becomes true only when the constructor gets a non-null list. setItems does not change it, so
	 * a list set later is used only if one was given at construction.
	 */
	boolean useCustomList;
	/**
	 * These scratch fields are shared by all rows and refilled for the current row on each bind.
	 * userName holds the row's message text: item.link for comments, item.body for feed entries.
	 */
	String imageUrl, date, userName;
	ArrayList items;

	public FeedAdapter(Context c, byte dataType, ArrayList data ) {
		textFormatter = EmoticonParser.getInstance(c);
		type = dataType;
//Profile comments
		if(data != null)
		{
			items = data;
			useCustomList = true;
		}

	}
	public void setItems(ArrayList itemsList)
	{
		items = itemsList;
		// notifyDataSetChanged makes the list call getCount and getView again with the new list.
		notifyDataSetChanged();
	}

	/**
	 * Reads the text from the row's FeedViewHolder, so v must be a row built by getView. Returns
	 * true whether or not a context is available, so the long click is always consumed.
	 */
	protected boolean copyText(View v, int pos, long id) {
		if(CommonUtilFunctions.getContext() != null)
		{	
			String text = ((FeedViewHolder)v.getTag()).text.getText().toString();

			// API 11 and later use ClipData with the content ClipboardManager. Older devices fall
			// back to the text-only android.text one.
			if (Build.VERSION.SDK_INT >= 11) 
			{
				ClipboardManager clipboard = (ClipboardManager) CommonUtilFunctions.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText(CommonUtilFunctions.getContext().getResources().getString(R.string.text_copy),  text);		    	  
				clipboard.setPrimaryClip(clip);
			} 
			else 
			{//to support 2.3 phones
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) CommonUtilFunctions.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(text);
			}
			
			// The copied text is echoed in a custom toast centered on the screen.
			LayoutInflater li = LayoutInflater.from(CommonUtilFunctions.getContext());
			View toastView = li.inflate(R.layout.custom_toast, null);

			((TextView)toastView.findViewById(R.id.toast_title)).setText(R.string.text_copy);
			((TextView)toastView.findViewById(R.id.toast_text)).setText(text);

			Toast toast = new Toast(CommonUtilFunctions.getContext().getApplicationContext());
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(toastView);
			toast.show();
		}
		return true;
	}

	public int getCount() {
		// Any type other than 5 or 6 gives a count of 0, so the list shows no rows.
		int size = 0;
		//FEED COMMENTS
		if(type == 6)		
			size = useCustomList ? items.size() : SessionManager.commentList.size();
		//FEED
		else if(type == 5)
			size = SessionManager.feedItems.size();

		return size;
	}
	public Object getItem(int position) {
		return null;
	}
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView,
			ViewGroup parent) 
	{
		View vi = convertView;
		try
		{
			FeedViewHolder holder;
			LayoutInflater inflater = (LayoutInflater) CommonUtilFunctions.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Lookups and the like listener are set once per new view. The like listener reads the
			// holder when clicked, so recycled rows see their current data.
			if (convertView == null) 
			{
				int layoutId = ThemeUtils.getCommentFeedNodeLayout();
				vi = inflater.inflate(layoutId, null);			    			  
				holder = new FeedViewHolder();

				holder.avatar = (RecyclingImageView) vi.findViewById(R.id.user_feed_img);
				holder.screenName = (TextView)vi.findViewById(R.id.feed_screenname);
				holder.text = (LinkTextView)vi.findViewById(R.id.feed_text);
				holder.date = (TextView)vi.findViewById(R.id.feed_date);
				holder.likeButton = (Button)vi.findViewById(R.id.likeCount);
				holder.likeButton.setOnClickListener(new FeedLikeClickListener(this,holder));
				
				vi.setTag(holder);
			}				  
			else
			{				    	  
				holder = (FeedViewHolder) vi.getTag();
			}

			// The long-click and profile listeners are recreated on every bind.
			vi.setOnLongClickListener(new FeedLongClickListener(this));
			final byte feedType = type;

			// FEED COMMENTS
			if (type == 6) 
			{
				// Comment fields map as follows: slug is the user type, summary the contact id,
				// author the avatar URL, sortKey the date, key the comment id, category the like
				// count, title the feed id, and date the shown name.
				SortableItem item = useCustomList ? (SortableItem)items.get(position) : (SortableItem) SessionManager.commentList.get(position);

				holder.userType=item.slug;
				holder.contactId = item.summary; 
				imageUrl = item.author;
				date = item.sortKey;
				userName = item.link;
				holder.commentId=item.key;
				holder.likesCount = Integer.valueOf(item.category);
				holder.feedId = item.title;

				holder.screenName.setText(item.date);
				
				// category must be an integer string. A value above 0, such as "3", shows the like
				// button with that text. A value of 0 hides the button.
				if(Integer.parseInt(item.category) > 0)
				{
					holder.likeButton.setVisibility(View.VISIBLE);
					holder.likeButton.setText(item.category);
				}
				else
				{
					holder.likeButton.setVisibility(View.GONE);
				}
			}
			//FEED
			else if (type == 5) 
			{
				// Feed entries are ContractItem objects: replyId becomes the feed id, avatar the
				// image URL, and author the contact id.
				ContractItem item = (ContractItem) SessionManager.feedItems.get(position);
				final String id = item.replyId;
				imageUrl = item.avatar;
				date = item.date;
				userName = item.body;
				holder.feedId = id;
				holder.contactId=item.author;
				holder.screenName.setText(item.name);
			}

			// Loading avatar
			ImageLoader.getInstance().display(imageUrl, holder.avatar, imageSize, imageSize, "S", true, ImageKind.PROFILE, feedType);

			// The text is turned into a spannable with emoticons and links for this feed type.
			// formatFeedTime then renders the stored date.
			holder.text.setText(textFormatter.applyEmoticonsAndLinks(userName, feedType, CommonUtilFunctions.getContext()), TextView.BufferType.SPANNABLE);
			holder.date.setText(CommonUtilFunctions.formatFeedTime(date, true));				  

			vi.setOnClickListener(new FeedProfileClickListener(this,holder));
			return vi;
		}
		catch(Exception ex)
		{
			// Any failure while binding is logged, and the row comes back as far as it was bound.
			CommonUtilFunctions.logDebug("MessageAdepter-getview()", "Exception is ::"+ex);
		}

		// After a failure, the partly bound row is returned, or an empty View if no row existed,
		// so the list never receives null.
		return vi != null ? vi : new View(parent.getContext());
	}
  
}
