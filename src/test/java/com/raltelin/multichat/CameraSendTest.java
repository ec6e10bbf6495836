package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.raltelin.multichat.datatransfer.ClickAndSendActivity;
import com.raltelin.multichat.ui.ChatWindowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Base64;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Sending a camera picture from the Yahoo chat to erin. The camera is the test: it gets the
 * MediaStore row (Robolectric's) that the app made for it, writes the picture into it and answers.
 * A large picture goes scaled down as a JPEG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraSendTest {
	@Test
	public void sendsItsOwnPictureScaledDownAndNothingWhenTheCameraIsCancelled() throws Exception {
		AppHost app = new AppHost(null);
		try {
			ChatClient erin = FileSendTest.openChat(app);
			Intent camera = camera(app);
			shadowOf(app.top()).receiveResult(camera, Activity.RESULT_CANCELED, null);
			assertTrue(app.pump(() -> app.top() instanceof ChatWindowActivity, 5000));

			// A 2048x1536 picture of 370 KB; a screenshot, newer, joins the gallery meanwhile.
			camera = camera(app);
			BufferedImage image = new BufferedImage(2048, 1536, BufferedImage.TYPE_INT_RGB);
			Random noise = new Random(1);
			for (int y = 0; y < 1536; y++) {
				for (int x = 0; x < 2048; x++)
					image.setRGB(x, y, (x * 255 / 2048) << 16 | (y * 255 / 1536) << 8 | noise.nextInt(150));
			}
			File picture = write(app, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), image);
			assertTrue(picture.length() > 307200);
			write(app, app.top().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues()),
					new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB));
			shadowOf(app.top()).receiveResult(camera, Activity.RESULT_OK, null);

			String offer = FileSendTest.await(app, erin, "<newFileTransfer");
			assertTrue(offer.contains("filesNames='0" + picture.getName() + "'"));
			assertFalse(picture.exists());
			erin.request("YHO", FileSendTest.answer(offer, "fileTransferAccept"));
			StringBuilder data = new StringBuilder();
			for (String event; !(event = FileSendTest.await(app, erin, "<fileTransfer")).contains("<fileTransferCompleted");)
				data.append(event.split("data='")[1].split("'")[0]);
			BufferedImage sent = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(data.toString())));
			assertEquals(1024, sent.getWidth());
			assertEquals(768, sent.getHeight());
		} finally {
			app.stop();
		}
	}

	/** Takes a picture from the chat's menu: the intent with which the app opens the camera. */
	private static Intent camera(AppHost app) {
		app.click(R.id.openMenu);
		app.click(R.id.dialog_photo);
		assertTrue(app.pump(() -> app.top() instanceof ClickAndSendActivity && !app.outside.isEmpty(), 5000));
		Intent camera = app.outside.remove(0).intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		return camera;
	}

	/** Writes the image as a JPEG as the file of the MediaStore row; returns the file. */
	private static File write(AppHost app, Uri row, BufferedImage image) throws Exception {
		try (Cursor cursor = app.top().getContentResolver().query(row, null, null, null, null)) {
			cursor.moveToFirst();
			File file = new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
			file.getParentFile().mkdirs();
			ImageIO.write(image, "jpg", file);
			return file;
		}
	}
}
