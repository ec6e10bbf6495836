package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.raltelin.multichat.ui.AlbumActivity;
import com.raltelin.multichat.ui.GalleryActivity;
import com.raltelin.multichat.ui.PhotoPager;
import com.raltelin.multichat.ui.ProfileActivity;

/**
 * The gallery from the start: a friend's albums from the friend's profile, an album's photos, the
 * photo pager with a photo's caption, like and comments, and a photo saved to the device's
 * gallery.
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
			for (int i = 0; i < 2; i++) {
				bob.request("FBS", "<profilePicInfo fileName='bob.png' size='68' />");
				bob.request("FBS", "<profilePicData data='" + ProfileTest.PNG + "' />");
			}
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
			assertTrue(app.pump(() -> ((ImageView) albums.getChildAt(0).findViewById(R.id.album_img)).getDrawable() != null, 10000));
			app.tap(albums.getChildAt(0));
			assertEquals(AlbumActivity.class, app.top().getClass());
			GridView photos = (GridView) app.top().findViewById(R.id.albumGrid);
			assertTrue(app.pump(() -> photos.getChildCount() == 2 && ((ImageView) photos.getChildAt(1)).getDrawable() != null, 10000));

			app.tap(photos.getChildAt(1));
			assertEquals(PhotoPager.class, app.top().getClass());
			Activity pager = app.top();
			assertTrue(app.pump(() -> pager.findViewById(R.id.btnLikeAndResponse).isEnabled(), 10000));
			ImageView photo = (ImageView) pager.findViewById(R.id.photo_img);
			assertTrue(app.pump(() -> photo.getDrawable() != null, 10000));
			photo.performLongClick();
			assertTrue(app.pump(() -> app.text("Save picture") != null, 2000));
			app.tap(app.text("Save picture"));
			assertEquals(app.top().getString(R.string.save_image_success), ShadowToast.getTextOfLatestToast());
			File saved = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Multichat");
			assertEquals(1, saved.list().length);
		} finally {
			app.stop();
		}
	}
}
