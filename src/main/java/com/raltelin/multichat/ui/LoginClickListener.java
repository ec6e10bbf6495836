/*
 * Login-button handler for the dialog built in YahooLoginDialog.showLoginDialog: reads the user
 * name and password from the dialog's layout and hands them to attemptLogin when both are
 * non-empty.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.raltelin.multichat.MultichatMainActivity;
import com.raltelin.multichat.R;
import com.raltelin.multichat.util.AccountSyncManager;
import com.raltelin.multichat.util.CommonUtilFunctions;

class LoginClickListener implements DialogInterface.OnClickListener
{
	private final View dialogView;

	LoginClickListener(View view)
	{
		dialogView = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		EditText yUsername = (EditText) dialogView.findViewById(R.id.yho_dialog_username);
		EditText yPassword = (EditText) dialogView.findViewById(R.id.yho_dialog_password);
		String plfUsername = yUsername.getText().toString();
		String plfPassword = yPassword.getText().toString();

		// Only emptiness is checked here; format and length rules are applied in attemptLogin.
		if (plfUsername.length() > 0 && plfPassword.length() > 0)
		{

			// firstTime becomes true unless it is false while fromFragments is true; both are
			// shared statics of MultichatMainActivity.
			if (!MultichatMainActivity.firstTime && !MultichatMainActivity.fromFragments)
			{

				MultichatMainActivity.firstTime = true;
			}

			YahooLoginDialog.attemptLogin(plfUsername, plfPassword);

		}
		else
		{
			// On an empty field, shows a toast and disconnects service code 2; unlike the cancel
			// path, the hide preference is not set.
			Toast.makeText(CommonUtilFunctions.getContext(),
					CommonUtilFunctions.getContext().getResources().getString(R.string.error_empty_username),
					Toast.LENGTH_SHORT).show();
			AccountSyncManager.INSTANCE.disconnectAccount(null, (byte) 2);

		}
	}
}
