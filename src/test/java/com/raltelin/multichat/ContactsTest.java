/*
 * Checks contact sync and presence in a Robolectric-hosted app. Peers carol and dave sign in
 * before the start, and alice, on another client, files dave in group Work. After StartTest.start,
 * pager page 2 shows the contacts, whose status and service icons and stored group columns are
 * checked. Presence changes from the peers then update the page and raise a toast. The static
 * helpers tap, row, icon and column are shared with other tests, and each returns a neutral value
 * rather than failing when nothing matches.
 */
package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelin.multichat.database.RosterContract;
import com.raltelin.multichat.database.UserGroupContract;
import com.raltelin.multichat.util.CommonUtilFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The contacts jobs from the start: contact and group sync after sign-in, the contacts page with
 * presence and service icons, presence changes from the server, the contact-online toast.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	@Test
	public void syncedContactsKeepTheirGroupsAndFollowPresence() throws Exception {
		AppHost app = new AppHost(null);
		try {
			ChatClient carol = new ChatClient();
			carol.request("FBK", "<login user='carol' password='x' />");
			ChatClient dave = new ChatClient();
			dave.request("FBK", "<login user='dave' password='x' />");
			// alice, on another device, files dave in her group Work.
			ChatClient aliceElsewhere = new ChatClient();
			aliceElsewhere.request("FBK", "<login user='alice' password='x' />");
			// The group is set before the app starts, so it has to come with the first sync.
			aliceElsewhere.request("FBK", "<addContact userName='dave' firstName='Work' />");
			StartTest.start(app);
			((ViewPager) app.top().findViewById(R.id.pager)).setCurrentItem(2);
			assertTrue(app.pump(() -> row(app, "dave") != null && row(app, "carol") != null, 10000));
			assertEquals(R.drawable.new_status_online2, icon(app, "dave"));
			assertEquals(CommonUtilFunctions.getServiceIconFromString("3"),
					shadowOf(((ImageView) row(app, "dave").findViewById(R.id.contact_network)).getDrawable()).getCreatedFromResId());
			assertEquals("Work", column(app, RosterContract.contentUri, "groupid", "contactid = 'dave'"));
			// carol was never filed, so she lands in the default group.
			assertEquals("Facebook friends", column(app, RosterContract.contentUri, "groupid", "contactid = 'carol'"));
			assertEquals("Work", column(app, UserGroupContract.contentUri, "groupname", "userservice = 3 and groupid = 'Work'"));

			carol.request("FBK", "<setPresence presence='2' status='At lunch' />");
			assertTrue(app.pump(() -> app.screen().contains("At lunch"), 10000));
			dave.request("FBK", "<logout />");
			assertTrue(app.pump(() -> icon(app, "dave") == R.drawable.new_status_offline2, 10000));
			// A fresh client logs dave in again, which brings back the online icon and the toast
			// checked below.
			new ChatClient().request("FBK", "<login user='dave' password='x' />");
			assertTrue(app.pump(() -> icon(app, "dave") == R.drawable.new_status_online2, 10000));
			assertEquals("dave is now online on Facebook Chat", ShadowToast.getTextOfLatestToast());
		} finally {
			app.stop();
		}
	}

	static void tap(AppHost app, int position) {
		ExpandableListView menu = (ExpandableListView) app.top().findViewById(R.id.list);
		// position counts adapter items, but getChildAt counts only shown children, hence the
		// subtraction; the 300 ms pump lets the drawer react.
		menu.performItemClick(menu.getChildAt(position - menu.getFirstVisiblePosition()), position, menu.getItemIdAtPosition(position));
		app.pump(() -> false, 300);
	}

	static View row(AppHost app, String name) {
		ListView list = (ListView) app.top().findViewById(R.id.pruebalista);
		// The list is null until the contacts page exists, and the method returns null then, so it
		// can sit inside pump conditions.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i).findViewById(R.id.contact_username)).getText().toString().equals(name))
				return list.getChildAt(i);
		}
		return null;
	}

	static int icon(AppHost app, String name) {
		View row = row(app, name);
		// 0 for a missing row makes the comparison with a resource id false instead of throwing.
		return row == null ? 0 : shadowOf(row.findViewById(R.id.contact_status_img).getBackground()).getCreatedFromResId();
	}

	static String column(AppHost app, android.net.Uri uri, String column, String where) {
		try (Cursor cursor = app.top().getContentResolver().query(uri, null, where, null, null)) {
			// Reads the first matching row only; null when none matches.
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : null;
		}
	}
}
