package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelin.multichat.database.FeedsContract;
import com.raltelin.multichat.ui.SwipeFragmentsContainer;
import com.raltelin.multichat.ui.WebDialog;
import com.raltelin.multichat.util.AccountSyncManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The feed page: the first pages that the sign-ins sync, load more, tap to refresh, and the rows
 * of a post with tagged friends, a picture and a retweet, all from what bob posts.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedListTest {
	@Test
	public void signInSyncsTheNewestPageThenLoadMoreAndRefreshAddPosts() throws Exception {
		AppHost app = new AppHost(null);
		try {
			ChatClient bob = new ChatClient();
			bob.request("FBS", "<login user='bob' password='b' />");
			for (int i = 1; i <= 6; i++)
				bob.request("FBS", "<post text='post " + i + "' with='" + (i == 6 ? "alice,carol" : "") + "' />");
			bob.request("TWT", "<login user='bob' password='b' token='t' />");
			bob.request("TWT", "<post text='a tweet' />");
			bob.request("TWT", "<postPicture text='my cat' fileName='cat.png' fileSize='4' extension='png' />");
			bob.request("TWT", "<postPictureData data='AQIDBA==' index='0' />");
			bob.request("TWT", "<post text='RT @carol: hello' />");

			// The sign-ins sync the newest five Facebook posts and the three tweets.
			ListView list = openFeeds(app, 8);
			assertTrue(app.pump(() -> rows(list) == 8, 10000));
			assertNull(row(list, "post 1"));
			View tagged = row(list, "post 6");
			assertEquals("alice", text(tagged, R.id.feed_user_shared));
			assertEquals("and 1 others", text(tagged, R.id.feed_with_tag_more));
			assertTrue(row(list, "my cat").findViewById(R.id.feed_img_feed).getVisibility() == View.VISIBLE);
			assertTrue(row(list, "a tweet").findViewById(R.id.feed_img_feed).getVisibility() == View.GONE);
			assertEquals("Retweeted", text(row(list, "@carol: hello"), R.id.feed_retweet_text));

			app.click(R.id.load_more_button);
			assertTrue(app.pump(() -> rows(list) == 9, 20000));
			assertTrue(row(list, "post 1") != null);

			bob.request("FBS", "<post text='post 7' />");
			((View) list.findViewById(R.id.pull_to_refresh_text).getParent()).performClick();
			assertTrue(app.pump(() -> rows(list) == 10, 20000));
			assertTrue(row(list, "post 7") != null);
		} finally {
			app.stop();
		}
	}

	/**
	 * The start job with alice signing in on Facebook and Twitter; the main screen opens once the
	 * provider holds the feeds that the sign-ins synced. Returns the feed page's list.
	 */
	static ListView openFeeds(AppHost app, int feeds) throws Exception {
		app.launch();
		app.click(R.id.btnAceptar);
		assertTrue(app.pump(() -> app.top().findViewById(R.id.services_list) != null, 20000));
		app.click(R.id.entendido);
		app.click(R.id.switchAccount);
		app.signInOnWebPage("alice", "secret");
		assertTrue(app.pump(() -> AccountSyncManager.INSTANCE.getAccount((byte) 6) != null, 20000));
		((ListView) app.top().findViewById(R.id.services_list)).getChildAt(2).findViewById(R.id.switchAccount).performClick();
		assertTrue(app.pump(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog instanceof WebDialog && dialog.isShowing();
		}, 20000));
		app.signInOnWebPage("alice", "secret");
		assertTrue(app.pump(() -> AccountSyncManager.INSTANCE.getAccount((byte) 5) != null, 20000));
		assertTrue(app.pump(() -> {
			try (Cursor stored = RuntimeEnvironment.getApplication().getContentResolver().query(FeedsContract.contentUri, null, null, null, null)) {
				return stored.getCount() == feeds;
			}
		}, 20000));
		app.click(R.id.btnGoToContactList);
		assertTrue(app.pump(() -> app.top() instanceof SwipeFragmentsContainer, 10000));
		return app.top().findViewById(R.id.feedlistlayout);
	}

	/** The rows of the feed list, its header and footer left out. */
	static int rows(ListView list) {
		return list.getAdapter() == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The row that the list's adapter makes for the post with this text, or null. */
	static View row(ListView list, String text) {
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (text.equals(text(row, R.id.feed_text)))
				return row;
		}
		return null;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
