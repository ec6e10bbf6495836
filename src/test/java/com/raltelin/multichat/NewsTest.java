package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.ads.AdView;
import com.raltelin.multichat.ui.SwipeFragmentsContainer;
import com.raltelin.multichat.ui.TelcelNewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The server's news from the drawer: one row per item with the image that the server serves, the
 * spinner gone once all are shown, the ad banner below; a row opens the item's page, and a row
 * without a page opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	@Test
	public void theNewsShowTheServersImagesAndOpenTheirPages() throws Exception {
		AppHost app = new AppHost(null);
		try {
			app.server.publishNews("Summer offer", "Chat all summer long.");
			app.server.publishNews("New stickers", "");
			StartTest.start(app);
			app.tap(app.top().findViewById(R.id.BtnSlide));
			app.tap(app.text("News"));
			assertTrue(app.top() instanceof TelcelNewsActivity);
			assertTrue(app.pump(() -> app.top().findViewById(R.id.loadingNews).getVisibility() == View.GONE, 10000));
			ListView list = (ListView) app.top().findViewById(R.id.telcel_news_list);
			assertEquals(2, list.getChildCount());
			for (int i = 0; i < 2; i++)
				assertEquals(320, ((BitmapDrawable) ((ImageView) list.getChildAt(i).findViewById(R.id.newsImage)).getDrawable()).getBitmap().getWidth());
			ViewGroup main = (ViewGroup) app.top().findViewById(R.id.telcelMain);
			assertTrue(main.getChildAt(main.getChildCount() - 1) instanceof AdView);

			list.performItemClick(list.getChildAt(0), 0, 0);
			assertEquals("/site/news/0", android.net.Uri.parse(app.page()).getPath());
			app.back();
			int dialogs = ShadowDialog.getShownDialogs().size();
			list.performItemClick(list.getChildAt(1), 1, 1);
			assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
			app.click(R.id.go_back);
			assertTrue(app.top() instanceof SwipeFragmentsContainer);
		} finally {
			app.stop();
		}
	}
}
