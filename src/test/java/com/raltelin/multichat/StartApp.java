package com.raltelin.multichat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the app from its launcher under Robolectric with the stand-in
 * chat server, runs the start job as a user would and prints what each screen shows on the way.
 * Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppHost app = new AppHost(System.out);
		try {
			StartTest.start(app);
			app.pump(() -> false, 3000);
		} finally {
			app.stop();
		}
	}
}
