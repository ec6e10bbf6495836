package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.raltelin.multichat.session.SessionManager;
import com.raltelin.multichat.ui.NotificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationListTest {
	@Test
	public void list() throws Exception {
		AppHost app = new AppHost(System.out);
		try {
			new ChatClient().request("FBS", "<login user='alice' password='x' />");
			ChatClient carol = new ChatClient();
			carol.request("FBS", "<login user='carol' password='x' />");
			carol.request("FBS", "<removeContact userName='alice' />");
			carol.request("FBS", "<addContact userName='alice' firstName='' />");
			StartTest.start(app);
			assertTrue(app.pump(() -> SessionManager.sessionStatus > 0, 20000));
			System.out.println("STATUS " + SessionManager.sessionStatus);
			assertTrue(app.tapNotification(15));
			assertTrue(app.pump(() -> app.top() instanceof NotificationActivity, 5000));
			app.pump(() -> false, 3000);
			System.out.println("COUNT " + ((ListView) app.view(R.id.notificationList)).getCount());
			System.out.println("READ " + ContactsTest.column(app, com.raltelin.multichat.database.FeedsNotificationContract.contentUri, "notificationread", null));
 			app.tap(app.text("carol added you as a friend."));
			app.pump(() -> false, 2000);
			System.out.println("TOP " + app.top() + " " + app.top().getIntent().getExtras());
			System.out.println("NOTREAD " + ContactsTest.column(app, com.raltelin.multichat.database.NotReadNotificationCountContract.contentUri, "notreadcount", null));
		} finally {
			app.stop();
		}
	}
}
