/*
 * Supplies square, center-cropped image cells for a grid, with one cell for each entry in the
 * album cache manager's current list. Each cell's image is requested from the image loader using
 * the entry's name as the key. Cell size is chosen from the display width in dp, and only when a
 * new view has to be built. Recycled views keep their size and only get a new image.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.raltelin.multichat.session.Feed;
import com.raltelin.multichat.util.AlbumCacheManager;
import com.raltelin.multichat.util.ImageKind;
import com.raltelin.multichat.util.ImageLoader;
import com.raltelin.multichat.util.MenuHelper;

import java.util.ArrayList;

public class AlbumGridAdapter extends BaseAdapter {

	private Context context;
	ArrayList photos;
	AlbumGridAdapter adapter;
	/**
	 * Display width converted to dp, measured once in the constructor; a width of 320 or less
	 * gives smaller cells.
	 */
	float screenScale = 0;
	int thumbSize = 100;

	public AlbumGridAdapter(Context c) {
		context = c;
		// Keeps a reference to the cache manager's list, not a copy, so changes to that list show
		// up on the next getCount or getView call.
		photos = AlbumCacheManager.getInstance().currentContacts;
		adapter = this;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display dis = wm.getDefaultDisplay();
		screenScale = MenuHelper.pxToDp(dis.getWidth());
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	public Object getItem(int position) {
		return photos.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		RecyclingImageView imageView;
		if (convertView == null) {
			imageView = new RecyclingImageView(context);

			// decide size for different screen densities
			int defaultSize = 100;
			// A 320 dp wide display gets 90 dp cells and a 360 dp one keeps 100 dp; dpToPx then
			// turns the size into pixels for the layout params.
			if (screenScale <= 320) {
				defaultSize = 90;
			}
			int width = (int) MenuHelper.dpToPx(defaultSize);
			int height = (int) MenuHelper.dpToPx(defaultSize);

			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, height);

			imageView.setLayoutParams(lp);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			imageView = (RecyclingImageView) convertView;
		}
		// Each item must be a Feed, because its name is the image key; any other element type
		// throws ClassCastException here.
		String imageHash = ((Feed) photos.get(position)).name;
		ImageLoader.getInstance().display(imageHash, imageView, thumbSize,
				thumbSize, "S", true, ImageKind.ALBUM, (byte) 6);
		return imageView;
	}

	public Handler handler = new AlbumHandler(this);

}
