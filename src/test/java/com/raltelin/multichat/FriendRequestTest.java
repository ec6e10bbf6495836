package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.raltelin.multichat.database.RosterContract;
import com.raltelin.multichat.ui.PendingAddRequests;
import com.raltelin.multichat.util.CommonUtilFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Yahoo friend requests: users that had removed alice ask to be her contacts again; status-bar
 * notification 9 opens the pending requests, where she accepts one into a group and declines the
 * other.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {
	@Test
	public void requestsAreAcceptedIntoAGroupOrDeclined() throws Exception {
		// The build's switch that lists Yahoo on the accounts screen.
		CommonUtilFunctions.isMenuVisible = true;
		AppHost app = new AppHost(null);
		try {
			ChatClient bob = new ChatClient();
			bob.request("YHO", "<login user='bob' password='x' />");
			ChatClient carol = new ChatClient();
			carol.request("YHO", "<login user='carol' password='x' />");
			app.toAccounts();
			app.toggleAccount(2);
			((EditText) app.view(R.id.yho_dialog_username)).setText("alice");
			((EditText) app.view(R.id.yho_dialog_password)).setText("secret");
			app.click(android.R.id.button1);
			assertTrue(app.pump(() -> app.hasContact("bob", 2) && app.hasContact("carol", 2), 10000));
			for (ChatClient other : new ChatClient[] { bob, carol })
				other.request("YHO", "<removeContact userName='alice' />");
			assertTrue(app.pump(() -> !app.hasContact("bob", 2) && !app.hasContact("carol", 2), 10000));

			// bob asks twice by mistake: one request.
			bob.request("YHO", "<addContact userName='alice' firstName='Friends' />");
			bob.request("YHO", "<addContact userName='alice' firstName='Friends' />");
			carol.request("YHO", "<addContact userName='alice' firstName='' />");
			assertTrue(app.pump(() -> app.tapNotification(9), 10000));
			assertTrue(app.top() instanceof PendingAddRequests);
			assertEquals(2, ((ListView) app.view(R.id.notificationListView)).getCount());
			app.tap(((View) app.text("bob").getParent()).findViewById(R.id.NotificationAcceptButton));
			// Back leaves the group dialog open: the request is answered with a group.
			app.back();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			app.tap(app.text("Friends"));
			assertTrue(app.pump(() -> app.hasContact("bob", 2), 10000));
			assertEquals("Friends", ContactsTest.column(app, RosterContract.contentUri, "groupid", "contactid = 'bob'"));
			assertEquals(1, ((ListView) app.view(R.id.notificationListView)).getCount());

			app.tap(((View) app.text("carol").getParent()).findViewById(R.id.NotificationDeclineButton));
			assertTrue(app.pump(() -> app.top() instanceof MultichatMainActivity, 10000));
			app.pump(() -> false, 2000);
			assertFalse(app.hasContact("carol", 2));
		} finally {
			app.stop();
		}
	}
}
