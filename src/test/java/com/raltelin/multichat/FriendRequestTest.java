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

@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {
	@Test
	public void requestsAreAcceptedOrDeclined() throws Exception {
		CommonUtilFunctions.isMenuVisible = true;
		AppHost app = new AppHost(System.out);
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
			bob.request("YHO", "<removeContact userName='alice' />");
			carol.request("YHO", "<removeContact userName='alice' />");
			assertTrue(app.pump(() -> !app.hasContact("bob", 2) && !app.hasContact("carol", 2), 10000));
			bob.request("YHO", "<addContact userName='alice' firstName='Friends' />");
			carol.request("YHO", "<addContact userName='alice' firstName='' />");
			assertTrue(app.pump(() -> app.tapNotification(9), 10000));
			assertTrue(app.top() instanceof PendingAddRequests);
			assertEquals(2, ((ListView) app.view(R.id.notificationListView)).getCount());
			app.tap(((View) app.text("bob").getParent()).findViewById(R.id.NotificationAcceptButton));
			System.out.println("SCREEN\n" + app.screen());
			app.tap(app.text("Friends"));
			assertTrue(app.pump(() -> app.hasContact("bob", 2), 10000));
			System.out.println("GROUP " + ContactsTest.column(app, RosterContract.contentUri, "groupid", "contactid = 'bob'"));
			System.out.println("SCREEN\n" + app.screen());
			View decline = ((View) app.text("carol").getParent()).findViewById(R.id.NotificationDeclineButton);
			System.out.println("DECLINE enabled=" + decline.isEnabled() + " shown=" + decline.isShown() + " w=" + decline.getWidth());
			app.tap(decline);
			System.out.println("SCREEN\n" + app.screen());
			app.pump(() -> false, 2000);
			System.out.println("TOP " + app.top());
			assertFalse(app.hasContact("carol", 2));
		} finally {
			app.stop();
		}
	}
}
