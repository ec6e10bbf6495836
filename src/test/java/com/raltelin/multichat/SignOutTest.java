package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.raltelin.multichat.database.AccountDao;
import com.raltelin.multichat.ui.WebDialog;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sign-out from the accounts screen's switches: the service goes offline on the server, its
 * contacts hear of it and leave the list, the account stays stored without auto sign-in, and the
 * switch signs it in again without a page. Backing out of a sign-in page keeps no account.
 */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {
	@Test
	public void switchingAnAccountOffSignsItOutAndTellsItsContacts() throws Exception {
		AppHost app = new AppHost(null);
		try {
			ChatClient friend = new ChatClient();
			friend.request("GTK", "<login user='gina' password='x' />");
			friend.request("FBK", "<login user='fred' password='x' />");
			app.toAccounts();
			app.toggleAccount(4);
			app.signInOnWebPage("carol", "secret1");
			app.toggleAccount(3);
			app.signInOnWebPage("alice", "secret2");
			assertTrue(app.pump(() -> app.accountState(4).equals("(Online)") && app.accountState(3).equals("(Online)")
					&& app.hasContact("gina", 4), 10000));

			StringBuilder heard = new StringBuilder();
			app.toggleAccount(4);
			assertTrue(app.pump(() -> hear(friend, heard).matches("(?s).*GTK\\|<contactSyncList[^>]*><contact id='carol'[^>]* sts='OFF'.*"), 10000));
			assertEquals("(" + app.top().getString(R.string.offline) + ")", app.accountState(4));
			assertEquals(0, new AccountDao(app.top()).findByService(4).autoSignIn);
			assertTrue(app.pump(() -> !app.hasContact("gina", 4), 5000));

			// Only Facebook chat signs out; Facebook stays online.
			app.toggleAccount(3);
			assertTrue(app.pump(() -> hear(friend, heard).matches("(?s).*FBK\\|<contactSyncList[^>]*><contact id='alice'[^>]* sts='OFF'.*"), 10000));
			assertEquals("(" + app.top().getString(R.string.offline) + ")", app.accountState(3));
			assertEquals("(Online)", app.accountState(6));

			app.toggleAccount(4);
			assertTrue(app.pump(() -> app.accountState(4).equals("(Online)") && app.hasContact("gina", 4), 10000));

			// Backing out of Twitter's sign-in page keeps no account.
			app.toggleAccount(5);
			assertTrue(app.pump(() -> ShadowDialog.getLatestDialog() instanceof WebDialog && ShadowDialog.getLatestDialog().isShowing(), 10000));
			ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			app.pump(() -> false, 300);
			assertNull(new AccountDao(app.top()).findByService(5));
			assertEquals("(" + app.top().getString(R.string.not_configured) + ")", app.accountState(5));
		} finally {
			app.stop();
		}
	}

	/** Polls the client once and returns all it has heard so far. */
	private static String hear(ChatClient client, StringBuilder heard) {
		try {
			return heard.append(client.poll()).append('\n').toString();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
