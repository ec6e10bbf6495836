package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen's pager: its pages and titles, swiping, and the toolbar of each page. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenPagerTest {
	@Test
	public void pagesFollowTheAccountsAndTheToolbarFollowsThePage() throws Exception {
		AppHost app = new AppHost(null);
		try {
			StartTest.start(app);
			Activity main = app.top();
			ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
			assertEquals(Arrays.asList("Favourites", "Social", "Contacts", "Conversations"), titles(pager));
			assertEquals(1, pager.getCurrentItem());
			// The title strip shows the page's title between those of its neighbours.
			assertTrue(app.screen().contains("Favourites\nSocial\nContacts\n"));
			assertToolbar(main, true);

			// A draft begun on the feed page is dropped when the user swipes to another page.
			app.tap(main.findViewById(R.id.postButton));
			((EditText) main.findViewById(R.id.postContent)).setText("half a thought");
			app.swipe(pager, -0.7f);
			assertEquals(2, pager.getCurrentItem());
			assertToolbar(main, false);
			assertEquals("", ((EditText) main.findViewById(R.id.postContent)).getText().toString());
			assertEquals(View.GONE, main.findViewById(R.id.postLayout).getVisibility());
			app.swipe(pager, 0.7f);
			assertEquals(1, pager.getCurrentItem());
			assertToolbar(main, true);

			// Facebook, the social account, turned off on the accounts screen: its feed page goes.
			app.tap(main.findViewById(R.id.BtnSlide));
			app.tap(app.text("Accounts"));
			assertTrue(app.top() instanceof MultichatMainActivity);
			app.click(R.id.switchAccount);
			assertTrue(app.pump(() -> pager.getAdapter().getCount() == 3, 10000));
			app.back();
			assertEquals(main, app.top());
			assertEquals(Arrays.asList("Favourites", "Contacts", "Conversations"), titles(pager));
			assertEquals(1, pager.getCurrentItem());
			assertToolbar(main, false);
		} finally {
			app.stop();
		}
	}

	private static List<String> titles(ViewPager pager) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			titles.add(pager.getAdapter().getPageTitle(i).toString());
		return titles;
	}

	/** The feed page shows the post button; the other pages show the sound options instead. */
	private static void assertToolbar(Activity main, boolean feed) {
		assertEquals(feed ? View.VISIBLE : View.INVISIBLE, main.findViewById(R.id.postButton).getVisibility());
		assertEquals(feed ? View.INVISIBLE : View.VISIBLE, main.findViewById(R.id.soundOptions).getVisibility());
	}
}
