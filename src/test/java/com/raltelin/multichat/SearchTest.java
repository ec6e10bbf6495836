/*
 * Seven users sign in on the server first, each through a client of its own, so that every search
 * has known matches. The test then opens the search screen for one service and checks the input
 * rules, the paging, an empty result and the opening of a profile. Results are read through the
 * results helper, which counts only the list's Member items.
 */
package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.raltelin.multichat.session.Member;
import com.raltelin.multichat.ui.LoadMoreListView;
import com.raltelin.multichat.ui.ProfileActivity;
import com.raltelin.multichat.ui.SearchActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** User search from the main screen's drawer: the server's users in pages; a result opens its profile. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Test
	public void searchListsMatchingUsersPageByPageAndOpensAProfile() throws Exception {
		AppHost app = new AppHost(null);
		try {
			// Six of these names contain car in some case, oscar in the middle; dave has none, and
			// carl matches only carla and carlos.
			for (String name : new String[] { "carol", "caroline", "carla", "carmen", "oscar", "carlos", "dave" })
				new ChatClient().request("FBS", "<login user='" + name + "' password='x' />");
			StartTest.start(app);
			app.tap(app.top().findViewById(R.id.BtnSlide));
			app.tap(app.text("Search"));
			app.tap(app.text("Facebook"));
			Activity search = app.top();
			assertEquals(SearchActivity.class, search.getClass());

			// Less than three characters asks nobody.
			search(app, "");
			assertEquals(search.getString(R.string.search_input_empty), ShadowToast.getTextOfLatestToast());
			search(app, "ca");
			assertEquals(search.getString(R.string.search_input_too_short), ShadowToast.getTextOfLatestToast());
			// Gives a request, had one gone out, a second to come back before the list is checked
			// empty.
			app.pump(() -> false, 1000);
			assertEquals(0, results(app).size());

			// Five a page, case aside; the last page ends the search.
			search(app, "CAR");
			assertTrue(app.pump(() -> results(app).size() == 5, 10000));
			assertEquals(search.getString(R.string.search_results), ((android.widget.TextView) app.view(R.id.search_results)).getText());
			// The sixth match comes on the second page, and that short page brings the no-more
			// toast.
			app.tap(((LoadMoreListView) app.view(R.id.searchList)).loadMoreButton);
			assertTrue(app.pump(() -> results(app).size() == 6, 10000));
			assertTrue(app.pump(() -> search.getString(R.string.no_more_results).equals(ShadowToast.getTextOfLatestToast()), 5000));
			assertEquals(Arrays.asList("carol", "caroline", "carla", "carmen", "oscar", "carlos"), results(app));

			search(app, "zzz");
			assertTrue(app.pump(() -> app.text(search.getString(R.string.no_results)) != null, 10000));
			assertEquals(0, results(app).size());

			search(app, "carl");
			assertTrue(app.pump(() -> results(app).size() == 2 && app.text("carla") != null, 10000));
			app.tap(app.text("carla"));
			assertTrue(app.pump(() -> app.top() instanceof ProfileActivity, 5000));
			assertEquals("carla", app.top().getIntent().getStringExtra("szContactId"));
			// Besides the contact, the profile is opened with the service id extra set to 6.
			assertEquals("6", app.top().getIntent().getStringExtra("szServiceId"));
		} finally {
			app.stop();
		}
	}

	/** The user types the text into the search field and taps the search button. */
	private static void search(AppHost app, String text) {
		((EditText) app.view(R.id.search_input)).setText(text);
		app.tap(app.view(R.id.search_button));
	}

	/** The names the result list holds, in order. */
	private static List<String> results(AppHost app) {
		ListAdapter adapter = ((ListView) app.view(R.id.searchList)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Only Member items are names; any other entry the adapter holds is skipped, so it
			// never counts as a result.
			if (adapter.getItem(i) instanceof Member)
				names.add(((Member) adapter.getItem(i)).summary);
		}
		return names;
	}
}
