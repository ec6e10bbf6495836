package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelin.multichat.ui.NotificationActivity;
import com.raltelin.multichat.ui.NotificationPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A photo notification: bob likes alice's picture and carol comments on it; from the notification
 * list alice sees the picture with its description, likes and comments, likes it and comments
 * (an empty comment is not sent).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationPhotoTest {
	@Test
	public void thePhotoShowsItsLikesAndCommentsAndTakesOnes() throws Exception {
		AppHost app = new AppHost(null);
		try {
			ChatClient alice = new ChatClient();
			alice.request("FBS", "<login user='alice' password='x' />");
			while (!alice.poll().startsWith("00"))
				;
			alice.request("FBS", "<postPicture text='At the lake' fileName='lake.png' fileSize='4' extension='png' />");
			alice.request("FBS", "<postPictureData data='AQIDBA==' index='0' />");
			String post = alice.poll().replaceAll("(?s).*args='F\\|([^|]*)\\|.*", "$1");
			while (!alice.poll().startsWith("00"))
				;
			String picture = alice.request("FBS", "<feedDetail feedId='" + post + "' />").replaceAll("(?s).*\\|T\\|T\\|([^|]*)\\|.*", "$1");
			ChatClient bob = new ChatClient();
			bob.request("FBS", "<login user='bob' password='x' />");
			bob.request("FBS", "<like feedId='" + picture + "' />");
			ChatClient carol = new ChatClient();
			carol.request("FBS", "<login user='carol' password='x' />");
			carol.request("FBS", "<comment feedId='" + picture + "' text='Nice lake' />");
			StartTest.start(app);
			Activity main = app.top();

			app.tap(main.findViewById(R.id.notSocial));
			assertTrue(app.pump(() -> app.top() instanceof NotificationActivity && app.text("carol commented on your photo.") != null, 60000));
			app.tap(app.text("carol commented on your photo."));
			assertTrue(app.pump(() -> app.top() instanceof NotificationPhotoActivity && app.text("Liked by 1 person") != null, 60000));
			assertEquals(picture, app.top().getIntent().getStringExtra("szPhotoId"));
			assertEquals("At the lake", ((TextView) app.view(R.id.txtPhotoDesc)).getText().toString());
			assertTrue(shown(app, "1 comment"));
			app.tap(app.text("1 comment"));
			assertTrue(shown(app, "Nice lake"));

			app.tap(app.view(R.id.ntfc_photo_btnLike));
			assertEquals("Liked", ((TextView) app.view(R.id.ntfc_photo_btnLike)).getText().toString());
			app.tap(app.view(R.id.ntfc_photo_btnComment));
			// Send tapped with the box still empty: nothing is sent (two comments in the end).
			app.tap(app.view(R.id.ntfc_photo_sendMessageButton));
			((EditText) app.view(R.id.ntfcTxtPost)).setText("Thanks");
			app.tap(app.view(R.id.ntfc_photo_sendMessageButton));
			assertTrue(shown(app, "Thanks"));
			assertEquals(1 + 2, ((ListView) app.view(R.id.ntfc_photo_commentList)).getCount());

			// Seen again from bob's notification: the server counts alice's like and comment.
			app.back();
			assertTrue(app.pump(() -> app.top() instanceof NotificationActivity, 10000));
			app.tap(app.text("bob likes your photo."));
			assertTrue(app.pump(() -> app.text("Liked by 2 people") != null, 60000));
			assertTrue(shown(app, "2 comments"));
			assertEquals("Liked", ((TextView) app.view(R.id.ntfc_photo_btnLike)).getText().toString());
		} finally {
			app.stop();
		}
	}

	/** The user scrolls down the picture's comments until the text shows; tells whether it does. */
	private static boolean shown(AppHost app, String text) {
		ListView list = app.view(R.id.ntfc_photo_commentList);
		return app.pump(() -> {
			list.scrollListBy(list.getHeight());
			return app.text(text) != null;
		}, 60000);
	}
}
