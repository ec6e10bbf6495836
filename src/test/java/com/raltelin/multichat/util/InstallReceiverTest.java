package com.raltelin.multichat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.obderen.sdk.ObderenReferrerService;
import com.raltelin.multichat.AppHost;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The install referrer broadcast, as the store sends it to the installed app: the manifest's
 * InstallReceiver hands it to the ad SDK and posts it to the chat server (the stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {
	private final Application context = RuntimeEnvironment.getApplication();

	private Map<String, String> install(AppHost app, String referrer) throws InterruptedException {
		Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER");
		context.sendBroadcast(referrer == null ? broadcast : broadcast.putExtra("referrer", referrer));
		shadowOf(Looper.getMainLooper()).idle();
		Map<String, String> install = app.server.installs.poll(30, TimeUnit.SECONDS);
		// The app's InstallReferrerTask runs on AsyncTask's serial executor: once this runs after it,
		// the task is done with its post, so none of its retries reach the next post or a stopped server.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(30, TimeUnit.SECONDS));
		return install;
	}

	@Test
	public void referrersReachTheAdSdkAndTheChatServer() throws Exception {
		AppHost app = new AppHost(null);
		try {
			Map<String, String> install = install(app, "utm_source%3Dstore%26utm_campaign%3DOBDEREN42");
			assertEquals("utm_source%3Dstore%26utm_campaign%3DOBDEREN42", install.get("referrer"));
			assertEquals("com.raltelin.multichat", install.get("packageName"));
			assertTrue(install.get("androidId").matches("[0-9A-F]{40}"));
			Intent tracking = shadowOf(context).getNextStartedService();
			assertEquals(ObderenReferrerService.class.getName(), tracking.getComponent().getClassName());
			assertEquals("OBDEREN42", tracking.getStringExtra("com.obderen.sdk.EXTRA_OBDEREN_REFERRER"));

			// A referrer of another campaign is posted too; the ad SDK keeps only its own.
			assertEquals("utm_source=mail", install(app, "utm_source=mail").get("referrer"));
			assertNull(shadowOf(context).getNextStartedService());
		} finally {
			app.stop();
		}
	}

	@Test
	public void withoutReferrerOrFirstHostThePostStillGoesThrough() throws Exception {
		AppHost app = new AppHost(null);
		try {
			assertEquals("no_referrer", install(app, null).get("referrer"));
			assertNull(shadowOf(context).getNextStartedService());

			// An empty host in the list is passed over for the next one.
			InstallReceiver.HOST_NAMES[InstallReceiver.hostIndex] = "";
			int failed = InstallReceiver.hostIndex;
			assertEquals("utm_source=mail", install(app, "utm_source=mail").get("referrer"));
			assertEquals(failed + 1, InstallReceiver.hostIndex);
		} finally {
			app.stop();
		}
	}
}
