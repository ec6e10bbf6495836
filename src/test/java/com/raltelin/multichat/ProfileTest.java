package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.raltelin.multichat.database.AllPicturesContract;
import com.raltelin.multichat.database.ProfileInfoContract;
import com.raltelin.multichat.ui.ProfileActivity;
import com.raltelin.multichat.util.AccountSyncManager;

/**
 * The profile job from the start: the user's own Twitter profile from the drawer with tweets
 * written there (the counter, a picture), a follower's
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
		// The device has a storage card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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

			// A tweet from the profile: blank text cannot be published, a long one stops at 140.
			own.findViewById(R.id.btnEscribe).performClick();
			EditText input = own.findViewById(R.id.postContentProf);
			input.setText("   ");
			assertFalse(own.findViewById(R.id.publishButton).isEnabled());
			input.setText("Out sailing all day. ".repeat(8));
			assertEquals(140, input.length());
			assertEquals("140/140", text(own, R.id.wordCount));
			String tweet = input.getText().toString();
			own.findViewById(R.id.publishButton).performClick();
			assertTrue(app.pump(() -> app.text(tweet) != null, 10000));
			// A picture from the gallery leaves room for its link: 117 characters.
			own.findViewById(R.id.btnEscribe).performClick();
			File picture = File.createTempFile("boat", ".png");
			Files.write(picture.toPath(), Base64.getDecoder().decode(PNG));
			own.findViewById(R.id.attachIcon).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gallery).performClick();
			shadowOf(own).receiveResult(shadowOf(own).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(picture)));
			app.pump(() -> false, 2000);
			input.setText("My boat");
			assertEquals("7/117", text(own, R.id.wordCount));
			own.findViewById(R.id.publishButton).performClick();
			assertTrue(app.pump(() -> app.text("My boat") != null, 60000));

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
			String bobs = ContactsTest.column(app, ProfileInfoContract.contentUri, "profilepichash", "profileuserid = 'bob'");
			assertTrue(app.pump(() -> "70".equals(ContactsTest.column(app, AllPicturesContract.contentUri, "size", "imageid = '" + bobs + "'")), 10000));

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
			// Whom alice follows: nobody; the followers list kept for the way back is another list.
			app.tap(app.top().findViewById(R.id.btnFollowing));
			assertTrue(app.pump(() -> app.text("There are no more users followed.") != null, 10000));
			assertNull(app.text("Bob B"));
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
