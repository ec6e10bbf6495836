/*
 * Lists pending add requests and handles accept or reject for each row. Accepting shows a group
 * picker from UserGroupContract for the request's service. Rejecting asks the session to remove
 * the notification. Afterwards the user's rows are marked requestsent and the list refreshes.
 * startMPService closes the screen once no requests remain, and back opens the main activity.
 */
package com.raltelin.multichat.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.MultichatMainActivity;
import com.raltelin.multichat.R;
import com.raltelin.multichat.database.NotificationContract;
import com.raltelin.multichat.database.UserGroupContract;
import com.raltelin.multichat.service.MPService;

public class PendingAddRequests extends BaseActivity {

	NotificationRequestAdapter adapter;

	public void onRequestAction(int actionId, Object data)
	{
		NotificationContract args = (NotificationContract)data;
		String id = args.notificationUserName;

		int serviceType = 0;
		// Only notification type 9 maps to service 2; every other type keeps service 0.
		switch (args.notificationType)
		{
		case 9:
			serviceType = 2;
			break;
		}
		
		// 1 accepts the request, 2 rejects it
		if (actionId == 1)
		{
			try
			{
				// Selects the service's groups, excluding the conversation_list_id group.
				String where = "userservice=" + serviceType
						+ " and groupid!='conversation_list_id'";
				// managedQuery hands the cursor's lifecycle to the activity, which keeps it open
				// while the dialog uses it.
				Cursor cursor = managedQuery(
						UserGroupContract.contentUri, null, where, null,
						null);

				AlertDialog.Builder dialog = new AlertDialog.Builder(
						PendingAddRequests.this);
				dialog.setTitle(R.string.newuser);
				String property = "groupname";
				DialogInterface.OnClickListener listener = new AddRequestDialogListener(
						PendingAddRequests.this, cursor, where,
						id);
				// Lists each groupname with the first one preselected. The dialog cannot be
				// cancelled, so the listener, given the cursor, filter and user id, handles the
				// choice.
				dialog.setSingleChoiceItems(cursor, 0, property, listener);
				dialog.setCancelable(false);
				dialog.create();
				dialog.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (actionId == 2)
		{
			try
			{
				MPService.getInstance().getSession()
						.removeNotification(serviceType, id, null, null);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// A failed rejection returns here, so the rows are not marked.
				return;
			}
		}

		// Runs for every actionId, not just 1 and 2, unless a rejection failed: the user's request rows are marked requestsent.
		ContentValues cv = new ContentValues();
		cv.put("requestsent", "true");
		getContentResolver().update(NotificationContract.contentUri, cv, "notificationusername=?", new String[] { id });
		adapter.notifyDataSetChanged();
	}

	public void startMPService() {
		// Closes the screen once the adapter holds no requests.
		if (adapter.getCount() == 0) {
			PendingAddRequests.this.finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notification_list_layout);
		
		((TextView) findViewById(R.id.notification_header)).setText(this.getResources()
				.getString(R.string.add_notification));

		ListView listView = (ListView) findViewById(R.id.notificationListView);
		adapter = new NotificationRequestAdapter(PendingAddRequests.this);
		listView.setAdapter(adapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(PendingAddRequests.this,
					MultichatMainActivity.class);
			// Opens the main activity; super still handles the key afterwards.
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
