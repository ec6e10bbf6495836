/*
 * Walks an optional build offer (release flag false) from being put off to being updated from
 * settings. It checks the put-off version stored in the builds table, signs an account in, reopens
 * a session through the accounts screen without a second offer, and at the end checks that
 * declining the confirmation sends nothing while confirming opens the download and kills the
 * process.
 */
package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;

import com.raltelin.multichat.database.AuthorityConstants;
import com.raltelin.multichat.ui.BuildUpdateActivity;
import com.raltelin.multichat.ui.SplashScreen;
import com.raltelin.multichat.ui.SwipeFragmentsContainer;
import com.raltelin.multichat.util.AccountSyncManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/**
 * The server's new build, offered when the session opens: put off, it is not offered again and
 * settings keep an update button, whose download opens the browser and quits.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildUpdateTest {
	@Test
	public void anOptionalBuildPutOffIsKeptInSettingsWhereItsDownloadOpens() throws Exception {
		AppHost app = new AppHost(null);
		try {
			app.server.release("1.1", false);
			app.launch();
			app.click(R.id.btnAceptar);
			assertTrue(app.pump(() -> app.top() instanceof BuildUpdateActivity, 20000));
			app.click(R.id.entendido);
			// screen() gives visible texts one per line, so this pins the offer's wording and both
			// buttons with no dialog showing.
			assertEquals("Multichat 1.1\nA new version is available.\nLater\nUpdate\n", app.screen());
			app.click(R.id.build_negative_button);
			assertTrue(app.top() instanceof MultichatMainActivity);
			// The selection argument here carries a whole select statement; the put-off version
			// must be stored.
			try (Cursor builds = app.top().getContentResolver().query(AuthorityConstants.customQueryUri, null, "select lastcancelledbuild from builds", null, null)) {
				assertTrue(builds.moveToFirst());
				assertEquals("1.1", builds.getString(0));
			}

			app.click(R.id.switchAccount);
			app.signInOnWebPage("alice", "secret");
			// Waits until the sync manager holds an account for service 6, the sign-in being
			// finished.
			assertTrue(app.pump(() -> AccountSyncManager.INSTANCE.getAccount((byte) 6) != null, 20000));
			app.click(R.id.btnGoToContactList);
			assertTrue(app.pump(() -> app.top() instanceof SwipeFragmentsContainer, 10000));
			// The accounts screen opens a new session, which does not offer the build put off.
			app.tap(app.top().findViewById(R.id.BtnSlide));
			app.tap(app.text("Accounts"));
			// A SplashScreen as the last started class shows that a new session went through the
			// splash.
			assertTrue(app.pump(() -> app.top() instanceof MultichatMainActivity && app.history.get(app.history.size() - 1) == SplashScreen.class, 10000));
			app.click(R.id.btnGoToContactList);
			assertTrue(app.pump(() -> app.top() instanceof SwipeFragmentsContainer, 10000));
			// Over both sessions the offer screen started once only.
			assertEquals(1, Collections.frequency(app.history, BuildUpdateActivity.class));

			app.tap(app.top().findViewById(R.id.BtnSlide));
			app.tap(app.text("Settings"));
			assertEquals(View.VISIBLE, app.top().findViewById(R.id.btnBuildUpdate).getVisibility());
			app.click(R.id.btnBuildUpdate);
			// button2 is the dialog's negative button: declining must start nothing outside the
			// app.
			app.click(android.R.id.button2);
			assertTrue(app.outside.isEmpty());
			app.click(R.id.btnBuildUpdate);
			app.click(android.R.id.button1);
			assertEquals(1, app.outside.size());
			assertEquals("/site/download", app.outside.get(0).intent.getData().getPath());
			assertTrue(app.pump(() -> ShadowProcess.wasKilled(android.os.Process.myPid()), 10000));
		} finally {
			app.stop();
		}
	}
}
