/*
 * Cursor adapter that draws contact rows. newView inflates the row layout chosen by the theme and
 * caches its child views in a ContactViewHolder4 tag. bindView fills those views from the
 * customstate, displayname, username, contactid, presence and userservice columns, and ImageLoader
 * loads the avatar keyed on the contact id. When the enable_animations preference is on, each bind
 * runs a RowAnimationRunner that shares lastPosition with this adapter to choose whether the row
 * slides in from below or from above.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.R;
import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ImageKind;
import com.raltelin.multichat.util.ImageLoader;
import com.raltelin.multichat.util.ThemeUtils;

public class ContactCursorAdapter3 extends android.support.v4.widget.CursorAdapter {
	private LayoutInflater inflater;
	/**
	 * Avatar width and height in pixels passed to ImageLoader.
	 */
	int imageSize = 65;
	/**
	 * Cursor position of the last animated row; RowAnimationRunner writes it and compares against
	 * it to pick the slide direction.
	 */
	int lastPosition;
	/**
	 * Static, so all adapter instances share one value, and it is reread from preferences whenever
	 * an adapter is constructed.
	 */
	public static boolean animationsEnabled = false;

	public ContactCursorAdapter3(Cursor c, Context context) {
		// 2: register a content observer on the cursor
		super(context, c, 2);
		animationsEnabled = Prefs.getPrefBool("enable_animations", false);

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		inflater = LayoutInflater.from(context);
		View retView = inflater.inflate(ThemeUtils.getNewContactNodeLayout(),
				null);

		// Custom themes make the row background translucent by using ThemeUtils.limit as the
		// drawable alpha; the inflated layout must have a background or this throws
		// NullPointerException.
		if (ThemeUtils.isCustomTheme()) {
			int limit = ThemeUtils.limit;
			Drawable background = retView.getBackground();
			background.setAlpha(limit);
			retView.setBackgroundDrawable(background);
		}
		ContactViewHolder4 holder = new ContactViewHolder4();
		holder.statusText = ((TextView) retView
				.findViewById(R.id.status_text_or_last_im));
		holder.nameText = ((TextView) retView
				.findViewById(R.id.contact_username));
		holder.avatar = ((RecyclingImageView) retView
				.findViewById(R.id.contact_img));
		holder.statusIcon = ((ImageView) retView
				.findViewById(R.id.contact_status_img));
		holder.networkIcon = ((ImageView) retView
				.findViewById(R.id.contact_network));

		retView.setTag(holder);
		return retView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ContactViewHolder4 holder = (ContactViewHolder4) view.getTag();
		String custom = cursor.getString(cursor
				.getColumnIndex("customstate"));
		String displayName = CommonUtilFunctions.unescapeSqlQuotes(cursor
				.getString(cursor
						.getColumnIndex("displayname")));

		byte presence = (byte) cursor.getShort(cursor
				.getColumnIndex("presence"));
		String contactId = cursor.getString(cursor
				.getColumnIndex("contactid"));
		String service = cursor.getString(cursor
				.getColumnIndex("userservice"));
		int imageResId = CommonUtilFunctions.getServiceIconFromString(service);
		holder.networkIcon.setImageResource(imageResId);

		// A null or empty custom state clears the text so a recycled row does not keep the
		// previous contact's status.
		if (custom == null || custom.equalsIgnoreCase("")) {
			holder.statusText.setText("");
		}

		else
			holder.statusText.setText(custom);

		// The shown name falls back from display name to username to the raw contact id.
		if (displayName != null && !displayName.equalsIgnoreCase("")) {
			holder.nameText.setText(displayName);
		} else {
			String userName = cursor.getString(cursor
					.getColumnIndex("username"));
			if (userName != null) {
				holder.nameText.setText(userName);
			}

			else
				holder.nameText.setText(contactId);
		}
		holder.statusIcon.setBackgroundResource(CommonUtilFunctions
				.getPresenceIcon(presence));
		holder.contactId = contactId;

		int displayWidth = ((BaseActivity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		int actualWidth = -1;
		DisplayMetrics dm = new DisplayMetrics();
		((BaseActivity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// Text width is the display width minus a fixed margin: on a 720-pixel-wide screen that
		// gives 460 at 240 dpi or more and 580 below; a screen narrower than the margin gives a
		// negative width.
		if (dm.densityDpi >= 240) {
			actualWidth = displayWidth - 260;
		} else
			actualWidth = displayWidth - 140;
		holder.nameText.setWidth(actualWidth);
		holder.statusText.setWidth(actualWidth);

		// userservice is parsed as a byte, so a non-numeric or out-of-range value throws
		// NumberFormatException here.
		ImageLoader.getInstance().display(contactId, holder.avatar, imageSize,
				imageSize, "S", true, ImageKind.CONTACT,
				Byte.parseByte(service));

		CommonUtilFunctions.fadeIn(view, 1, 1);
		// run() is called directly, so the animation starts synchronously during binding.
		if (animationsEnabled) {
			int position = cursor.getPosition();
			RowAnimationRunner runner = new RowAnimationRunner(this, position,
					view);
			runner.run();
		}
	}
}
