/*
 * Background task that shows a please-wait toast, waits up to ten seconds on the WebDialog's lock
 * and then dismisses the dialog on the UI thread. WebDialog.onFinished notifies that lock, so the
 * wait ends early once sync completion is reported for the dialog's type.
 */
package com.raltelin.multichat.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.raltelin.multichat.R;

class WaitForDismissTask extends AsyncTask<Void, Void, String> {

	final WebDialog dialog;

	WaitForDismissTask(WebDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	protected String doInBackground(Void... params) {
		return waitTenSeconds(params);
	}

	protected String waitTenSeconds(Void... params) {
		synchronized (dialog.lock) {
			try {
				dialog.lock.wait(10000);
			} catch (InterruptedException e) {
			}
			// Null is returned whether the wait timed out, was notified or was interrupted.
			return null;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Toast.makeText(dialog.context, R.string.please_wait, Toast.LENGTH_LONG)
				.show();
	}

	@Override
	protected void onPostExecute(String result) {
		dismissDialog(result);
	}

	protected void dismissDialog(String result) {
		try {
			dialog.dismiss();
		} catch (Exception e) {
		}
	}
}
