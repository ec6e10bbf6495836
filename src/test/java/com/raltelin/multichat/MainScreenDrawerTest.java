/*
 * Opens the main screen's drawer on three pager pages and checks what each entry opens or changes.
 * The drawer's position is read as the horizontal scroll of the view two levels above the swipe
 * window: positive when closed, zero when open. The open helper taps BtnSlide to open the drawer
 * and Back to return, so each call expects the drawer closed. Filter choices are checked through a
 * toast and Prefs values.
 */
package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.session.SessionManager;
import com.raltelin.multichat.ui.MyFavorites;
import com.raltelin.multichat.ui.NewSettings;
import com.raltelin.multichat.ui.NotificationActivity;
import com.raltelin.multichat.ui.SwipeFragmentsContainer;
import com.raltelin.multichat.ui.TelcelNewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The slide-out drawer of the main screen: each page's menu and what its entries open. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenDrawerTest {
	@Test
	public void drawerEntriesOpenWhatTheyName() throws Exception {
		AppHost app = new AppHost(null);
		try {
			StartTest.start(app);
			Activity main = app.top();
			View slide = main.findViewById(R.id.BtnSlide);
			// The swipe window's grandparent is the view that scrolls; its offset before any tap
			// is kept as the closed position.
			View drawer = (View) main.findViewById(R.id.main_swipe_window).getParent().getParent();
			int closed = drawer.getScrollX();
			assertTrue(closed > 0);

			// Feed page: an unread notification marks its entry.
			SessionManager.sessionStatus = 2;
			app.tap(slide);
			assertTrue(SwipeFragmentsContainer.menuOpen);
			assertEquals(0, drawer.getScrollX());
			TextView notifications = app.text("Notifications");
			assertEquals(R.drawable.status_busy, shadowOf(notifications.getCompoundDrawables()[2]).getCreatedFromResId());
			app.tap(notifications);
			assertEquals(NotificationActivity.class, app.top().getClass());
			// Back from the opened screen also returns the drawer to the offset recorded at the
			// start.
			app.back();
			assertFalse(SwipeFragmentsContainer.menuOpen);
			assertEquals(closed, drawer.getScrollX());
			open(app, "Favourites", MyFavorites.class);
			// Hiding the only social feed is refused.
			app.tap(slide);
			app.tap(app.text("Filter"));
			app.tap(app.text("Facebook"));
			assertEquals("At least one account must stay visible.", ShadowToast.getTextOfLatestToast());
			// The checkbox is found through the parent of the entry's text; both it and the stored
			// pref stay false.
			assertFalse(((CheckBox) ((View) app.text("Facebook").getParent()).findViewById(R.id.CheckBox01)).isChecked());
			assertFalse(Prefs.getPrefBool("is_HIDE_FBS_CHECKED", false));

			// Closes the drawer that the filter left open, so the swipe below reaches the pager.
			app.tap(slide);

			// Contacts page: the filter opens in place, and no entry tapped before opens again.
			app.swipe(main.findViewById(R.id.pager), -0.7f);
			open(app, "News", TelcelNewsActivity.class);
			app.tap(slide);
			app.tap(app.text("Filter"));
			assertEquals(main, app.top());
			app.tap(app.text("Offline"));
			// Tapping Offline stores only_online as true.
			assertTrue(Prefs.getPrefBool("only_online", false));
			// Closes the drawer again before open taps BtnSlide to reopen it.
			app.tap(slide);
			open(app, "Settings", NewSettings.class);

			// Favourites page.
			app.swipe(main.findViewById(R.id.pager), 0.7f);
			app.swipe(main.findViewById(R.id.pager), 0.7f);
			assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
			open(app, "Accounts", MultichatMainActivity.class);
			// Back from the accounts screen leaves the same main activity, with its pager still
			// there.
			assertNotNull(main.findViewById(R.id.pager));
		} finally {
			app.stop();
		}
	}

	/** Opens the drawer, taps the entry, sees the screen it names and goes back. */
	private static void open(AppHost app, String entry, Class<?> screen) {
		Activity main = app.top();
		app.tap(main.findViewById(R.id.BtnSlide));
		app.tap(app.text(entry));
		assertEquals(screen, app.top().getClass());
		app.back();
		assertEquals(main, app.top());
	}
}
