/*
 * Fills rows of a message search result list from a cursor. newView inflates a themed row and
 * caches its views in a SearchResultViewHolder. bindView reads the message columns from the result
 * cursor, then queries the roster by contactid for the name, presence, service icon and picture,
 * and runs a second roster query to decide whether the row is bold. The roster cursor is closed
 * within bindView, while the result cursor stays with the CursorAdapter.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelin.multichat.R;
import com.raltelin.multichat.database.AuthorityConstants;
import com.raltelin.multichat.database.RosterContract;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.EmoticonParser;
import com.raltelin.multichat.util.ImageKind;
import com.raltelin.multichat.util.ImageLoader;
import com.raltelin.multichat.util.ThemeUtils;

public class SearchResultAdapter extends CursorAdapter {
	private LayoutInflater inflater;
	private final int defaultSize = 50;
	private EmoticonParser emoticonManager;
	/**
	 * Width and height passed to ImageLoader for the contact picture.
	 */
	int imageSize = 65;

	public SearchResultAdapter(Context context, Cursor cursor) {
		super(context, cursor);
		emoticonManager = EmoticonParser.getInstance(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		SearchResultViewHolder holder;
		View rowView;
		inflater = LayoutInflater.from(context);
		rowView = inflater.inflate(ThemeUtils.getConversationNodeLayout(),
				parent, false);
		// With a custom theme, the row background's alpha is set to ThemeUtils.limit.
		if (ThemeUtils.isCustomTheme() == true) {
			Drawable inbox_bg = rowView.getBackground();
			inbox_bg.setAlpha(ThemeUtils.limit);
			rowView.setBackgroundDrawable(inbox_bg);
		}
		holder = new SearchResultViewHolder();
		holder.statusTextOrLastIm = (TextView) rowView
				.findViewById(R.id.status_text_or_last_im);
		holder.username = (TextView) rowView
				.findViewById(R.id.contact_username);
		holder.lastImTimeAgo = (TextView) rowView
				.findViewById(R.id.last_im_time_ago);
		holder.contactImg = (ImageView) rowView.findViewById(R.id.contact_img);
		holder.contactStatusImg = (ImageView) rowView
				.findViewById(R.id.contact_status_img);
		holder.contactNetwork = (ImageView) rowView
				.findViewById(R.id.contact_network);
		holder.messageDirection = (ImageView) rowView
				.findViewById(R.id.message_direction);

		// The holder is kept as the tag so bindView and SearchResultClickListener can read it.
		rowView.setTag(holder);
		return rowView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		Cursor cursor1 = null;
		try {
			SearchResultViewHolder holder = (SearchResultViewHolder) view
					.getTag();

			String contactId = cursor.getString(cursor
					.getColumnIndex("contactid"));
			String status_string;

			byte msgType = (byte) cursor.getShort(cursor
					.getColumnIndex("messagetype"));
			// Messages of type 1 show their filename column, every other type its message column.
			if (msgType == 1)
				status_string = cursor.getString(cursor
						.getColumnIndex("filename"));
			else
				status_string = cursor.getString(cursor
						.getColumnIndex("message"));

			if (status_string != null) {
				// Carriage returns are removed before the text goes through emoticon and link
				// parsing.
				status_string = status_string.replace("\r", "");
			}

			String timestamp = cursor.getString(cursor
					.getColumnIndex("timestamp"));

			byte selfmsg = (byte) cursor.getShort(cursor
					.getColumnIndex("self"));
			// The direction image depends only on whether the self column equals 1.
			holder.messageDirection.setBackgroundResource(ThemeUtils
					.getMessageBubble(selfmsg == 1));

			String selection = "contactid=?";
			String[] selectionArgs = new String[] { contactId };
			String sortOrder = null;
			String[] projection = null;

			// contactId is stored before the roster lookup, so a click on a row whose bind failed
			// later still opens the right chat.
			holder.contactId = contactId;
			holder.username.setText(contactId);

			cursor1 = context.getContentResolver().query(
					RosterContract.contentUri, 
					projection, selection, selectionArgs, sortOrder);

			// If the roster has no row for this contactid, the reads below throw and the catch at
			// the end only logs, so the row shows the raw contactId as its name.
			cursor1.moveToFirst();

			String name = cursor1.getString(cursor1
					.getColumnIndex("displayname"));
			name = CommonUtilFunctions.unescapeSqlQuotes(name);

			byte status_type = (byte) cursor1.getShort(cursor1
					.getColumnIndex("status"));

			String userService = (cursor1.getString(cursor1
					.getColumnIndex("userservice")));
			// userservice is stored as text; a non-numeric value throws here and ends the bind in
			// the catch.
			byte service_type = (byte) Integer.parseInt(userService);

			holder.statusTextOrLastIm.setText(
					emoticonManager.applyEmoticonsAndLinks(status_string,
							service_type, context),
					TextView.BufferType.SPANNABLE);

			holder.contactStatusImg.setBackgroundResource(CommonUtilFunctions
					.getPresenceIcon(status_type));

			holder.contactId = contactId;

			holder.contactNetwork
					.setBackgroundResource(CommonUtilFunctions
							.getServiceIconFromString(userService));

			if ((name != null) && (!name.equalsIgnoreCase(""))) {
				holder.username.setText(name);
			} else {
				name = cursor1.getString(cursor1
						.getColumnIndex("username"));

				if ((name != null) && (!name.equalsIgnoreCase(""))) {
					holder.username.setText(name);

				} else {
					holder.username.setText(contactId);
				}
			}

			// Closed before the picture and chat-state steps, so the catch only has to close it
			// when a step up to here fails.
			cursor1.close();

			ImageLoader.getInstance().display(contactId, holder.contactImg,
					imageSize, imageSize, "S", true, ImageKind.CONTACT,
					Byte.parseByte(userService));

			// Rows whose chat is open are shown in bold
			String query = "select distinct contactid from roster" + " where "
					+ "contactid" + "=" + DatabaseUtils.sqlEscapeString(contactId)
					+ " and " + "chatstate" + "=" + 1;

			// contactId is escaped with sqlEscapeString because it is placed into the raw query
			// text; only the row count of the result is used.
			Cursor unreadCnt = context.getContentResolver().query(
					AuthorityConstants.customQueryUri, null, query,
					null, null);

			if (unreadCnt.getCount() > 0) {
				holder.username.setTypeface(null, Typeface.BOLD);
				holder.statusTextOrLastIm.setTypeface(null, Typeface.BOLD);
				holder.lastImTimeAgo.setTypeface(null, Typeface.BOLD);
			} else {
				holder.username.setTypeface(null, Typeface.NORMAL);
				holder.statusTextOrLastIm.setTypeface(null, Typeface.NORMAL);
				holder.lastImTimeAgo.setTypeface(null, Typeface.NORMAL);
			}
			holder.lastImTimeAgo.setText(CommonUtilFunctions
					.formatChatTime(timestamp));
			unreadCnt.close();

			CommonUtilFunctions.fadeIn(view, 1.0f, 1.0f);

		} catch (Exception e) {
			// Any failure (missing column, missing roster row, bad service number) is logged and
			// the row's remaining views are left as they were.
			CommonUtilFunctions.logDebug("SearchRes bindView", e.getMessage());
			if (cursor1 != null && !cursor1.isClosed())
				cursor1.close();
		}
	}

}
