package com.raltelin.multichat;

import static com.raltelin.multichat.ContactsTest.row;
import static com.raltelin.multichat.ContactsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.raltelin.multichat.util.AccountSyncManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The contacts page's drawer from the start: the only-online and per-service filters (hiding the
 * one messenger shown is refused, with two it is done) and the contact search with and without
 * results.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactFiltersTest {
	@Test
	public void drawerFiltersAndSearchNarrowTheContacts() throws Exception {
		AppHost app = new AppHost(null);
		try {
			new ChatClient().request("FBK", "<login user='carol' password='x' />");
			ChatClient dave = new ChatClient();
			dave.request("FBK", "<login user='dave' password='x' />");
			dave.request("FBK", "<logout />");
			StartTest.start(app);
			((ViewPager) app.top().findViewById(R.id.pager)).setCurrentItem(2);
			assertTrue(app.pump(() -> row(app, "dave") != null && row(app, "carol") != null, 10000));
			app.click(R.id.BtnSlide);
			ExpandableListView menu = (ExpandableListView) app.top().findViewById(R.id.list);
			// Filter: only online hides dave; hiding Facebook, the only messenger shown, is refused.
			tap(app, 2);
			menu.getChildAt(3).findViewById(R.id.child_layout).performClick();
			assertTrue(app.pump(() -> row(app, "dave") == null && row(app, "carol") != null, 10000));
			menu.getChildAt(4).findViewById(R.id.child_layout).performClick();
			assertEquals(app.top().getString(R.string.warn_all_account_hidden), ShadowToast.getTextOfLatestToast());
			assertFalse(((CheckBox) menu.getChildAt(4).findViewById(R.id.CheckBox01)).isChecked());
			menu.getChildAt(3).findViewById(R.id.child_layout).performClick();
			assertTrue(app.pump(() -> row(app, "dave") != null, 10000));
			// Search: the typed text and the search button; a text that matches none gives a toast.
			tap(app, 1);
			((EditText) menu.getChildAt(2).findViewById(R.id.searchText)).setText("car");
			menu.getChildAt(2).findViewById(R.id.searchButton).performClick();
			assertTrue(app.pump(() -> app.screen().endsWith("[dialog]\n" + app.top().getString(R.string.search_results) + "\ncarol\n"), 5000));
			app.click(R.id.go_back);
			((EditText) menu.getChildAt(2).findViewById(R.id.searchText)).setText("zed");
			menu.getChildAt(2).findViewById(R.id.searchButton).performClick();
			assertEquals(app.top().getString(R.string.no_results), ShadowToast.getTextOfLatestToast());
			// Accounts: Google Talk signed in too; then hiding Facebook leaves its contacts out.
			tap(app, 1);
			tap(app, 4);
			((ListView) app.top().findViewById(R.id.services_list)).getChildAt(3).findViewById(R.id.switchAccount).performClick();
			app.signInOnWebPage("alice", "secret");
			assertTrue(app.pump(() -> AccountSyncManager.INSTANCE.getAccount((byte) 4) != null, 20000));
			app.click(R.id.btnGoToContactList);
			new ChatClient().request("GTK", "<login user='erin' password='x' />");
			assertTrue(app.pump(() -> row(app, "erin") != null, 10000));
			app.click(R.id.BtnSlide);
			tap(app, 2);
			menu.getChildAt(4).findViewById(R.id.child_layout).performClick();
			assertTrue(app.pump(() -> row(app, "carol") == null && row(app, "erin") != null, 10000));
		} finally {
			app.stop();
		}
	}
}
