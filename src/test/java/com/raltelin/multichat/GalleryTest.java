package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.raltelin.multichat.ui.AlbumActivity;
import com.raltelin.multichat.ui.GalleryActivity;
import com.raltelin.multichat.ui.PhotoPager;
import com.raltelin.multichat.ui.PhotoPagerAdapter;
import com.raltelin.multichat.ui.ProfileActivity;

/**
 * The gallery from the start: a friend's albums from the friend's profile, an album's photos, the
 * photo pager with a like and a comment, and a photo saved to the device's gallery (refused
 * without a storage card).
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	@Test
	public void albumsPhotosLikesAndComments() throws Exception {
		AppHost app = new AppHost(null);
		// The device has a storage card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			ChatClient bob = new ChatClient();
			bob.request("FBS", "<login user='bob' password='x' />");
			bob.request("FBS", "<modifyProfile name='Bob B' statusText='Boat builder' />");
			ProfileTest.upload(bob, "FBS", ProfileTest.PNG, 1);
			// A picture big enough to travel in several chunks, uploaded in two.
			ProfileTest.upload(bob, "FBS", noise(), 2);
			StartTest.start(app);
			ProfileActivity own = ProfileTest.openOwnProfile(app, "Facebook");
			assertTrue(app.pump(() -> own.findViewById(R.id.btnAmigos).isShown(), 10000));
			app.tap(own.findViewById(R.id.btnAmigos));
			assertTrue(app.pump(() -> app.text("There are no more friends.") != null, 10000));
			app.click(android.R.id.button1);
			app.tap(app.text("Bob B"));
			assertTrue(app.pump(() -> app.top() instanceof ProfileActivity && app.top().findViewById(R.id.btnFotos).isShown(), 10000));

			app.tap(app.top().findViewById(R.id.btnFotos));
			assertTrue(app.pump(() -> app.text("Profile pictures (2)") != null, 10000));
			assertEquals(GalleryActivity.class, app.top().getClass());
			GridView albums = (GridView) app.top().findViewById(R.id.albumGrid);
			// The album's cover: its newest picture, small.
			File cached = new File(app.top().getCacheDir(), "albumPics");
			assertTrue(app.pump(() -> cached(cached, "_S") == 1, 10000));
			app.tap(albums.getChildAt(0));
			assertEquals(AlbumActivity.class, app.top().getClass());
			GridView photos = (GridView) app.top().findViewById(R.id.albumGrid);
			assertTrue(app.pump(() -> photos.getChildCount() == 2 && cached(cached, "_S") == 2, 10000));

			app.tap(photos.getChildAt(0));
			assertEquals(PhotoPager.class, app.top().getClass());
			Activity pager = app.top();
			assertTrue(app.pump(() -> pager.findViewById(R.id.btnLikeAndResponse).isEnabled(), 10000));
			assertTrue(app.pump(() -> cached(cached, "_L") == 1, 10000));
			ImageView photo = (ImageView) pager.findViewById(R.id.photo_img);
			// Saved with the storage card out, then in: the app refuses the first and says so.
			for (String state : new String[] { Environment.MEDIA_REMOVED, Environment.MEDIA_MOUNTED }) {
				ShadowEnvironment.setExternalStorageState(state);
				photo.performLongClick();
				assertTrue(app.pump(() -> app.text("Save picture") != null, 2000));
				app.tap(app.text("Save picture"));
			}
			assertTrue(ShadowToast.showedToast(app.top().getString(R.string.NO_SD_CARD_FOUND)));
			assertEquals(app.top().getString(R.string.save_image_success), ShadowToast.getTextOfLatestToast());
			File saved = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Multichat");
			assertEquals(1, saved.list().length);

			// A like and a comment on the photo; the comment comes back in the photo's comments.
			app.tap(pager.findViewById(R.id.btnLikeAndResponse));
			assertTrue(app.pump(() -> app.text("Liked by 1 person") != null, 10000));
			assertEquals(pager.getString(R.string.liked), ProfileTest.text(pager, R.id.btnLikeAndResponse));
			app.tap(pager.findViewById(R.id.btnCommentAndRetwiite));
			((EditText) pager.findViewById(R.id.txtPost)).setText("Nice boat");
			app.tap(pager.findViewById(R.id.sendMessageButton));
			// The user scrolls down below the photo to its comments.
			ViewPager pages = (ViewPager) pager.findViewById(R.id.photoPager);
			ListView comments = (ListView) ((PhotoPagerAdapter) pages.getAdapter()).getFragment(pages.getCurrentItem()).getView().findViewById(R.id.photoCommentList);
			assertTrue(app.pump(() -> {
				comments.setSelection(comments.getCount() - 1);
				return app.text("Nice boat") != null;
			}, 10000));
			// The next photo shows its own like state, not the first one's.
			app.swipe(pages, -0.7f);
			assertTrue(app.pump(() -> pages.getCurrentItem() == 1 && pager.findViewById(R.id.btnLikeAndResponse).isEnabled()
					&& ProfileTest.text(pager, R.id.btnLikeAndResponse).equals(pager.getString(R.string.like)), 10000));
		} finally {
			app.stop();
		}
	}

	/** How many pictures of the size the album cache holds. */
	private static int cached(File dir, String size) {
		String[] files = dir.list();
		return files == null ? 0 : (int) Arrays.stream(files).filter(name -> name.endsWith(size)).count();
	}

	/** A PNG of 100x100 random pixels, in Base64. */
	private static String noise() throws IOException {
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(1);
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 100; y++)
				image.setRGB(x, y, random.nextInt());
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return Base64.getEncoder().encodeToString(png.toByteArray());
	}
}
