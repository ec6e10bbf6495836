/*
 * Shows a login dialog and checks the entered credentials before a connection is started.
 * showLoginDialog builds the dialog from the shared app context and wires in LoginClickListener,
 * CancelClickListener and BackKeyCancelListener. The login button reaches attemptLogin, which
 * checks the user name against one of two patterns and the password length. It then either
 * connects service 2 with a new AccountValue, or shows an error toast, sets "is_HIDE_YHO_CHECKED"
 * and disconnects the same service.
 */
package com.raltelin.multichat.ui;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.raltelin.multichat.R;
import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.model.AccountValue;
import com.raltelin.multichat.util.AccountSyncManager;
import com.raltelin.multichat.util.CommonUtilFunctions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class YahooLoginDialog
{

	public static void showLoginDialog()
	{
		// Without a shared context nothing is shown.
		if (CommonUtilFunctions.getContext() != null)
		{
			LayoutInflater inflater = LayoutInflater.from(CommonUtilFunctions.getContext());
			View yahooLoginView = inflater.inflate(R.layout.new_yahoo_login_dialog, null);

			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(CommonUtilFunctions.getContext());

			String svcName = CommonUtilFunctions.getContext().getResources().getString(R.string.Yahoo_svc_name);
			alertBuilder.setTitle(svcName + "!");
			alertBuilder.setIcon(R.drawable.new_yahoo_icon_small);

			alertBuilder.setView(yahooLoginView);
			alertBuilder.setOnKeyListener(new BackKeyCancelListener());

			// The dialog's own view is handed to LoginClickListener so it can find the user name
			// and password fields when the button is pressed.
			alertBuilder.setPositiveButton(R.string.login, new LoginClickListener(yahooLoginView))
					.setNegativeButton(R.string.cancel, new CancelClickListener()).create();
			alertBuilder.show();
		}
	}

	/**
	 * Both arguments must be non-null; LoginClickListener passes the text of the two fields.
	 */
	static void attemptLogin(String username, String password)
	{
		int pwdLength = password.length();
		int uidLength = username.length();
		boolean userMsg = true;

		// A plain id must start with a letter or digit and continue with letters, digits,
		// underscores or dots: "ab_c.1" matches, "_abc" does not.
		String startPtn = "[A-Za-z0-9]"; //First character

		String remPtn = "[A-Za-z_0-9.]*"; //After first character
		
		// Local part of allowed symbols in dot-separated runs, then "@", then letter-or-digit
		// labels joined by dots, ending in a dot and at least two letters.
		String emailPtn = "^[!#-'\\*\\+\\-/0-9=\\?A-Z\\^_`a-z{-~]+(\\.[!#-'\\*\\+\\-/0-9=\\?A-Z\\^_`a-z{-~]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

		Pattern regIdYmail = null;

		// Check if username contains @ which signifies a yahoo mail id
		if (username.contains("@")){
			regIdYmail = Pattern.compile(emailPtn);
		} else //Yahoo Id pattern
			regIdYmail = Pattern.compile(startPtn + remPtn);
		
		
		Matcher m = regIdYmail.matcher(username);
		// matches() requires the whole name to fit the pattern, and the name needs at least 4
		// characters: "abc" fits the plain-id pattern but is rejected.
		boolean paramsValid = m.matches() && uidLength >= 4;
			
		if (paramsValid)
		{
			// Password lengths 6 to 16 inclusive pass; 5 or 17 characters show the length error.
			if (pwdLength >= 6 && pwdLength <= 16)
			{
				// Connect to the YHO-server
				AccountValue acValueYhoAcc = new AccountValue();
				acValueYhoAcc.userId = username;
				acValueYhoAcc.userName = username;
				acValueYhoAcc.password = password;
				// The secret field is left empty.
				acValueYhoAcc.secret = "".intern();
				// The same service code 2 that the cancel and error paths disconnect.
				acValueYhoAcc.service = 2;
				acValueYhoAcc.presenceCode = 1;
				acValueYhoAcc.rememberPassword = 1;
				acValueYhoAcc.autoSignIn = 1;
				
				AccountSyncManager.INSTANCE.connectAccountWithDefaults((byte) 2, acValueYhoAcc, userMsg);
			}
			else
			{
				// The toast, preference change and disconnect all happen only when a shared
				// context exists.
				if (CommonUtilFunctions.getContext() != null)
				{
					String erPwdLen = CommonUtilFunctions.getContext().getResources().getString(R.string.error_password_length);
					Toast toastMessage = Toast.makeText(CommonUtilFunctions.getContext(), erPwdLen, Toast.LENGTH_SHORT);
					toastMessage.show();
					Prefs.setPrefBool("is_HIDE_YHO_CHECKED", true);
					AccountSyncManager.INSTANCE.disconnectAccount(null, (byte) 2);
				}
			}
		}
		else
		{
			if (CommonUtilFunctions.getContext() != null)
			{
				String erInvUname = CommonUtilFunctions.getContext().getResources().getString(R.string.error_invalid_username);
				// The rejected user name is put into the error text in place of its placeholder.
				erInvUname = CommonUtilFunctions.replacePlaceholder(erInvUname, username);
				Toast toastMessage = Toast.makeText(CommonUtilFunctions.getContext(), erInvUname, Toast.LENGTH_SHORT);
				toastMessage.show();
				Prefs.setPrefBool("is_HIDE_YHO_CHECKED", true);
				AccountSyncManager.INSTANCE.disconnectAccount(null, (byte) 2);
			}
		}
	}

}
