/*
 * Lists the type 9 notifications as rows, each with a name, a service icon, and accept and decline
 * buttons. The constructor queries these rows through the activity and registers an observer that
 * requeries them on any change. notifyDataSetChanged also requeries before the list redraws. Each
 * button carries its row's record as its tag, which its listener hands to the activity.
 */
package com.raltelin.multichat.ui;

import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelin.multichat.R;
import com.raltelin.multichat.database.NotificationContract;
import com.raltelin.multichat.util.CommonUtilFunctions;

public class NotificationRequestAdapter extends BaseAdapter {

	/**
	 * These view fields hold the row most recently built by getView and are overwritten on each
	 * call.
	 */
	ImageView serviceIconView;

	TextView contactNameView;

	private LayoutInflater inflater;

	PendingAddRequests activity;

	Button acceptButton;

	Button declineButton;

	private Cursor cursor;

	public NotificationRequestAdapter(PendingAddRequests activity) {
		this.activity = activity;
		if (this.activity != null) {
			inflater = LayoutInflater.from(this.activity);
			cursor = this.activity.managedQuery(NotificationContract.contentUri, null, "notificationtype=9", null, null);

			cursor.registerContentObserver(new NotificationDataObserver(this, new Handler()));

			// Setting the notification uri lets changes announced on the contract's uri reach this
			// cursor's observer.
			cursor.setNotificationUri(this.activity.getContentResolver(), NotificationContract.contentUri);
		}
	}

	@Override
	public int getCount() {
		return cursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		// This moves the shared cursor, so later reads see this row until another call moves it.
		cursor.moveToPosition(position);
		return cursor.getString(cursor.getColumnIndex("notificationchatid"));
	}

	@Override
	public long getItemId(int position) {
		cursor.moveToPosition(position);
		return cursor.getInt(cursor.getColumnIndex("_id"));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.notification_item, null);
		}

			// The views are looked up on every call, even for a reused view, because no holder is
			// kept.
			serviceIconView = (ImageView) convertView.findViewById(R.id.addNotificationServiceIcon);
			contactNameView = (TextView) convertView.findViewById(R.id.notificationContactName);
			acceptButton = (Button) convertView.findViewById(R.id.NotificationAcceptButton);
			declineButton = (Button) convertView.findViewById(R.id.NotificationDeclineButton);

		NotificationContract info = new NotificationContract();
		cursor.moveToPosition(position);
		info.loadFromCursor(cursor);

		// Buttons are disabled only when requestSent is exactly "true"; with null or any other value
		// they are enabled, as a reused row view may hold disabled ones.
		acceptButton.setEnabled(true);
		declineButton.setEnabled(true);
		if (info.requestSent != null) {
			if (info.requestSent.equals("true")) {
				acceptButton.setEnabled(false);
				declineButton.setEnabled(false);
			}
		}

		if (activity != null) {
			// The user name is used when present; otherwise the display name is shown with its SQL
			// quote escaping undone.
			if (info.notificationUserName != null) {
				contactNameView.setText(info.notificationUserName);
			} else {
				contactNameView.setText(CommonUtilFunctions.unescapeSqlQuotes(info.notificationDisplayName));
			}
		}

		// Only type 9 sets an icon; any other type keeps whatever background the row already had.
		switch (info.notificationType) {
		case 9:
			serviceIconView.setBackgroundResource(R.drawable.icon_yahoo);
			break;
		default:
			break;
		}

		serviceIconView.setVisibility(View.VISIBLE);

		acceptButton.setOnClickListener(new AcceptClickListener(this));
		// Both buttons carry the whole record of their row as their tag.
		acceptButton.setTag(info);
		declineButton.setOnClickListener(new DeclineClickListener(this));
		declineButton.setTag(info);

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// Requerying first makes the count and rows the list reads next match the stored data.
		this.cursor.requery();
		super.notifyDataSetChanged();
	}
}
