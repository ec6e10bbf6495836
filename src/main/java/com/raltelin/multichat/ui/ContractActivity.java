/*
 * Shows a single contract, loaded from the contracts content provider by the ContractId extra.
 * onCreate starts loader 11 and passes the id to the session's fetchAdmin. Each finished load
 * registers the observer on the cursor, sets its notification URI and renders the first row.
 * Status 1 fills the header and body and reveals a continue button with a restart listener. Status
 * 2 fills them and reveals a back button with a close listener. Other statuses show nothing.
 * Creating the activity sets MUST_RESTART_SESSION, and the back key posts message 7.
 */
package com.raltelin.multichat.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.R;
import com.raltelin.multichat.database.ContractsContract;
import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.service.MPService;

public class ContractActivity extends BaseActivity implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor> {
	ContractActivity activity;
	String contractId = null;

	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The id goes into the selection unquoted; an id of 42 gives the selection contractid=42.
		String sel = "contractid=" + contractId;
		return new android.support.v4.content.CursorLoader(this, ContractsContract.contentUri, null, sel, null, null);
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
		/* Ignore, no adapter */
	}

	public void onCursorLoaded(android.support.v4.content.Loader<Cursor> loader, Cursor cursor) {
		cursor.registerContentObserver(observer);
		// A change under the contracts URI then notifies the observer registered just above.
		cursor.setNotificationUri(activity.getContentResolver(), ContractsContract.contentUri);
		showContract(cursor);
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
		onCursorLoaded(loader, data);
	}

	/**
	 * Initialised before onCreate; the Handler binds to the thread that constructs the activity.
	 */
	private ContractObserver observer = new ContractObserver(this, new Handler());

	private void showContract(Cursor c) {
		if (c != null) {
			String header, body;
			// An empty cursor leaves the screen as it is.
			if (!c.moveToFirst()) return;
			switch (c.getInt(c.getColumnIndex("status"))) {
			case 1:
				header = c.getString(c.getColumnIndex("title"));
				body = c.getString(c.getColumnIndex("contracttext"));
				TextView contract = (TextView) findViewById(R.id.contract_header);
				if (contract != null) contract.setText(header);
				contract = (TextView) findViewById(R.id.contract_body);
				if (contract != null) contract.setText(body);
				
				Button btnRestart = (Button) findViewById(R.id.btn_continue);
				btnRestart.setVisibility(View.VISIBLE);
				btnRestart.setOnClickListener(new ContractRestartListener(this));
				break;

			case 2:
				header = c.getString(c.getColumnIndex("title"));
				body = c.getString(c.getColumnIndex("contracttext"));
				TextView headerText = (TextView) findViewById(R.id.contract_header);
				if (headerText != null) headerText.setText(header);
				headerText = (TextView) findViewById(R.id.contract_body);
				if (headerText != null) headerText.setText(body);
				
				Button btnBack = (Button) findViewById(R.id.btn_back);
				btnBack.setVisibility(View.VISIBLE);
				btnBack.setOnClickListener(new ContractCloseListener(this));
				break;

			default:
			}
		}
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		Prefs.setPrefBool("MUST_RESTART_SESSION", true);
        
        super.onCreate(savedInstanceState);

        activity = this;

        setContentView(R.layout.contract_display);
        
        Bundle bundle = getIntent().getExtras();
        // contractId must be set before initLoader, because onCreateLoader reads it.
        contractId = bundle.getString("ContractId");
        
        getSupportLoaderManager().initLoader(11, null, this);        
        // Needs the service to be running, since getInstance returns null otherwise.
        MPService.getInstance().getSession().fetchAdmin(contractId);
	}
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			postMessage(7);
        }
		return super.onKeyDown(keyCode, event);
	}

}
