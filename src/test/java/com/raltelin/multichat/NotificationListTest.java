package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.raltelin.multichat.database.FeedsContract;
import com.raltelin.multichat.database.FeedsNotificationContract;
import com.raltelin.multichat.database.NotReadNotificationCountContract;
import com.raltelin.multichat.ui.NotificationActivity;
import com.raltelin.multichat.ui.PostActivity;
import com.raltelin.multichat.ui.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The notification list from the main screen's notifications button: what other users did to
 * alice's post and profile, newest first; the open list marks them read (72); a row opens the
 * post or the profile it names, and a row's picture the profile of who did it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationListTest {
	@Test
	public void rowsOpenWhatTheyNameAndTheListMarksThemRead() throws Exception {
		AppHost app = new AppHost(null);
		try {
			ChatClient alice = new ChatClient();
			alice.request("FBS", "<login user='alice' password='x' />");
			alice.request("FBS", "<post text='Hello' />");
			ChatClient carol = new ChatClient();
			carol.request("FBS", "<login user='carol' password='x' />");
			StartTest.start(app);
			Activity main = app.top();
			assertTrue(app.pump(() -> ContactsTest.column(app, FeedsContract.contentUri, "feedid", null) != null, 20000));
			String post = ContactsTest.column(app, FeedsContract.contentUri, "feedid", null);
			carol.request("FBS", "<removeContact userName='alice' />");
			carol.request("FBS", "<addContact userName='alice' firstName='' />");
			ChatClient bob = new ChatClient();
			bob.request("FBS", "<login user='bob' password='x' />");
			bob.request("FBS", "<like feedId='" + post + "' />");

			app.tap(main.findViewById(R.id.notSocial));
			ListView list = (ListView) app.view(R.id.notificationList);
			assertTrue(app.pump(() -> app.top() instanceof NotificationActivity && list.getCount() == 2, 20000));
			assertEquals("bob likes your post.", FeedListTest.text(list.getChildAt(0), R.id.ntcText));
			assertEquals("carol added you as a friend.", FeedListTest.text(list.getChildAt(1), R.id.ntcText));
			assertTrue(app.pump(() -> "0".equals(ContactsTest.column(app, NotReadNotificationCountContract.contentUri, "notreadcount", null)), 20000));
			assertNull(ContactsTest.column(app, FeedsNotificationContract.contentUri, "notificationid", "notificationread = 0"));

			open(app, app.text("bob likes your post."), PostActivity.class, "szPostId", post);
			open(app, app.text("carol added you as a friend."), ProfileActivity.class, "szContactId", "carol");
			open(app, list.getChildAt(0).findViewById(R.id.ntcImage), ProfileActivity.class, "szContactId", "bob");
		} finally {
			app.stop();
		}
	}

	/** Taps the view, sees the screen open on the item and goes back to the list. */
	private static void open(AppHost app, View view, Class<?> screen, String extra, String item) {
		app.tap(view);
		assertTrue(app.pump(() -> screen.isInstance(app.top()), 10000));
		assertEquals(item, app.top().getIntent().getStringExtra(extra));
		app.back();
		assertTrue(app.pump(() -> app.top() instanceof NotificationActivity, 10000));
	}
}
