package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.raltelin.multichat.database.FeedsContract;
import com.raltelin.multichat.database.RosterContract;
import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.network.RequestScheduler;
import com.raltelin.multichat.service.MPService;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowProcess;

/**
 * The session's upkeep after the start job: keep-alive, polling, a request the server refuses,
 * feeds after an hour away, and the restart when the server has expired the session.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private String bobsStatus() {
		try (Cursor bob = context.getContentResolver().query(RosterContract.contentUri, null, "contactid = 'bob'", null, null)) {
			bob.moveToFirst();
			return bob.getString(bob.getColumnIndexOrThrow("status"));
		}
	}

	private int feeds() {
		try (Cursor feeds = context.getContentResolver().query(FeedsContract.contentUri, null, null, null, null)) {
			return feeds.getCount();
		}
	}

	/** The user leaves the screen for the home screen and comes back after the given time. */
	private static void leaveAndReturn(Activity screen, long millisAway) {
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		instrumentation.callActivityOnPause(screen);
		instrumentation.callActivityOnStop(screen);
		// The app times the absence with the wall clock, which Robolectric does not drive: the
		// time noted on leaving moves back instead.
		MultichatApplication.sessionStartTime -= millisAway;
		instrumentation.callActivityOnRestart(screen);
		instrumentation.callActivityOnStart(screen);
		instrumentation.callActivityOnResume(screen);
	}

	@Test
	public void keepAlivePollingRefusalAbsenceAndExpiry() throws Exception {
		AppHost app = new AppHost(null);
		try {
			StartTest.start(app);
			// Keep-alive: the first one 7.5 s after the Facebook sign-in (then every 2 minutes, on
			// the JVM's timer).
			assertTrue(app.pump(() -> app.server.keepAlives.contains(Prefs.getPrefString("SESSION_ID", "")), 20000));

			// Polling: bob changes his presence three times. With Robolectric's clock standing
			// still (no timed poll), one poll brings them all: each reply says more waits (F1 = 1)
			// and the app polls again at once.
			ChatClient bob = new ChatClient();
			bob.request("FBS", "<login user='bob' password='bobpass' />");
			for (String presence : new String[] { "2", "3", "5" })
				bob.request("FBS", "<setPresence presence='" + presence + "' status='' />");
			MPService.getInstance().getSession().requestSessionRefresh(0, true);
			for (long end = System.currentTimeMillis() + 5000; !bobsStatus().equals("5") && System.currentTimeMillis() < end;) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			assertEquals("5", bobsStatus());

			// A status the server cannot read (a control character) is refused with 400: the app
			// drops that request (error 7) without retrying it, and goes on.
			MPService.getInstance().getSession().updatePresence(6, 2, "bell\u0007");
			MPService.getInstance().getSession().updatePresence(6, 3, "back soon");
			String seen = "";
			for (long end = System.currentTimeMillis() + 10000; !seen.contains("stt='back soon'") && System.currentTimeMillis() < end;) {
				app.pump(() -> false, 100);
				seen += bob.poll();
			}
			assertTrue(seen, seen.contains("id='alice'") && seen.contains("sts='BRB' stt='back soon'"));
			app.pump(() -> false, 3000);
			assertEquals(1, app.server.refused.size());

			// Feeds shown before an hour away are dropped on return, favourites kept; after a
			// shorter absence they stay.
			ContentValues feed = new ContentValues();
			feed.put("feedid", "6_1");
			context.getContentResolver().insert(FeedsContract.contentUri, feed);
			feed.put("feedid", "6_2");
			feed.put("feedisfavorite", true);
			context.getContentResolver().insert(FeedsContract.contentUri, feed);
			leaveAndReturn(app.top(), TimeUnit.MINUTES.toMillis(59));
			assertEquals(2, feeds());
			leaveAndReturn(app.top(), TimeUnit.MINUTES.toMillis(61));
			assertEquals(1, feeds());

			// The server expires the session (its timeout runs out): on the next request's 404
			// the app stops polling, drops its queue and its session id, and restarts itself.
			app.server.sessionTimeout = 0;
			assertTrue(app.pump(() -> ShadowProcess.wasKilled(android.os.Process.myPid()), 20000));
			assertEquals("", Prefs.getPrefString("SESSION_ID", ""));
			assertNull(RequestScheduler.getInstance().pollNext());
			Intent relaunch = shadowOf(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
					.getNextScheduledAlarm().operation).getSavedIntent();
			assertEquals(MultichatMainActivity.class.getName(), relaunch.getComponent().getClassName());
			assertNull(relaunch.getStringExtra("MINIMIZE")); // the user was on a screen: it comes back in front
		} finally {
			app.stop();
		}
	}
}
