/*
 * Settings are checked from two sides: on the screen reached through the drawer, where each choice
 * is read back from Prefs, and through MPNotificationManager, called directly after an MPService
 * is created, whose alerts are read from the shadows of the notification manager, the vibrator and
 * the media players. The method sort runs the screen test first. The sound helper registers a file
 * URI with ShadowMediaPlayer so a player can load it, and pick answers the ringtone picker that
 * the app started.
 */
package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.ui.AboutActivity;
import com.raltelin.multichat.ui.NewSettings;
import com.raltelin.multichat.ui.SwipeFragmentsContainer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Settings from the drawer: tones through the system's picker, toggles, about, licence, privacy,
 * cancelling the automatic subscription and the theme with its restart; and chat alerts that follow
 * the stored settings. The alert rules run last, on a service of their own.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {
	@Test
	public void theStoredSettingsSteerTheAlertsOfAChatMessage() {
		Robolectric.buildService(MPService.class).create();
		Context context = RuntimeEnvironment.getApplication();
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		List<ShadowMediaPlayer> played = new ArrayList<ShadowMediaPlayer>();
		// Each media player created is recorded, so the list's order is the order in which tones
		// played and its size how many played.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
		Prefs.setPrefString("notification_uri", sound("Chime.ogg").toString());
		Prefs.setPrefString("notification_uri_favorites", sound("Ping.ogg").toString());

		// A message posts notification 1, vibrates and plays the normal tone; playAlert(true) then
		// plays the favourites tone instead.
		MPNotificationManager.showMessageNotification(6, "bob", "hello", "bob");
		assertNotNull(shadowOf(notifications).getNotification(1));
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(sound("Chime.ogg"), played.get(0).getSourceUri());
		MPNotificationManager.playAlert(true);
		assertEquals(sound("Ping.ogg"), played.get(1).getSourceUri());

		notifications.cancelAll();
		// Advances the main looper's clock by four seconds, so that the vibration from the first
		// message has run out before the check that nothing vibrates.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Prefs.setPrefBool("enable_notification", false);
		Prefs.setPrefBool("enable_nudge", false);
		Prefs.setPrefBool("enable_sound", false);
		MPNotificationManager.showMessageNotification(6, "bob", "again", "bob");
		MPNotificationManager.playAlert(false);
		assertNull(shadowOf(notifications).getNotification(1));
		assertFalse(shadowOf(vibrator).isVibrating());
		// Still two players: with sound off, neither call created another.
		assertEquals(2, played.size());
	}

	@Test
	public void settingsOpenFromTheDrawerAreKeptAndANewThemeRestartsTheApp() throws Exception {
		AppHost app = new AppHost(null);
		try {
			StartTest.start(app);
			// A renewable subscription, which only a test can give: the stand-in bills nothing.
			NewSettings.showAutoSubscription = true;
			app.tap(app.top().findViewById(R.id.BtnSlide));
			app.tap(app.text("Settings"));
			Activity settings = app.top();
			assertTrue(settings instanceof NewSettings);

			app.click(R.id.open_ringtong);
			pick(app, sound("Chime.ogg"));
			app.click(R.id.open_ringtong_fav);
			pick(app, sound("Ping.ogg"));
			assertEquals("Chime.ogg", text(settings, R.id.notification_tone_sub));
			assertEquals("Ping.ogg", text(settings, R.id.notification_tone_sub_fav));
			assertEquals(sound("Ping.ogg").toString(), Prefs.getPrefString("notification_uri_favorites", ""));
			// Silence is no tone: the tone stays stored, sound goes off.
			app.click(R.id.open_ringtong);
			pick(app, null);
			assertEquals(settings.getString(R.string.silence), text(settings, R.id.notification_tone_sub));
			assertTrue(((CheckBox) settings.findViewById(R.id.cbx_silence)).isChecked());
			assertFalse(Prefs.getPrefBool("enable_sound", true));
			assertEquals(sound("Chime.ogg").toString(), Prefs.getPrefString("notification_uri", ""));

			// Each toggle is tapped once; every read below passes the opposite of the expected
			// value as its default, so a pref that was never stored fails the check.
			app.click(R.id.open_nudge);
			app.click(R.id.open_statusbar);
			app.click(R.id.open_animations);
			assertFalse(Prefs.getPrefBool("enable_nudge", true));
			assertFalse(Prefs.getPrefBool("enable_notification", true));
			assertTrue(Prefs.getPrefBool("enable_animations", false));

			app.click(R.id.open_about);
			assertTrue(app.top() instanceof AboutActivity);
			assertTrue(app.screen().contains("Version 1.0"));
			app.back();
			app.click(R.id.open_license);
			// Licence and privacy open pages whose addresses come from string resources; back
			// returns to the same settings instance.
			assertEquals(settings.getString(R.string.terms_url), app.page());
			app.back();
			app.click(R.id.open_privacy);
			assertEquals(settings.getString(R.string.privacy_url), app.page());
			app.back();
			assertTrue(app.top() == settings);

			app.click(R.id.cancelAutoSuscription);
			// button2 is the dialog's negative button, so the subscription entry stays; button1
			// confirms, the entry hides and a message follows.
			app.click(android.R.id.button2);
			assertEquals(View.VISIBLE, settings.findViewById(R.id.cancelAutoSuscription).getVisibility());
			app.click(R.id.cancelAutoSuscription);
			app.click(android.R.id.button1);
			assertEquals(View.GONE, settings.findViewById(R.id.cancelAutoSuscription).getVisibility());
			assertTrue(app.pump(() -> app.screen().contains("You have no automatic subscription."), 10000));
			app.click(android.R.id.button1);

			// Accepting the theme dialog with no theme picked changes nothing.
			app.click(R.id.open_theme);
			app.click(android.R.id.button1);
			assertTrue(app.top() == settings);
			app.click(R.id.open_theme);
			app.click(R.id.rb_them_forest);
			app.click(android.R.id.button1);
			assertTrue(app.pump(() -> app.top() instanceof SwipeFragmentsContainer, 10000));
			// The default passed is 10, so 20 can only come from the stored forest choice.
			assertEquals(20, Prefs.getPrefInt("current_theme", 10));
			app.tap(app.top().findViewById(R.id.BtnSlide));
			app.tap(app.text("Settings"));
			assertEquals(settings.getString(R.string.theme_forest), text(app.top(), R.id.open_theme_subtxt));
			// The silence box still checked after the restart shows that the earlier choices
			// outlive it.
			assertTrue(((CheckBox) app.top().findViewById(R.id.cbx_silence)).isChecked());
		} finally {
			app.stop();
		}
	}

	/** A notification sound that the device has. */
	private static Uri sound(String name) {
		Uri sound = Uri.parse("file:///system/media/audio/notifications/" + name);
		// A MediaInfo of 1000 ms duration with no preparation delay lets a player set to this URI
		// prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
		return sound;
	}

	/** The user picks the sound, or silence (null), in the system's picker that the app opened. */
	private static void pick(AppHost app, Uri sound) {
		// The last entry of app.outside must be the ringtone picker's intent.
		Intent picker = app.outside.get(app.outside.size() - 1).intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		// The result goes to the screen in front, carrying the picked URI, or null for silence,
		// under the picker's extra.
		shadowOf(app.top()).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
		app.pump(() -> false, 200);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
