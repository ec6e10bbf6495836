package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.raltelin.multichat.database.AccountDao;
import com.raltelin.multichat.ui.WebDialog;
import com.raltelin.multichat.util.CommonUtilFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in per service from the accounts screen's switches: Yahoo through its dialog, Google Talk
 * and Facebook chat through the web sign-in page, Twitter through the page the server sends
 * (oauthLogin). Each row shows its service online and its contacts arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	@Test
	public void eachServiceSignsInFromItsSwitchAndItsContactsFollow() throws Exception {
		// The build's switch that lists Yahoo on the accounts screen.
		CommonUtilFunctions.isMenuVisible = true;
		AppHost app = new AppHost(null);
		try {
			// One contact on each service, signed in before.
			ChatClient others = new ChatClient();
			for (String service : new String[] { "YHO", "GTK", "TWT", "FBK", "FBS" })
				others.request(service, "<login user='" + service.toLowerCase() + "-friend' password='x' />");
			app.toAccounts();

			// Yahoo: an empty field is refused and the account is not kept; then carol signs in.
			app.toggleAccount(2);
			app.click(android.R.id.button1);
			assertEquals(app.top().getString(R.string.error_empty_username), ShadowToast.getTextOfLatestToast());
			assertNull(new AccountDao(app.top()).findByService(2));
			assertEquals("(" + app.top().getString(R.string.not_configured) + ")", app.accountState(2));
			app.toggleAccount(2);
			((EditText) app.view(R.id.yho_dialog_username)).setText("carol");
			((EditText) app.view(R.id.yho_dialog_password)).setText("secret1");
			app.click(android.R.id.button1);
			assertTrue(app.pump(() -> app.accountState(2).equals("(Online)"), 10000));

			app.toggleAccount(4);
			app.signInOnWebPage("carol", "secret2");
			assertTrue(app.pump(() -> app.accountState(4).equals("(Online)"), 10000));

			app.toggleAccount(5);
			assertTrue(app.pump(() -> ShadowDialog.getLatestDialog() instanceof WebDialog && ShadowDialog.getLatestDialog().isShowing(), 10000));
			app.signInOnWebPage("carol", "secret3");
			assertTrue(app.pump(() -> app.accountState(5).equals("(Online)"), 10000));

			// Facebook chat's page signs in Facebook too.
			app.toggleAccount(3);
			app.signInOnWebPage("alice", "secret4");
			assertTrue(app.pump(() -> app.accountState(3).equals("(Online)") && app.accountState(6).equals("(Online)"), 10000));
			for (String service : new String[] { "YHO", "GTK", "TWT", "FBK", "FBS" }) {
				int id = CommonUtilFunctions.getServiceIdFromCode(service);
				assertTrue(app.pump(() -> app.hasContact(service.toLowerCase() + "-friend", id), 10000));
			}
		} finally {
			app.stop();
		}
	}
}
