package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.raltelin.multichat.ui.ErrorHandler;
import com.raltelin.multichat.ui.WebDialog;
import com.raltelin.multichat.util.CommonUtilFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Without a network the sign-ins of Yahoo (dialog) and Google Talk (stored password) get no answer:
 * their login watchdogs give up, put the accounts offline and say so, and after the retries the
 * reconnect dialog appears. With the network back, Reconnect resumes the session, and signing in
 * works again.
 */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {
	@Test
	public void unansweredSignInsGiveUpAndTheSessionReconnects() throws Exception {
		// The build's switch that lists Yahoo on the accounts screen; the watchdogs wait 3 s, not 40.
		CommonUtilFunctions.isMenuVisible = true;
		MultichatMainActivity.shortDelay = 3000;
		AppHost app = new AppHost(null);
		try {
			app.toAccounts();
			app.toggleAccount(4);
			app.signInOnWebPage("carol", "secret1");
			assertTrue(app.pump(() -> app.accountState(4).equals("(Online)"), 10000));
			app.toggleAccount(4);

			ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = connectivity.getActiveNetworkInfo();
			shadowOf(connectivity).setActiveNetworkInfo(null);
			app.toggleAccount(2);
			((EditText) app.view(R.id.yho_dialog_username)).setText("dave");
			((EditText) app.view(R.id.yho_dialog_password)).setText("secret2");
			app.click(android.R.id.button1);
			app.toggleAccount(4);
			String offline = "(" + app.top().getString(R.string.offline) + ")";
			String failed = app.top().getString(R.string.accountCouldNotConnect);
			assertTrue(app.pump(() -> app.screen().contains("Yahoo Messenger " + failed) && app.screen().contains("Google Talk " + failed)
					&& ErrorHandler.reconnectDialog != null && ErrorHandler.reconnectDialog.isShowing(), 30000));
			assertEquals(offline, app.accountState(2));
			assertEquals(offline, app.accountState(4));

			shadowOf(connectivity).setActiveNetworkInfo(network);
			while (app.view(R.id.btn_reconnect) == null)
				app.click(android.R.id.button1);
			app.click(R.id.btn_reconnect);
			assertTrue(app.pump(() -> !ErrorHandler.reconnectDialog.isShowing(), 5000));
			// The session works again: Twitter signs in.
			app.toggleAccount(5);
			assertTrue(app.pump(() -> ShadowDialog.getLatestDialog() instanceof WebDialog && ShadowDialog.getLatestDialog().isShowing(), 15000));
			app.signInOnWebPage("dave", "secret3");
			assertTrue(app.pump(() -> app.accountState(5).equals("(Online)"), 10000));
		} finally {
			app.stop();
		}
	}
}
