/*
 * Runs Robolectric tests against a local AdServerStub. The stub listens on the port of the
 * configured ad server URL. Each test gets a fresh stub with an ad only for site 7, so site 8
 * stands for an empty answer. AsyncTasks run inline on the calling thread. Callbacks posted to the
 * main looper still need an explicit idle.
 */
package com.obderen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.obderen.markup.AppWallParams;
import com.obderen.markup.InterstitialParams;
import com.obderen.markup.MarkupGenerator;
import com.obderen.markup.NoBannerException;
import com.obderen.markup.ParamMap;
import com.obderen.stub.AdServerStub;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The ad SDK's jobs against the ad server stand-in, which the test's ObderenConfig.properties points at. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdSdkTest {
	private Application app;
	private SdkConfig config;
	private AdServerStub server;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		config = SdkConfig.getInstance(app);
		// Taking the port from the configured URL makes the SDK's requests reach the stub.
		server = new AdServerStub(new URL(config.getAdServerUrl()).getPort());
		server.ads.put("7", "document.write('ad of site 7');");
		// Background work of paused AsyncTasks runs on the calling thread, so refresh and
		// cacheMarkup finish their network step before the assertions.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private InterstitialParams interstitial(int siteId) {
		// Only the site id varies between tests; the other arguments are the same every time.
		return new InterstitialParams(siteId, 5, "session1", 1, config.getAdServerUrl(), "test-agent");
	}

	private static Intent referrerIntent(String referrer) {
		// Uses the install-referrer action; the wrong-action case in a later test replaces it with
		// setAction.
		return new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer);
	}

	@Test
	public void configComesFromObderenConfigProperties() {
		assertTrue(config.getAdServerUrl().startsWith("http://127.0.0.1:"));
		// The install tracking URL is the ad server URL with "install" appended.
		assertEquals(config.getAdServerUrl() + "install", config.getInstallTrackingUrl());
	}

	@Test
	public void interstitialMarkupWrapsTheSiteAd() {
		String markup = new MarkupGenerator().getInterstitialMarkup(interstitial(7));
		assertTrue(markup.contains("<script type='text/javascript'>document.write('ad of site 7');</script>"));
	}

	@Test(expected = NoBannerException.class)
	public void emptyAnswerMeansNoBanner() {
		// Site 8 has no ad in the stub, and that empty answer must raise NoBannerException.
		new MarkupGenerator().getInterstitialMarkup(interstitial(8));
	}

	@Test
	public void appWallMarkupIsServedForTheSite() {
		String markup = new MarkupGenerator().getAppWallMarkup(new AppWallParams(7, config.getAppWallUrl(), "test-agent"));
		// App wall markup puts the raw ad text in an html body, with no script tag.
		assertEquals("<html><body>document.write('ad of site 7');</body></html>", markup);
	}

	@Test
	public void appWallCacheLoadsOnFirstRefresh() {
		AppWallTask task = new AppWallTask();
		task.setParams(new AppWallParams(7, config.getAppWallUrl(), "test-agent"));
		task.refresh();
		assertTrue(task.getMarkup().contains("ad of site 7"));
	}

	@Test
	public void cacheHandsMarkupToItsCallbacks() {
		List<String> calls = new ArrayList<String>();
		new CacheManager(() -> calls.add("ready")).cacheMarkup(interstitial(7), BannerAdSize.SIZE_320x50, new BannerCacheTask(), calls::add);
		// Idling the main looper runs the posted callbacks: the ready callback comes before the
		// markup.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ready", calls.get(0));
		assertTrue(calls.get(1).contains("ad of site 7"));
	}

	@Test
	public void failedRefreshOfExpiredCacheHandsOnNoMarkup() {
		BannerCacheTask task = new BannerCacheTask();
		task.expired = true;
		List<String> markups = new ArrayList<String>();
		new CacheManager(null).cacheMarkup(interstitial(8), BannerAdSize.SIZE_320x50, task, markups::add);
		shadowOf(Looper.getMainLooper()).idle();
		// An expired cache whose refresh gets no ad hands exactly one null markup to the callback.
		assertEquals(Arrays.asList((String) null), markups);
	}

	@Test
	public void installReferrerIsTrackedOnTheServer() throws Exception {
		// The referrer is URL-encoded; once decoded, its utm_campaign value OBDEREN42 is what
		// reaches the server.
		new ReferrerReceiver().onReceive(app, referrerIntent("utm_source%3Dstore%26utm_campaign%3DOBDEREN42"));
		// The receiver only starts the service, so the test builds that started service from its
		// intent and runs it.
		Robolectric.buildService(ObderenReferrerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// poll waits up to 10 seconds for the stub to record the install.
		Map<String, String> install = server.installs.poll(10, TimeUnit.SECONDS);
		assertEquals("OBDEREN42", install.get("referrer"));
		assertEquals(app.getPackageName(), install.get("packageName"));
	}

	@Test
	public void onlyObderenReferrersWithNetworkStartTracking() {
		// None of these four referrers may start the service.
		for (String referrer : new String[] {"OBDEREN", "xOBDEREN1", "utm_source=OBDEREN1x", ""}) {
			new ReferrerReceiver().onReceive(app, referrerIntent(referrer));
		}
		new ReferrerReceiver().onReceive(app, referrerIntent("OBDEREN1").setAction(Intent.ACTION_VIEW));
		// Nothing was started by the four referrers above or by the wrong action.
		assertNull(shadowOf(app).getNextStartedService());
		new ReferrerReceiver().onReceive(app, referrerIntent("OBDEREN7"));
		assertEquals("OBDEREN7", shadowOf(app).getNextStartedService().getStringExtra("com.obderen.sdk.EXTRA_OBDEREN_REFERRER"));
		// Without an active network, even a valid referrer starts no service.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		new ReferrerReceiver().onReceive(app, referrerIntent("OBDEREN7"));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void paramMapQueryStringEncodesValues() {
		ParamMap params = new ParamMap();
		// An empty map gives an empty string, with no leading question mark.
		assertEquals("", params.toQueryString());
		params.put("optionalParams", "a=1&b=2 3");
		params.put("sessionId", null);
		// Values are form-encoded (a space becomes +), and a null value gives an empty one.
		assertEquals("?optionalParams=a%3D1%26b%3D2+3&sessionId=", params.toQueryString());
	}
}
