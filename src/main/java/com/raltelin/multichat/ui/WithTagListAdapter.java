/*
 * Cursor adapter for the list of tagged people. newView inflates a row and caches its name and
 * image views in a WithTagViewHolder. bindView fills them from the username column and loads the
 * picture for userimageid through ImageLoader at 50 pixels square.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelin.multichat.R;
import com.raltelin.multichat.util.ImageKind;
import com.raltelin.multichat.util.ImageLoader;

public class WithTagListAdapter extends android.support.v4.widget.CursorAdapter {
	private LayoutInflater inflater;
	private final int imageSize;

	public WithTagListAdapter(Context context, Cursor c) {
		super(context, c);
		imageSize = 50;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		WithTagViewHolder holder = new WithTagViewHolder(this);
		new View(context);
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.with_tag_list_node, null);
		holder.nameText = ((TextView) view.findViewById(R.id.contactName));
		holder.avatar = (ImageView) view.findViewById(R.id.contactImage);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		WithTagViewHolder holder = (WithTagViewHolder) view.getTag();
		String name = cursor.getString(cursor
				.getColumnIndex("username"));
		// userif is kept on the holder rather than displayed.
		holder.userIf = cursor.getString(cursor
				.getColumnIndex("userif"));
		// Every row gets profile type 6, the same type byte passed to ImageLoader below.
		holder.profileType = 6;
		holder.nameText.setText(name);
		String userImageId = cursor.getString(cursor
				.getColumnIndex("userimageid"));
		ImageLoader loader = ImageLoader.getInstance();
		// The image is keyed on userimageid, not on the user's id.
		loader.display(userImageId, holder.avatar, imageSize, imageSize, "S",
				true, ImageKind.PROFILE, (byte) 6);
	}
}
