package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.raltelin.multichat.database.AllPicturesContract;
import com.raltelin.multichat.database.ProfileInfoContract;
import com.raltelin.multichat.ui.ProfileActivity;
import com.raltelin.multichat.util.AccountSyncManager;

/**
 * The profile job from the start: the user's own Twitter profile from the drawer, a follower's
 * profile from the followers list (name, text, picture, counts, who follows whom), follow and
 * unfollow, an unfollow tapped twice, and whom the follower follows.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/** A 1x1 PNG of 70 bytes, the picture that second users upload. */
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	@Test
	public void twitterProfilesShowCountsAndFollow() throws Exception {
		AppHost app = new AppHost(null);
		try {
			ChatClient bob = new ChatClient();
			bob.request("TWT", "<login user='bob' password='x' />");
			bob.request("TWT", "<modifyProfile name='Bob B' statusText='I build boats' />");
			upload(bob, "TWT", PNG, 1);
			ChatClient carol = new ChatClient();
			carol.request("TWT", "<login user='carol' password='x' />");
			carol.request("TWT", "<follow userId='bob' />");
			StartTest.start(app);
			signInTwitter(app);
			bob.request("TWT", "<follow userId='alice' />");

			ProfileActivity own = openOwnProfile(app, "Twitter");
			assertTrue(app.pump(() -> text(own, R.id.btnFollowers).equals("Followers (1)"), 10000));
			assertEquals("@alice", text(own, R.id.txtScreenName));
			assertEquals("Following (0)", text(own, R.id.btnFollowing));
			assertEquals(View.GONE, own.findViewById(R.id.btnFollowUnfollow).getVisibility());

			app.tap(own.findViewById(R.id.btnFollowers));
			// One follower, so the list says at once that there are no more.
			assertTrue(app.pump(() -> app.text("There are no more followers.") != null, 10000));
			app.click(android.R.id.button1);
			app.tap(app.text("Bob B"));
			assertTrue(app.pump(() -> app.top() instanceof ProfileActivity && app.top() != own
					&& text(app.top(), R.id.contact_username).equals("Bob B"), 10000));
			Activity profile = app.top();
			assertEquals("Follow", text(profile, R.id.btnFollowUnfollow));
			assertEquals("I build boats", text(profile, R.id.txtDescription));
			assertEquals("Followers (1)", text(profile, R.id.btnFollowers));
			assertEquals(View.VISIBLE, profile.findViewById(R.id.isFollowingYou).getVisibility());
			String picture = ContactsTest.column(app, ProfileInfoContract.contentUri, "profilepichash", "profileuserid = 'bob'");
			assertTrue(app.pump(() -> "70".equals(ContactsTest.column(app, AllPicturesContract.contentUri, "size", "imageid = '" + picture + "'")), 10000));

			app.tap(profile.findViewById(R.id.btnFollowUnfollow));
			assertTrue(app.pump(() -> text(profile, R.id.btnFollowUnfollow).equals("Unfollow"), 10000));
			assertEquals("Followers (2)", text(profile, R.id.btnFollowers));
			// Unfollow tapped twice: the server refuses the second, and the app says so.
			app.tap(profile.findViewById(R.id.btnFollowUnfollow));
			app.tap(profile.findViewById(R.id.btnFollowUnfollow));
			assertTrue(app.pump(() -> text(profile, R.id.btnFollowUnfollow).equals("Follow")
					&& ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
			assertNotNull(app.text("Could not unfollow @bob"));
			assertEquals("Followers (1)", text(profile, R.id.btnFollowers));

			// Whom bob follows: alice, whose profile opens from the list.
			app.click(android.R.id.button1);
			app.tap(profile.findViewById(R.id.btnFollowing));
			assertTrue(app.pump(() -> app.text("There are no more users followed.") != null, 10000));
			app.click(android.R.id.button1);
			app.tap(app.text("alice"));
			assertTrue(app.pump(() -> app.top() instanceof ProfileActivity && app.top() != profile
					&& text(app.top(), R.id.txtScreenName).equals("@alice"), 10000));
		} finally {
			app.stop();
		}
	}

	/** The user uploads the picture (Base64) as the profile picture, its data in that many requests. */
	static void upload(ChatClient user, String service, String picture, int requests) throws IOException {
		user.request(service, "<profilePicInfo fileName='me.png' size='" + Base64.getDecoder().decode(picture).length + "' />");
		for (int i = 0, chunk = picture.length() / requests / 4 * 4; i < requests; i++)
			user.request(service, "<profilePicData data='" + picture.substring(i * chunk, i < requests - 1 ? (i + 1) * chunk : picture.length()) + "' />");
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** From the main screen: the accounts screen from the drawer, Twitter on, sign-in as alice, back. */
	static void signInTwitter(AppHost app) throws Exception {
		((ViewPager) app.top().findViewById(R.id.pager)).setCurrentItem(0);
		app.tap(app.top().findViewById(R.id.BtnSlide));
		app.tap(app.text("Accounts"));
		app.toggleAccount(5);
		assertTrue(app.pump(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
		app.signInOnWebPage("alice", "secret");
		assertTrue(app.pump(() -> AccountSyncManager.INSTANCE.getAccount((byte) 5) != null, 10000));
		app.back();
	}

	/** The drawer of the social page: My profile, then the service's entry. */
	static ProfileActivity openOwnProfile(AppHost app, String service) {
		((ViewPager) app.top().findViewById(R.id.pager)).setCurrentItem(1);
		app.tap(app.top().findViewById(R.id.BtnSlide));
		app.tap(app.text("My profile"));
		app.tap(app.text(service));
		assertTrue(app.pump(() -> app.top() instanceof ProfileActivity, 10000));
		return (ProfileActivity) app.top();
	}
}
