/*
 * Builds MPService under Robolectric to get its SessionManager and stores an account row for
 * service 6 with presence code 1. It registers a Version request as awaiting the reply keyed by
 * service 6 and code 21. One test feeds failure messages straight into RetryHandler and counts the
 * requests that reach the RequestScheduler queue. The other feeds replies into onResponse, then
 * advances the main looper's clock and watches the stored presence code.
 */
package com.raltelin.multichat.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.os.Message;

import com.raltelin.multichat.database.AccountsContract;
import com.raltelin.multichat.network.QueuedRequest;
import com.raltelin.multichat.network.RequestScheduler;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.util.CommonUtilFunctions;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The retry rules of the session, on a presence request waiting for its reply: a failed request
 * is sent again up to five times before the reconnect dialog is offered, and a reply with F2 = 1
 * has the request sent again after a second.
 */
@RunWith(RobolectricTestRunner.class)
public class RetryTest {
	private SessionManager session;

	@Before
	public void presenceRequestAwaitsItsReply() {
		session = Robolectric.buildService(MPService.class).create().get().getSession();
		ContentValues account = new ContentValues();
		for (String[] value : new String[][] { { "service", "6" }, { "userid", "alice" }, { "username", "alice" },
				{ "password", "t" }, { "secret", "" }, { "presencecode", "1" } })
			account.put(value[0], value[1]);
		RuntimeEnvironment.getApplication().getContentResolver().insert(AccountsContract.contentUri, account);
		Version presence = new Version(new Scope());
		presence.type = 6;
		presence.limit = 2;
		presence.type2 = "lunch";
		// The key from service 6 and code 21 matches the arg2 = 6, arg1 = 21 of the failure
		// messages and the (6, 21) passed to onResponse below.
		session.pendingResponses.put(CommonUtilFunctions.makeKey(6, 21), presence);
		presencesQueued(); // drops what an earlier test left queued
	}

	private int presencesQueued() {
		int queued = 0;
		// Polling empties the queue as it counts; only requests whose retries field equals 21
		// count, so other queued work is ignored.
		for (QueuedRequest request; (request = RequestScheduler.getInstance().pollNext()) != null;)
			queued += request.retries == 21 ? 1 : 0;
		return queued;
	}

	private String presenceCode() {
		try (Cursor account = RuntimeEnvironment.getApplication().getContentResolver().query(AccountsContract.contentUri, null, "service = 6", null, null)) {
			account.moveToFirst();
			// The column is read as a string, so a stored 1 compares as "1".
			return account.getString(account.getColumnIndexOrThrow("presencecode"));
		}
	}

	@Test
	public void aFailedRequestIsSentAgainFiveTimesThenTheReconnectDialogIsOffered() {
		RetryHandler retries = new RetryHandler(session);
		Message failed = new Message();
		failed.what = 1;
		failed.arg1 = 21;
		failed.arg2 = 6;
		// Each of the first five failures queues one resend and posts no dialog message.
		for (int i = 0; i < 5; i++)
			retries.handleMessage(failed);
		assertEquals(5, presencesQueued());
		assertFalse(session.getUiState().hasMessages(7001));
		// The sixth failure queues nothing and instead posts message 7001, the reconnect dialog
		// offer, to the UI handler.
		retries.handleMessage(failed);
		assertEquals(0, presencesQueued());
		assertTrue(session.getUiState().hasMessages(7001));
		// The count starts again.
		retries.handleMessage(failed);
		// One, not zero, shows that the sixth failure reset the counter.
		assertEquals(1, presencesQueued());
	}

	@Test
	public void aReplyWithF2SendsTheRequestAgainAfterOneSecond() {
		// The reply "01" has F2 = 1, so a resend is scheduled on the main looper: at 900 ms the
		// code is still 1 and only at the full 1000 ms does it become 2.
		session.onResponse(6, 21, 10, "01");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertEquals("1", presenceCode());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("2", presenceCode());

		ContentValues before = new ContentValues();
		before.put("presencecode", 1);
		// Resetting to 1 lets the second case start from the same stored value.
		RuntimeEnvironment.getApplication().getContentResolver().update(AccountsContract.contentUri, before, "service = 6", null);
		// With "00" nothing is scheduled, so even two seconds later the stored code stays 1.
		session.onResponse(6, 21, 10, "00");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("1", presenceCode());
	}
}
