package com.raltelin.multichat.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelin.multichat.R;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ImageKind;
import com.raltelin.multichat.util.ImageLoader;
import com.raltelin.multichat.util.ThemeUtils;

/**
 * Binds contact rows from a cursor that must hold the customstate, displayname, status, contactid,
 * userservice and username columns.
 */
public class ContactCursorAdapter2 extends
		CursorAdapter {
	private LayoutInflater inflater;
	private final int iconSize = 50;
	int imageSize = 65;

	public ContactCursorAdapter2(Context context, Cursor cursor) {
		super(context, cursor);
	}

	/*******
	 * We are overriding the newView to request that we get a new view from the
	 * themed contact node layout
	 **********/
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		inflater = LayoutInflater.from(context);
		View rootView = inflater.inflate(ThemeUtils.getNewContactNodeLayout(), null);

		// With a custom theme, the row background's alpha is set to ThemeUtils.limit, so the
		// layout must have a background.
		if (ThemeUtils.isCustomTheme()) {
			Drawable d = rootView.getBackground();
			d.setAlpha(ThemeUtils.limit);
			rootView.setBackgroundDrawable(d);
		}
		// Child views are looked up once here; bindView reads them back from the tag.
		ContactItemViewHolder holder = new ContactItemViewHolder();
		holder.statusText = (TextView) rootView
				.findViewById(R.id.status_text_or_last_im);
		holder.usernameText = (TextView) rootView.findViewById(R.id.contact_username);
		holder.avatarImage = (ImageView) rootView.findViewById(R.id.contact_img);
		holder.statusImage = (ImageView) rootView.findViewById(R.id.contact_status_img);
		holder.networkImage = (ImageView) rootView.findViewById(R.id.contact_network);

		rootView.setTag(holder);

		return rootView;
	}

	/**
	 * This method is invoked as we are building the rows and can be used to
	 * determine the data for each Contact view.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ContactItemViewHolder holder = (ContactItemViewHolder) view.getTag();

		String customStatus = cursor
				.getString(cursor
						.getColumnIndex("customstate"));
		String displayName = CommonUtilFunctions.unescapeSqlQuotes(cursor
				.getString(cursor
						.getColumnIndex("displayname")));

		// status is read as a short and narrowed to a byte for getPresenceIcon.
		byte status = (byte) cursor
				.getShort(cursor
						.getColumnIndex("status"));
		String contactId = cursor
				.getString(cursor
						.getColumnIndex("contactid"));
		// userservice chooses the network icon and must parse as a byte for the avatar loader.
		String userService = cursor
				.getString(cursor
						.getColumnIndex("userservice"));

		holder.networkImage.setImageResource(CommonUtilFunctions
				.getServiceIconFromString(userService));

		// set the status text
		if (customStatus != null && !customStatus.equalsIgnoreCase("")) {
			// Always set, even to empty, so a reused row never shows another contact's status.
			holder.statusText.setText(customStatus);

		} else {
			holder.statusText.setText("");
		}

		// set the display name text
		if (displayName != null && !displayName.equalsIgnoreCase("")) {
			// set the displayName
			holder.usernameText.setText(displayName);
		} else {
			// get the contact username
			String username = cursor
					.getString(cursor
							.getColumnIndex("username"));

			// The name falls back from display name to username, then to contact id.
			if (username != null) {
				holder.usernameText.setText(username);
			} else {
				holder.usernameText.setText(contactId);
			}
		}

		// set the presence icon status
		holder.statusImage.setBackgroundResource(CommonUtilFunctions
				.getPresenceIcon(status));

		holder.contactId = contactId;

		// Load the avatar image
		ImageLoader.getInstance().display(contactId, holder.avatarImage, imageSize,
				imageSize, "S", true,
				ImageKind.CONTACT, Byte.parseByte(userService));

		// Fade in the view
		CommonUtilFunctions.fadeIn(view, 1f, 1f);
	}
}
