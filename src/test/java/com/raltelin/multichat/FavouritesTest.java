package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.raltelin.multichat.ui.ChatWindowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
	@Test
	public void favourites() throws Exception {
		AppHost app = new AppHost(System.out);
		try {
			for (String name : new String[] { "carol", "dave" })
				new ChatClient().request("FBK", "<login user='" + name + "' password='x' />");
			StartTest.start(app);
			Activity main = app.top();
			ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
			app.swipe(pager, -0.7f);
			for (String name : new String[] { "carol", "dave" }) {
				assertTrue(app.pump(() -> app.text(name) != null, 5000));
				app.tap(app.text(name));
				assertTrue(app.pump(() -> app.top() instanceof ChatWindowActivity, 5000));
				app.click(R.id.isFavorite);
				app.back();
			}
			app.swipe(pager, 0.7f);
			app.swipe(pager, 0.7f);
			ViewGroup gallery = main.findViewById(R.id.contactGallery);
			System.out.println("gallery " + gallery.getChildCount());
			app.tap(gallery.getChildAt(0));
			System.out.println("top " + app.top() + " " + app.top().getIntent().getExtras());
		} finally {
			app.stop();
		}
	}
}
