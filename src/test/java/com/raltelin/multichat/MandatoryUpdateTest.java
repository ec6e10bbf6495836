/*
 * Offers a mandatory release on the test server, launches the app, accepts the first screen and
 * waits for BuildUpdateActivity. The offer's exact text is checked, its negative button is pressed
 * and the process must be killed. A raw query on builds then checks lastcancelledbuild is still
 * null, so the refusal was not stored as a put-off.
 */
package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.raltelin.multichat.database.AuthorityConstants;
import com.raltelin.multichat.ui.BuildUpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** A mandatory build can't be put off: its offer's other button quits the app. */
@RunWith(RobolectricTestRunner.class)
public class MandatoryUpdateTest {
	@Test
	public void refusingAMandatoryBuildQuitsWithoutPuttingItOff() throws Exception {
		AppHost app = new AppHost(null);
		try {
			app.server.release("1.1", true);
			app.launch();
			app.click(R.id.btnAceptar);
			assertTrue(app.pump(() -> app.top() instanceof BuildUpdateActivity, 20000));
			app.click(R.id.entendido);
			// screen() gives the visible texts one per line; the exact string fixes the title,
			// message and both button labels.
			assertEquals("Multichat 1.1\nThis version no longer works. Update to go on.\nExit\nUpdate\n", app.screen());
			app.click(R.id.build_negative_button);
			assertTrue(app.pump(() -> ShadowProcess.wasKilled(android.os.Process.myPid()), 10000));
			try (Cursor builds = RuntimeEnvironment.getApplication().getContentResolver().query(AuthorityConstants.customQueryUri, null, "select lastcancelledbuild from builds", null, null)) {
				assertTrue(builds.moveToFirst());
				assertNull(builds.getString(0));
			}
		} finally {
			app.stop();
		}
	}
}
