/*
 * Drives the signed-in main screen through AppHost: each bottom button is tapped and the page or
 * screen it reaches is checked, the sound icon is cycled and compared with the settings
 * checkboxes, Back is pressed twice against an open drawer, and the drawer's exit is cancelled and
 * then confirmed. carol, a second client logged in on the same service, then reads her event queue
 * to see alice go offline.
 */
package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.raltelin.multichat.ui.NewSettings;
import com.raltelin.multichat.ui.NotificationActivity;
import com.raltelin.multichat.ui.SwipeFragmentsContainer;
import com.raltelin.multichat.ui.TelcelNewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** The main screen's bottom buttons, its sound options, Back and the drawer's exit. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenButtonsTest {
	@Test
	public void buttonsOpenTheirScreensTheSoundChoiceHoldsAndExitSignsOut() throws Exception {
		AppHost app = new AppHost(null);
		try {
			StartTest.start(app);
			ChatClient carol = new ChatClient();
			carol.request("FBS", "<login user='carol' password='carolpass' />");
			// Kept so that later checks can compare app.top() with this same activity after other
			// screens close.
			Activity main = app.top();
			app.tap(main.findViewById(R.id.notChat));
			// notChat switches pages inside this activity rather than opening a screen, so the
			// pager's item is what changes.
			assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
			app.tap(main.findViewById(R.id.notOperator));
			assertEquals(TelcelNewsActivity.class, app.top().getClass());
			app.back();
			app.tap(main.findViewById(R.id.notSocial));
			assertEquals(NotificationActivity.class, app.top().getClass());
			app.back();

			// Sound, nudge, silent: the choice holds on the settings screen and back here.
			ImageView sound = (ImageView) main.findViewById(R.id.soundOptions);
			// Each tap steps sound, nudge, no sound; the tap after no sound wraps round to sound
			// again.
			assertEquals(R.drawable.sound_sound_lg, icon(sound));
			app.tap(sound);
			assertEquals(R.drawable.sound_nudge_lg, icon(sound));
			app.tap(sound);
			assertEquals(R.drawable.sound_no_sound_lg, icon(sound));
			app.tap(main.findViewById(R.id.BtnSlide));
			app.tap(app.text("Settings"));
			assertEquals(NewSettings.class, app.top().getClass());
			// The settings screen reads the same choice: no sound shows as silence checked and
			// nudge unchecked.
			assertTrue(((CheckBox) app.top().findViewById(R.id.cbx_silence)).isChecked());
			assertFalse(((CheckBox) app.top().findViewById(R.id.cbx_nudge)).isChecked());
			app.back();
			assertEquals(R.drawable.sound_no_sound_lg, icon(sound));
			app.tap(sound);
			assertEquals(R.drawable.sound_sound_lg, icon(sound));

			// Back closes an open drawer first, then minimizes the app.
			app.tap(main.findViewById(R.id.BtnSlide));
			app.back();
			// menuOpen is a static flag, so the drawer's state is read without touching its views.
			assertFalse(SwipeFragmentsContainer.menuOpen);
			assertFalse(shadowOf(main).isTaskMovedToBack());
			app.back();
			assertTrue(shadowOf(main).isTaskMovedToBack());
			// Moving the task back finishes nothing, so main is still the top activity.
			assertEquals(main, app.top());

			// The drawer's exit: Cancel stays; OK signs the accounts out and ends the process.
			app.tap(main.findViewById(R.id.BtnSlide));
			app.tap(app.text("Exit"));
			// button2 is the dialog's negative button; main stays on top.
			app.click(android.R.id.button2);
			assertEquals(main, app.top());
			// BtnSlide is not tapped again, so the drawer is still open after Cancel.
			app.tap(app.text("Exit"));
			app.click(android.R.id.button1);
			assertTrue(app.pump(() -> ShadowProcess.wasKilled(android.os.Process.myPid()), 10000));
			StringBuilder seen = new StringBuilder();
			// Every event is joined until poll returns "00", so the regex can search them all at
			// once; (?s) lets the dot cross line breaks.
			for (String event = carol.poll(); !event.equals("00"); event = carol.poll())
				seen.append(event);
			assertTrue(seen.toString().matches("(?s).*<contact id='alice'[^>]*sts='OFF'.*"));
		} finally {
			app.stop();
		}
	}

	/**
	 * Gives the drawable resource id the image was built from, so icons compare as R.drawable
	 * values.
	 */
	private static int icon(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}
}
