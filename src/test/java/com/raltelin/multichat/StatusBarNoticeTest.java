package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.raltelin.multichat.ui.NotificationActivity;
import com.raltelin.multichat.ui.RedirectNotificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The keep-alive's count of new notifications: the main screen's notifications button and drawer
 * entry mark it, and status-bar notice 15 opens the notification list through
 * RedirectNotificationActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusBarNoticeTest {
	@Test
	public void theSummaryNoticeOpensTheNotificationList() throws Exception {
		AppHost app = new AppHost(null);
		try {
			// While alice is away, carol and dave add her as a friend again.
			new ChatClient().request("FBS", "<login user='alice' password='x' />");
			for (String friend : new String[] { "carol", "dave" }) {
				ChatClient client = new ChatClient();
				client.request("FBS", "<login user='" + friend + "' password='x' />");
				client.request("FBS", "<removeContact userName='alice' />");
				client.request("FBS", "<addContact userName='alice' firstName='' />");
			}
			StartTest.start(app);
			Activity main = app.top();
			NotificationManager manager = main.getSystemService(NotificationManager.class);
			// The app's queue sends a request a second, after the polls queued before it (the test's
			// clock runs faster than the queue's), so the keep-alive and the list take a while.
			assertTrue(app.pump(() -> shadowOf(manager).getNotification(15) != null, 60000));
			assertEquals(main.getString(R.string.new_notification), shadowOf(shadowOf(manager).getNotification(15)).getContentTitle());
			assertEquals(R.drawable.not_social_on_lg, icon(main));
			app.tap(main.findViewById(R.id.BtnSlide));
			assertEquals(R.drawable.status_busy, shadowOf(app.text("Notifications").getCompoundDrawables()[2]).getCreatedFromResId());
			app.tap(main.findViewById(R.id.BtnSlide));

			assertTrue(app.tapNotification(15));
			assertNull(shadowOf(manager).getNotification(15));
			assertTrue(app.pump(() -> app.top() instanceof NotificationActivity
					&& ((ListView) app.view(R.id.notificationList)).getCount() == 2, 60000));
			assertEquals(RedirectNotificationActivity.class, app.history.get(app.history.size() - 2));
			app.back();
			assertEquals(main, app.top());
			assertEquals(R.drawable.not_social_off_lg, icon(main));
			app.tap(main.findViewById(R.id.BtnSlide));
			assertNull(app.text("Notifications").getCompoundDrawables()[2]);
		} finally {
			app.stop();
		}
	}

	private static int icon(Activity main) {
		return shadowOf(((ImageView) main.findViewById(R.id.notSocial)).getDrawable()).getCreatedFromResId();
	}
}
