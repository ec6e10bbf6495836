/*
 * Checks the Facebook friends list reached from the user's own profile, with six other users
 * signed in on the server before the app starts. The list shows a first page, load more fetches
 * the rest until the app reports there are no more friends, and tapping a friend opens a second
 * profile screen showing that friend.
 */
package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.raltelin.multichat.ui.FriendsFollowersFollowedActivity;
import com.raltelin.multichat.ui.ProfileActivity;

/**
 * The friends list from the start: the user's Facebook friends a page at a time with load more,
 * the end of the list, and a friend's profile from it.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendListsTest {
	@Test
	public void friendsComeInPagesAndOpenTheirProfiles() throws Exception {
		AppHost app = new AppHost(null);
		try {
			String[] friends = { "bob", "carol", "dave", "erin", "frank", "gina" };
			for (String friend : friends)
				new ChatClient().request("FBS", "<login user='" + friend + "' password='x' />");
			StartTest.start(app);
			ProfileActivity own = ProfileTest.openOwnProfile(app, "Facebook");
			assertTrue(app.pump(() -> ProfileTest.text(own, R.id.contact_username).equals("alice"), 10000));

			app.tap(own.findViewById(R.id.btnAmigos));
			assertTrue(app.pump(() -> app.text("frank") != null, 10000));
			assertEquals(FriendsFollowersFollowedActivity.class, app.top().getClass());
			assertEquals("Friends", ProfileTest.text(app.top(), R.id.go_back));
			// frank shows but gina, the sixth, does not, so the first page stops before the last
			// friend.
			assertNull(app.text("gina"));
			app.tap(app.text("Load more"));
			assertTrue(app.pump(() -> app.text("There are no more friends.") != null, 10000));
			app.click(android.R.id.button1);
			ListView list = (ListView) app.top().findViewById(R.id.fffsList);
			// One adapter row is not a friend, so six friends give a count of seven.
			assertEquals(friends.length, list.getAdapter().getCount() - 1);

			app.tap(app.text("gina"));
			// Comparing with own requires a new profile screen rather than the user's own.
			assertTrue(app.pump(() -> app.top() instanceof ProfileActivity && app.top() != own
					&& ProfileTest.text(app.top(), R.id.contact_username).equals("gina"), 10000));
		} finally {
			app.stop();
		}
	}
}
