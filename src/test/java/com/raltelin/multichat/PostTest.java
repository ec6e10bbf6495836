/*
 * Bob publishes a post tagged with two friends and a tweet before the feed opens, and the test
 * then works both through the post screen, checking what the screen shows, the rows the content
 * provider stores and what bob's client receives. The private helpers wrap navigation: tap lets
 * the app run briefly after a click, back finishes the screen in front directly, and pressBack
 * goes through the app's own back handling.
 */
package com.raltelin.multichat;

import static com.raltelin.multichat.FeedListTest.openFeeds;
import static com.raltelin.multichat.FeedListTest.row;
import static com.raltelin.multichat.FeedListTest.rows;
import static com.raltelin.multichat.FeedListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelin.multichat.database.FeedsContract;
import com.raltelin.multichat.ui.LikeListActivity;
import com.raltelin.multichat.ui.PostActivity;
import com.raltelin.multichat.ui.ProfileActivity;
import com.raltelin.multichat.ui.SwipeFragmentsContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A post opened from the feed: like, comment, share, the likers and their profiles, the tagged
 * friends; a tweet: retweet and reply. An empty comment is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PostTest {
	@Test
	public void likeCommentAndLikersOfAPostRetweetAndReplyToATweet() throws Exception {
		AppHost app = new AppHost(null);
		try {
			ChatClient bob = new ChatClient();
			bob.request("FBS", "<login user='bob' password='b' />");
			bob.request("FBS", "<post text='at the lake' with='alice,carol' />");
			bob.request("TWT", "<login user='bob' password='b' token='t' />");
			bob.request("TWT", "<post text='a tweet' />");
			ListView list = openFeeds(app, 2);
			// Both of bob's items, the post and the tweet, must be rows before either is opened by
			// its text.
			assertTrue(app.pump(() -> rows(list) == 2, 20000));

			open(app, list, "at the lake");
			// The comment button turning enabled marks the loaded post screen; the like is tapped
			// only after that.
			assertTrue(app.pump(() -> app.top().findViewById(R.id.btnCommentAndRetwiite).isEnabled(), 20000));
			tap(app, R.id.btnLikeAndResponse);
			assertEquals("Liked", shown(app, R.id.btnLikeAndResponse));
			assertEquals("Liked by 1 person", shown(app, R.id.txtInfoFeed));
			tap(app, R.id.btnCommentAndRetwiite);
			// Send with the box still empty: only the toast is expected, and the count of two
			// entries below shows that nothing was added.
			tap(app, R.id.sendMessageButton);
			assertEquals("Write a comment first.", ShadowToast.getTextOfLatestToast());
			comment(app, "nice one");
			ListView comments = app.top().findViewById(R.id.postList);
			// Entries are read through the adapter, not the list's children; the new comment sits
			// at position 1.
			assertTrue(app.pump(() -> comments.getAdapter().getCount() == 2, 20000));
			assertEquals("nice one", text(comments.getAdapter().getView(1, null, comments), R.id.feed_text));
			// A share puts the typed text and the post's link on alice's wall, and bob, a friend, gets them.
			app.tap(app.top().findViewById(R.id.btnShareAndFavorite));
			((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).append("worth a look");
			app.click(R.id.btn_share);
			assertTrue(app.pump(() -> ContactsTest.column(app, FeedsContract.contentUri, "feedid", "feedtext = 'worth a look'") != null, 20000));
			String link = ContactsTest.column(app, FeedsContract.contentUri, "feedlink", "feedtext = 'at the lake'");
			String shared = ChatTest.await(app, bob.request("FBS", "<newFeeds />"), bob, "worth a look");
			// The link must be non-empty, or a share whose args end in a bare bar would pass; the
			// regex cuts out the args of the feed element that holds the shared text.
			assertTrue(!link.isEmpty() && shared.replaceAll("(?s).*<feed args='([^']*worth a look[^']*)'.*", "$1").endsWith("|" + link));

			tap(app, R.id.txtInfoFeed);
			assertTrue(app.pump(() -> app.top() instanceof LikeListActivity && ((ListView) app.top().findViewById(R.id.fffsList)).getCount() == 1, 20000));
			ListView likers = app.top().findViewById(R.id.fffsList);
			View alice = likers.getAdapter().getView(0, null, likers);
			assertEquals("alice", text(alice, R.id.fffsId));
			likers.performItemClick(alice, 0, 0);
			assertTrue(app.pump(() -> app.top() instanceof ProfileActivity, 20000));
			assertEquals("alice", app.top().getIntent().getStringExtra("szContactId"));
			back(app, LikeListActivity.class);
			// Back drops the likers kept for the post, so the list asks again and shows bob's like.
			pressBack(app, PostActivity.class);
			try (Cursor post = app.top().getContentResolver().query(FeedsContract.contentUri, null, "feedtext = 'at the lake'", null, null)) {
				post.moveToFirst();
				// Bob's like goes to the server, not to the screen, so only a fresh request from
				// the likers list can show it.
				bob.request("FBS", "<likeComment feedId='" + post.getString(post.getColumnIndex("feedid")) + "' />");
			}
			tap(app, R.id.txtInfoFeed);
			assertTrue(app.pump(() -> app.top() instanceof LikeListActivity && ((ListView) app.top().findViewById(R.id.fffsList)).getCount() == 2, 20000));
			pressBack(app, PostActivity.class);
			tap(app, R.id.feed_with_tag_more);
			ListView tagged = ShadowDialog.getLatestDialog().findViewById(R.id.withTagListView);
			// Two entries, the two friends bob tagged when he posted.
			assertTrue(app.pump(() -> tagged.getCount() == 2, 20000));
			app.click(R.id.go_back);
			back(app, SwipeFragmentsContainer.class);

			// A tweet gives the same buttons other meanings: the like button retweets, and the
			// comment button opens a reply.
			open(app, list, "a tweet");
			assertTrue(app.pump(() -> app.top().findViewById(R.id.btnLikeAndResponse).isEnabled(), 20000));
			tap(app, R.id.btnLikeAndResponse);
			assertEquals("Retweeted", shown(app, R.id.btnLikeAndResponse));
			tap(app, R.id.btnCommentAndRetwiite);
			comment(app, "thanks");
			ListView replies = app.top().findViewById(R.id.postList);
			assertTrue(app.pump(() -> replies.getAdapter().getCount() == 2, 20000));
			// The reply is sent with the author's handle in front of the typed text.
			assertEquals("@bob thanks", text(replies.getAdapter().getView(1, null, replies), R.id.feed_text));
			back(app, SwipeFragmentsContainer.class);
			// Five rows now: bob's post and tweet, the share, the retweet and the reply.
			assertTrue(app.pump(() -> rows(list) == 5, 20000));
			assertEquals("Retweeted", text(row(list, "@bob: a tweet"), R.id.feed_retweet_text));
		} finally {
			app.stop();
		}
	}

	private static void open(AppHost app, ListView list, String text) {
		// The row is found by its text; the position and id passed are always 0.
		list.performItemClick(row(list, text), 0, 0);
		assertTrue(app.pump(() -> app.top() instanceof PostActivity, 20000));
	}

	/**
	 * Appends rather than replaces, so any text already in the box stays in front of the comment.
	 */
	private static void comment(AppHost app, String comment) {
		((TextView) app.top().findViewById(R.id.txtPost)).append(comment);
		tap(app, R.id.sendMessageButton);
	}

	/** Taps a view of the screen in front (a dialog that an earlier screen left open aside). */
	private static void tap(AppHost app, int id) {
		app.top().findViewById(id).performClick();
		// The condition never holds, so the call only gives the app 200 ms to handle the click;
		// its result is ignored.
		app.pump(() -> false, 200);
	}

	private static String shown(AppHost app, int id) {
		// Reads through the top window's decor view, the same view tree in which the buttons were
		// tapped.
		return text(app.top().getWindow().getDecorView(), id);
	}

	private static void pressBack(AppHost app, Class<? extends Activity> to) {
		// Goes through the app's back handling, which the likers list needs in order to be asked
		// again.
		app.back();
		assertTrue(app.pump(() -> to.isInstance(app.top()), 20000));
	}

	private static void back(AppHost app, Class<? extends Activity> to) {
		// Finishing skips the screen's back handling and only takes the screen in front away.
		app.top().finish();
		assertTrue(app.pump(() -> to.isInstance(app.top()), 20000));
	}
}
