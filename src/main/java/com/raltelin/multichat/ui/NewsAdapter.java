/*
 * Shows news rows from a cursor as images stretched to fit. newView inflates a row and tags it
 * with a NewsViewHolder. bindView copies url, action and the image blob into that holder and
 * passes the URL and blob to ImageDownloader for display.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raltelin.multichat.R;
import com.raltelin.multichat.util.ImageDownloader;

public class NewsAdapter extends CursorAdapter
{
    private TelcelNewsActivity activity;
    private LayoutInflater inflater;
    private Cursor cursor;
   
    public NewsAdapter(Context context, Cursor cursor)
    {
    	// Flag 2 is CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, so the adapter watches the
    	// cursor for content changes.
    	super(context,cursor,2);
		// The context must be a TelcelNewsActivity, or this cast throws ClassCastException.
		activity = (TelcelNewsActivity) context;
		inflater = LayoutInflater.from(activity);
		this.cursor = cursor;
		
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
    	View convertView = inflater.inflate(R.layout.news_node, parent,false);
    	 NewsViewHolder holder = new NewsViewHolder();
         holder.image = ((ImageView) convertView.findViewById(R.id.newsImage)); 
         holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
         holder.image.setAdjustViewBounds(true);   
         convertView.setTag(holder);
         return convertView;
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) 
    {
    	NewsViewHolder holder = (NewsViewHolder) view.getTag();
    	// Column indexes come from the cursor given to the constructor, so any cursor bound later
    	// must keep the same column order.
    	holder.url = cursor.getString(this.cursor.getColumnIndex("url"));
    	holder.action = cursor.getString(this.cursor.getColumnIndex("action"));
    	byte[] image = cursor.getBlob(this.cursor.getColumnIndex("image"));
		ImageDownloader.getInstance().displayImage(holder.url, holder.image, image);
    }

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; a row's url and action are kept on its NewsViewHolder tag.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when rows are added or removed.
		return position;
	}
}
