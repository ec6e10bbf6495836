package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ListView;

import com.raltelin.multichat.database.RosterContract;
import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.ui.SplashScreen;
import com.raltelin.multichat.ui.SwipeFragmentsContainer;
import com.raltelin.multichat.ui.UsePolicyActivity;
import com.raltelin.multichat.util.AccountSyncManager;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/**
 * The start job from the launcher: use policy on first run, splash, accounts, session init against
 * the stand-in server, sign-in of one account, main screen. The app's statics live on from one test
 * to the next (surefire forks a JVM per test class), so the first-run cancel, which starts no
 * service, runs first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
	@Test
	public void cancellingTheUsePolicyOnFirstRunQuits() throws Exception {
		AppHost app = new AppHost(null);
		try {
			app.launch();
			assertTrue(app.top() instanceof UsePolicyActivity);
			app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(app.pump(() -> app.top() == null, 2000));
			assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
			assertNull(MPService.getInstance());
		} finally {
			app.stop();
		}
	}

	@Test
	public void firstRunGoesThroughPolicySplashAndAccountsToTheMainScreen() throws Exception {
		AppHost app = new AppHost(null);
		try {
			ChatClient bob = new ChatClient();
			bob.request("FBS", "<login user='bob' password='bobpass' />");
			bob.request("FBS", "<post text='hello' />");
			start(app);
			// The Social page shows bob's post, which alice's sign-in synced while the page loaded.
			ListView feeds = app.top().findViewById(R.id.feedlistlayout);
			assertTrue(app.pump(() -> FeedListTest.rows(feeds) == 1, 20000));
		} finally {
			app.stop();
		}
	}

	/** The start job as the user runs it; StartApp runs it printing each screen. */
	static void start(AppHost app) throws Exception {
		app.launch();
		assertTrue(app.top() instanceof UsePolicyActivity);
		app.click(R.id.btnAceptar);
		assertTrue(app.pump(() -> app.top().findViewById(R.id.services_list) != null, 20000));
		assertEquals(4, ((ListView) app.top().findViewById(R.id.services_list)).getCount());
		assertFalse(Prefs.getPrefString("SESSION_ID", "").isEmpty());
		app.print("Session id from the server: " + Prefs.getPrefString("SESSION_ID", ""));

		// bob signs in through the protocol; alice, the app's user, signs in on the web page.
		new ChatClient().request("FBS", "<login user='bob' password='bobpass' />");
		app.click(R.id.entendido);
		app.click(R.id.switchAccount);
		app.signInOnWebPage("alice", "secret");
		assertTrue(app.pump(() -> AccountSyncManager.INSTANCE.getAccount((byte) 6) != null, 20000));
		app.click(R.id.btnGoToContactList);
		assertTrue(app.pump(() -> app.top() instanceof SwipeFragmentsContainer, 10000));
		assertEquals(Arrays.asList(MultichatMainActivity.class, UsePolicyActivity.class, SplashScreen.class,
				SwipeFragmentsContainer.class), app.history);
		assertEquals(4, ((ViewPager) app.top().findViewById(R.id.pager)).getAdapter().getCount());
		try (Cursor bob = app.top().getContentResolver().query(RosterContract.contentUri, null, "contactid = 'bob'", null, null)) {
			assertEquals(1, bob.getCount());
		}
	}
}
