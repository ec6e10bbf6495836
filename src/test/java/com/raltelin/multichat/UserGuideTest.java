package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.raltelin.multichat.ui.UserGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server's user guide, in the first-run help, which Back does not close, and in the guide screen
 * behind the accounts screen's help button.
 */
@RunWith(RobolectricTestRunner.class)
public class UserGuideTest {
	@Test
	public void theFirstRunHelpAndTheGuideScreenShowTheServersGuide() throws Exception {
		AppHost app = new AppHost(null);
		try {
			app.launch();
			app.click(R.id.btnAceptar);
			assertTrue(app.pump(() -> app.top() instanceof MultichatMainActivity && app.screen().contains("Got it"), 20000));
			assertEquals("/site/guide", Uri.parse(app.page()).getPath());
			app.back();
			assertTrue(app.screen().contains("Got it"));
			app.click(R.id.entendido);
			app.click(R.id.btnHelp);
			assertTrue(app.top() instanceof UserGuideActivity);
			assertEquals("/site/guide", Uri.parse(app.page()).getPath());
			app.click(R.id.go_back);
			assertTrue(app.top() instanceof MultichatMainActivity);
		} finally {
			app.stop();
		}
	}
}
