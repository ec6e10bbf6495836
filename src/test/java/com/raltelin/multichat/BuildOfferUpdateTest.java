/*
 * Launches the app with the server releasing build 1.2 with its flag set to true, accepts the use
 * policy, answers the build offer with its update button, and checks that exactly one intent
 * leaves the app for the download path and that the process is then killed.
 */
package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltelin.multichat.ui.BuildUpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** The offer's own update button opens the build's download in the browser and quits. */
@RunWith(RobolectricTestRunner.class)
public class BuildOfferUpdateTest {
	@Test
	public void updatingFromTheOfferOpensTheDownloadAndQuits() throws Exception {
		AppHost app = new AppHost(null);
		try {
			app.server.release("1.2", true);
			app.launch();
			app.click(R.id.btnAceptar);
			assertTrue(app.pump(() -> app.top() instanceof BuildUpdateActivity, 20000));
			// Closes the help shown over the offer screen, so that the next click reaches the
			// offer's button.
			app.click(R.id.entendido);
			app.click(R.id.build_positive_button);
			// Only intents for other packages land in outside, so one entry means the browser was
			// asked once.
			assertEquals(1, app.outside.size());
			assertEquals("/site/download", app.outside.get(0).intent.getData().getPath());
			assertTrue(app.pump(() -> ShadowProcess.wasKilled(android.os.Process.myPid()), 10000));
		} finally {
			app.stop();
		}
	}
}
