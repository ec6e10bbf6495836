/*
 * Handles a click that declines the offered build update. A mandatory build cannot be declined: a
 * message is posted and the activity stays open. Otherwise the offered build id and URL are saved
 * to the builds content provider, flags on the main activity and session manager are set, a
 * session refresh is requested, and the activity closes.
 */
package com.raltelin.multichat.ui;

import android.content.ContentValues;
import android.view.View;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.MultichatMainActivity;
import com.raltelin.multichat.database.BuildsContract;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.session.SessionManager;

/**
 * Handles clicks that cancel the offered build update
 */
class BuildUpdateClickListener implements View.OnClickListener {
	final BuildUpdateActivity activity;

	/**
	 * @param activity The Activity containing the button view
	 */
	BuildUpdateClickListener(BuildUpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Returning here skips finish(), so a mandatory update screen cannot be closed this way.
		if (activity.buildInfo.mandatory) {
			BaseActivity.postMessage(3);
			return;
		}
		
		// A null or empty value means no decline has been stored yet, so the row may not exist.
		// Only this branch falls back to insert; the else branch only updates.
		if (activity.lastCancelledBuild == null || activity.lastCancelledBuild.equals("")) {
			ContentValues values = new ContentValues();
			values.put("lastcancelledbuild", activity.buildInfo.buildId);
			values.put("buildupdateurl", activity.buildInfo.buildUrl);
			
			// With a null selection, the update applies to every row of the builds table.
			int rowsUpdated = MultichatApplication.getInstance().getContentResolver().update(
					BuildsContract.contentUri, values, null, null);
			
			// Zero rows updated means the table is empty, so the values are inserted as the first
			// row.
			if (rowsUpdated == 0) {
				MultichatApplication.getInstance().getContentResolver().insert(BuildsContract.contentUri, values);
			}
			
			MultichatMainActivity.fromFragments = true;
			SessionManager.commentsEnabled = false;
			MPService.getInstance().getSession().requestSessionRefresh(10, true);
		} else {
			ContentValues values = new ContentValues();
			values.put("lastcancelledbuild", activity.buildInfo.buildId);
			values.put("buildupdateurl", activity.buildInfo.buildUrl);
			
			MultichatApplication.getInstance().getContentResolver().update(
					BuildsContract.contentUri, values, null, null);
			MultichatMainActivity.fromFragments = true;
			SessionManager.commentsEnabled = false;
			MPService.getInstance().getSession().requestSessionRefresh(10, true);
		}
		
		// Both non-mandatory branches reach this line after requesting the refresh.
		activity.finish();
	}
}
