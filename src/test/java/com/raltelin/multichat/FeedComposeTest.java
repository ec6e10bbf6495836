package com.raltelin.multichat;

import static com.raltelin.multichat.FeedListTest.openFeeds;
import static com.raltelin.multichat.FeedListTest.row;
import static com.raltelin.multichat.FeedListTest.rows;
import static com.raltelin.multichat.FeedListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Posting from the main screen's panel to Facebook and Twitter: text with the character counter, a
 * picture from the gallery and a sticker with a caption; each post comes back in the feed. Blank
 * text, a tweet past 140 characters and a missing storage card are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedComposeTest {
	@Test
	public void textPicturesAndStickersPostedFromThePanelShowInTheFeed() throws Exception {
		AppHost app = new AppHost(null);
		try {
			ListView list = openFeeds(app, 0);
			TextView content = app.top().findViewById(R.id.postContent);
			View publish = app.top().findViewById(R.id.publishButton);
			app.click(R.id.postButton);
			content.setText("   ");
			assertFalse(publish.isEnabled());
			app.click(R.id.publishButton);
			content.setText("hello world");
			assertEquals("11/140", text(app.top().getWindow().getDecorView(), R.id.wordCount));
			app.click(R.id.publishButton);
			assertTrue(app.pump(() -> rows(list) == 2, 20000));

			// Past 140 characters the tweet is refused; with Twitter off it goes to Facebook alone.
			app.click(R.id.postButton);
			content.setText("x".repeat(141));
			app.click(R.id.publishButton);
			assertEquals("Tweets can have at most 140 characters.", ShadowToast.getTextOfLatestToast());
			app.click(R.id.twtPostIcon);
			assertEquals("141", text(app.top().getWindow().getDecorView(), R.id.wordCount));
			app.click(R.id.publishButton);
			assertTrue(app.pump(() -> rows(list) == 3, 20000));

			// A picture from the gallery, once a storage card is there, to Facebook; a sticker to
			// both, which goes out on Facebook only after the picture has.
			app.click(R.id.postButton);
			pickFromGallery(app);
			assertEquals("No storage card found.", ShadowToast.getTextOfLatestToast());
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			File picture = File.createTempFile("cat", ".png");
			Files.copy(app.top().getAssets().open("stickers/01.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
			IntentForResult pick = pickFromGallery(app);
			shadowOf(app.top()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
			app.pump(() -> false, 2000); // the panel encodes the picture meanwhile
			content.setText("my cat");
			assertEquals("6/117", text(app.top().getWindow().getDecorView(), R.id.wordCount));
			app.click(R.id.twtPostIcon);
			app.click(R.id.publishButton);
			assertTrue(app.pump(() -> rows(list) == 4, 60000));
			assertTrue(row(list, "my cat") != null);
			app.click(R.id.postButton);
			app.click(R.id.postSticker);
			Dialog stickers = ShadowDialog.getLatestDialog();
			((TextView) stickers.findViewById(R.id.stickerText)).setText("hi there");
			GridView grid = stickers.findViewById(R.id.stickersGrid);
			grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
			stickers.findViewById(R.id.postButton).performClick();
			app.pump(() -> false, 2000);
			content.setText("a sticker");
			app.click(R.id.publishButton);
			assertTrue(app.pump(() -> rows(list) == 6, 60000));
		} finally {
			app.stop();
		}
	}

	/** Chooses the gallery in the attach menu; returns the picture chooser that the panel started. */
	private static IntentForResult pickFromGallery(AppHost app) {
		app.click(R.id.attachIcon);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gallery).performClick();
		return shadowOf(app.top()).getNextStartedActivityForResult();
	}
}
