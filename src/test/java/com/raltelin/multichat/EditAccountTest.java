package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelin.multichat.database.AccountDao;
import com.raltelin.multichat.util.CommonUtilFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Editing an account from its row on the accounts screen: the service is signed out and its data
 * cleared, and the user signs in again, as another user here. Cancel changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class EditAccountTest {
	@Test
	public void editingAnAccountClearsItAndSignsInAnotherUser() throws Exception {
		// The build's switch that lists Yahoo on the accounts screen.
		CommonUtilFunctions.isMenuVisible = true;
		AppHost app = new AppHost(null);
		try {
			ChatClient friend = new ChatClient();
			friend.request("YHO", "<login user='yuri' password='x' />");
			app.toAccounts();
			app.toggleAccount(2);
			signInToYahoo(app, "carol");
			app.toggleAccount(3);
			app.signInOnWebPage("alice", "secret1");
			assertTrue(app.pump(() -> app.accountState(2).equals("(Online)") && app.accountState(3).equals("(Online)")
					&& app.accountState(6).equals("(Online)") && app.hasContact("yuri", 2), 10000));

			open(app, 2);
			app.click(android.R.id.button2);
			assertEquals("(Online)", app.accountState(2));

			open(app, 2);
			app.click(android.R.id.button1);
			assertNull(new AccountDao(app.top()).findByService(2));
			assertEquals("(" + app.top().getString(R.string.not_configured) + ")", app.accountState(2));
			assertTrue(app.pump(() -> !app.hasContact("yuri", 2), 5000));
			signInToYahoo(app, "dave");
			assertTrue(app.pump(() -> app.accountState(2).equals("(Online)") && app.hasContact("yuri", 2), 10000));
			assertEquals("dave", userName(app, 2));

			// Facebook chat and Facebook are cleared together; the switch signs them in again.
			open(app, 3);
			app.click(android.R.id.button1);
			assertEquals("(" + app.top().getString(R.string.not_configured) + ")", app.accountState(3));
			assertEquals("(" + app.top().getString(R.string.not_configured) + ")", app.accountState(6));
			app.toggleAccount(3);
			app.signInOnWebPage("erin", "secret2");
			assertTrue(app.pump(() -> app.accountState(3).equals("(Online)") && app.accountState(6).equals("(Online)"), 10000));
			assertEquals("erin", userName(app, 6));
		} finally {
			app.stop();
		}
	}

	private static void signInToYahoo(AppHost app, String user) {
		((EditText) app.view(R.id.yho_dialog_username)).setText(user);
		((EditText) app.view(R.id.yho_dialog_password)).setText("secret0");
		app.click(android.R.id.button1);
	}

	/** Taps the service's row: a signed-in account opens the edit dialog. */
	private static void open(AppHost app, int service) {
		View row = app.accountRow(service);
		ListView list = (ListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		app.pump(() -> false, 300);
	}

	private static String userName(AppHost app, int service) {
		return ((TextView) app.accountRow(service).findViewById(R.id.service_username)).getText().toString();
	}
}
