package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.raltelin.multichat.util.CommonUtilFunctions;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Inviting friends from the drawer shares the server's invite text and address; with no invite
 * from the server yet, the app's own text goes out. That case runs first, as it starts no service.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InviteTest {
	@Test
	public void anInviteBeforeTheServerGaveOneSharesTheAppsOwnText() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		CommonUtilFunctions.shareInvite(activity);
		assertEquals(activity.getString(R.string.invite_text), shared(shadowOf(activity).getNextStartedActivity()));
	}

	@Test
	public void invitingFromTheDrawerSharesTheServersInvite() throws Exception {
		AppHost app = new AppHost(null);
		try {
			StartTest.start(app);
			app.tap(app.top().findViewById(R.id.BtnSlide));
			app.tap(app.text("Invite friends"));
			assertEquals(1, app.outside.size());
			assertEquals("Chat with me on all my networks at once with Multichat:\nhttp://localhost:"
					+ MultichatApplication.getInstance().getDefaultPort() + "/site/download", shared(app.outside.get(0).intent));
		} finally {
			app.stop();
		}
	}

	/** The text of the share that the chooser offers. */
	private static String shared(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(Intent.ACTION_SEND.equals(share.getAction()) && "text/plain".equals(share.getType()));
		return share.getStringExtra(Intent.EXTRA_TEXT);
	}
}
