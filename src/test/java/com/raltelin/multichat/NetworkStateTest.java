/*
 * Fakes losing and regaining the network by setting the shadow ConnectivityManager's active
 * network and broadcasting CONNECTIVITY_ACTION. With it gone, bob's presence change must not reach
 * the roster and the reconnect dialog must show; with wifi back, bob's status updates and the
 * dialog closes.
 */
package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raltelin.multichat.database.RosterContract;
import com.raltelin.multichat.ui.ErrorHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * NetworkStateReceiver: while the network is lost the session's requests fail and, after their
 * retries, the reconnect dialog shows; when it is back the receiver reconnects and the session
 * resumes with what the server kept meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

	/**
	 * The network info is set before the broadcast, so the receiver reads the new state;
	 * EXTRA_NO_CONNECTIVITY is true exactly when active is null.
	 */
	private void network(NetworkInfo active) {
		shadowOf(connectivity).setActiveNetworkInfo(active);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, active == null));
	}

	/**
	 * Expects bob's roster row to exist: the result of moveToFirst is not checked.
	 */
	private String bobsStatus() {
		try (Cursor bob = context.getContentResolver().query(RosterContract.contentUri, null, "contactid = 'bob'", null, null)) {
			bob.moveToFirst();
			return bob.getString(bob.getColumnIndexOrThrow("status"));
		}
	}

	@Test
	public void lostNetworkPausesTheSessionAndItsReturnResumesIt() throws Exception {
		AppHost app = new AppHost(null);
		try {
			StartTest.start(app);
			// The original network is kept so the same info can be restored later.
			NetworkInfo wifi = connectivity.getActiveNetworkInfo();
			network(null);
			assertTrue(app.pump(() -> ErrorHandler.reconnectDialog != null && ErrorHandler.reconnectDialog.isShowing(), 30000));

			ChatClient bob = new ChatClient();
			bob.request("FBS", "<login user='bob' password='bobpass' />");
			bob.request("FBS", "<setPresence presence='2' status='lunch' />");
			// The condition is always false, so this just runs the app for 3 seconds; bob's status
			// must still be "1".
			app.pump(() -> false, 3000);
			assertEquals("1", bobsStatus());

			network(wifi);
			assertTrue(app.pump(() -> "2".equals(bobsStatus()), 20000));
			// The dialog object remains set but is no longer showing.
			assertFalse(ErrorHandler.reconnectDialog.isShowing());
		} finally {
			app.stop();
		}
	}
}
