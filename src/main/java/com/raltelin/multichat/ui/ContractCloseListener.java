/*
 * On click, sets status to 0 on the current contract's rows through the content resolver, then
 * finishes the activity held by ContractActivity.
 */
package com.raltelin.multichat.ui;

import android.content.ContentValues;
import android.view.View;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.database.ContractsContract;

class ContractCloseListener implements View.OnClickListener {
	ContractCloseListener(final ContractActivity a) {
		activity = a;
	}
	final ContractActivity activity;
	@Override
	public void onClick(final View v) {

		ContentValues values = new ContentValues();
		values.put("status", 0); 
		// The where clause matches contractid against the id held by the activity, so every row
		// with that id gets the new status.
		MultichatApplication.getInstance().getAppContext().getContentResolver().update(
				ContractsContract.contentUri,
			    values, 
			    "contractid="+ activity.contractId, null);
		activity.activity.finish();
	}

}
