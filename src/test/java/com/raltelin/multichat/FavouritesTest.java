package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelin.multichat.ui.ChatWindowActivity;
import com.raltelin.multichat.ui.MyFavorites;
import com.raltelin.multichat.ui.PostActivity;
import com.raltelin.multichat.ui.ProfileActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Favourites: contacts marked in their chat window, posts on the feed page; the favourites page and
 * the drawer's favourites screen list them, a tap opens the chat or the post, and unmarked ones go.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h720dp")
public class FavouritesTest {
	// A profile opens after the server answers its request, which waits in the app's request queue
	// behind the polls: those waits are longer.
	@Test
	public void markedContactsAndPostsAreListedOpenedAndUnmarked() throws Exception {
		AppHost app = new AppHost(null);
		try {
			ChatClient bob = new ChatClient();
			bob.request("FBS", "<login user='bob' password='b' />");
			bob.request("FBS", "<post text='first post' />");
			bob.request("FBS", "<post text='second post' />");
			for (String name : new String[] { "carol", "dave" })
				new ChatClient().request("FBK", "<login user='" + name + "' password='x' />");
			ListView feeds = FeedListTest.openFeeds(app, 2);
			Activity main = app.top();
			ViewPager pager = (ViewPager) main.findViewById(R.id.pager);

			assertTrue(app.pump(() -> FeedListTest.rows(feeds) == 2, 10000));
			// Marked: the two posts on the feed page, two contacts in their chat windows.
			for (String post : new String[] { "first post", "second post" }) {
				app.tap(row(app, feeds, post).findViewById(R.id.isFavorite));
				assertEquals(main.getString(R.string.added_fav_feed), ShadowToast.getTextOfLatestToast());
			}
			app.swipe(pager, -0.7f);
			for (String name : new String[] { "carol", "dave" }) {
				assertTrue(app.pump(() -> app.text(name) != null, 5000));
				app.tap(app.text(name));
				assertTrue(app.pump(() -> app.top() instanceof ChatWindowActivity, 5000));
				app.click(R.id.isFavorite);
				assertEquals(main.getString(R.string.added_fav_contact), ShadowToast.getTextOfLatestToast());
				app.back();
			}

			// The favourites page lists them and opens each; carol and the first post are unmarked from there.
			app.swipe(pager, 0.7f);
			app.swipe(pager, 0.7f);
			ViewGroup contacts = main.findViewById(R.id.contactGallery);
			ListView posts = main.findViewById(R.id.favFeedListLayout);
			assertTrue(app.pump(() -> contacts.getChildCount() == 2 && posts.getCount() == 2, 10000));
			List<String> opened = openEach(app, contacts);
			assertEquals(new HashSet<String>(Arrays.asList("carol", "dave")), new HashSet<String>(opened));
			app.tap(contacts.getChildAt(opened.indexOf("carol")));
			app.click(R.id.isFavorite);
			assertEquals(main.getString(R.string.deleted_fav_contact), ShadowToast.getTextOfLatestToast());
			app.back();
			app.tap(row(app, posts, "first post"));
			assertTrue(app.pump(() -> app.top() instanceof PostActivity, 5000));
			app.click(R.id.isFavorite);
			assertEquals(main.getString(R.string.deleted_fav_feed), ShadowToast.getTextOfLatestToast());
			// The post's author: his profile is marked too.
			app.tap(app.top().findViewById(R.id.contact_username));
			assertTrue(app.pump(() -> app.top() instanceof ProfileActivity && "bob".equals(ProfileTest.text(app.top(), R.id.contact_username)), 30000));
			app.click(R.id.isFavorite);
			assertEquals(main.getString(R.string.added_fav_profile), ShadowToast.getTextOfLatestToast());
			app.back();
			app.back();
			ViewGroup profiles = main.findViewById(R.id.profileGallery);
			assertTrue(app.pump(() -> contacts.getChildCount() == 1 && posts.getCount() == 1 && profiles.getChildCount() == 1, 10000));
			assertEquals(Arrays.asList("dave"), openEach(app, contacts));
			app.tap(profiles.getChildAt(0));
			assertTrue(app.pump(() -> app.top() instanceof ProfileActivity && "bob".equals(ProfileTest.text(app.top(), R.id.contact_username)), 30000));
			app.back();

			// The feed page's drawer opens the favourites screen: what is left, and a tap opens it.
			app.swipe(pager, -0.7f);
			app.tap(main.findViewById(R.id.BtnSlide));
			app.tap(app.text("Favourites"));
			assertTrue(app.top() instanceof MyFavorites);
			ViewGroup strip = app.top().findViewById(R.id.contactGallery);
			ListView list = app.top().findViewById(R.id.feedlistlayout);
			ViewGroup profileStrip = app.top().findViewById(R.id.profileGallery);
			assertTrue(app.pump(() -> strip.getChildCount() == 1 && list.getCount() == 1 && profileStrip.getChildCount() == 1, 10000));
			assertEquals(Arrays.asList("dave"), openEach(app, strip));
			app.tap(profileStrip.getChildAt(0));
			assertTrue(app.pump(() -> app.top() instanceof ProfileActivity && "bob".equals(ProfileTest.text(app.top(), R.id.contact_username)), 30000));
			app.back();
			app.tap(row(app, list, "second post"));
			assertTrue(app.pump(() -> app.top() instanceof PostActivity, 5000));
		} finally {
			app.stop();
		}
	}

	/** Taps each thumbnail of the strip in turn and returns the contacts whose chats opened. */
	private static List<String> openEach(AppHost app, ViewGroup strip) {
		Activity favourites = app.top();
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			app.tap(strip.getChildAt(i));
			assertTrue(app.pump(() -> app.top() instanceof ChatWindowActivity, 5000));
			opened.add(app.top().getIntent().getStringExtra("szContactId"));
			app.back();
			assertEquals(favourites, app.top());
		}
		return opened;
	}

	/** Scrolls the list until the row of the post with the text shows whole, and returns the row. */
	private static View row(AppHost app, ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			list.setSelection(i);
			app.pump(() -> true, 0);
			for (int j = 0; j < list.getChildCount(); j++) {
				TextView shown = list.getChildAt(j).findViewById(R.id.feed_text);
				if (shown != null && shown.getText().toString().equals(text) && list.getChildAt(j).getBottom() <= list.getHeight())
					return list.getChildAt(j);
			}
		}
		throw new AssertionError(text + " is not in the list");
	}
}
