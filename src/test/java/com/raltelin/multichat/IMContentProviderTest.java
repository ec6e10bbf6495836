package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.raltelin.multichat.database.AccountsContract;
import com.raltelin.multichat.database.AllPicturesContract;
import com.raltelin.multichat.database.AuthorityConstants;
import com.raltelin.multichat.database.ContactImageContract;
import com.raltelin.multichat.database.FeedsContract;
import com.raltelin.multichat.database.RosterContract;
import com.raltelin.multichat.database.SyncIdContract;
import com.raltelin.multichat.database.UserGroupContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * IMContentProvider as the app uses it: the start job writes and reads its tables through it, and
 * the provider's own rules (row ids, replacing rows, bulk insert, raw SQL).
 */
@RunWith(RobolectricTestRunner.class)
public class IMContentProviderTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private String read(Uri uri, String selection, String column) {
		try (Cursor cursor = resolver.query(uri, null, selection, null, null)) {
			assertEquals(uri + " " + selection, 1, cursor.getCount());
			cursor.moveToFirst();
			return cursor.getString(cursor.getColumnIndexOrThrow(column));
		}
	}

	private static ContentValues values(String... namesAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < namesAndValues.length; i += 2)
			values.put(namesAndValues[i], namesAndValues[i + 1]);
		return values;
	}

	@Test
	public void theAppKeepsAccountsGroupsContactsAndSettingsInTheProvider() throws Exception {
		AppHost app = new AppHost(null);
		try {
			StartTest.start(app);
			assertEquals("alice", read(AccountsContract.contentUri, "service = 6", "username"));
			assertEquals("21", read(AccountsContract.contentUri, "service = 6", "loginstate"));
			assertEquals("6", read(UserGroupContract.contentUri, "userservice = 6", "userservice"));
			assertEquals("6", read(SyncIdContract.contentUri, "service = 6 AND type = 'Contact'", "service"));
			assertEquals("http://localhost:80/signin/FBK?c=",
					read(AuthorityConstants.customQueryUri, "SELECT fbkauth FROM builds", "fbkauth"));
			assertEquals("1", read(RosterContract.contentUri, "contactid = 'bob'", "status"));

			// bob goes away: the app updates his one roster row.
			ChatClient bob = new ChatClient();
			bob.request("FBS", "<login user='bob' password='bobpass' />");
			bob.request("FBS", "<setPresence presence='2' status='lunch' />");
			assertTrue(app.pump(() -> "2".equals(read(RosterContract.contentUri, "contactid = 'bob'", "status")), 10000));
		} finally {
			app.stop();
		}
	}

	@Test
	public void rowIdsReplacedRowsBulkInsertAndRawSql() {
		// _id is the row id: the uri an insert returns reaches the row, in the table it names.
		resolver.insert(RosterContract.contentUri, values("contactid", "bob", "groupid", "g", "displayname", "Bob"));
		Uri bob = resolver.insert(RosterContract.contentUri, values("contactid", "bob", "groupid", "g", "displayname", "Bobby"));
		assertEquals("Bobby", read(bob, null, "displayname"));
		assertEquals("Bobby", read(RosterContract.contentUri, null, "displayname"));
		resolver.insert(AllPicturesContract.contentUri, values("imageid", "bob", "size", "S"));
		Uri picture = resolver.insert(ContactImageContract.contentUri, values("contactid", "bob", "size", "S"));
		assertEquals(1, resolver.update(picture, values("size", "L"), null, null));
		assertEquals("L", read(picture, null, "size"));
		assertEquals("S", read(AllPicturesContract.contentUri, null, "size"));

		// A bulk insert replaces feeds of the same id and leaves open cursors working.
		Cursor feeds = resolver.query(FeedsContract.contentUri, null, null, null, null);
		resolver.bulkInsert(FeedsContract.contentUri, new ContentValues[] { values("feedid", "1_2", "feedtext", "first"),
				values("feedid", "1_3", "feedtext", "second") });
		resolver.bulkInsert(FeedsContract.contentUri, new ContentValues[] { values("feedid", "1_2", "feedtext", "edited") });
		assertEquals(2, feeds.getCount());
		feeds.close();
		assertEquals("edited", read(FeedsContract.contentUri, "feedid = '1_2'", "feedtext"));

		// Raw SQL (customquery) runs statements that return no rows, as the favourites send them.
		resolver.query(AuthorityConstants.customQueryUri, null, "UPDATE roster SET isfavorite = 1 WHERE contactid = 'bob'", null, null).close();
		assertEquals("1", read(RosterContract.contentUri, null, "isfavorite"));

		// A second account for a service and an unknown uri are refused without an exception.
		assertTrue(resolver.insert(AccountsContract.contentUri, values("service", "6", "userid", "a", "username", "a", "password", "p", "secret", "")) != null);
		assertNull(resolver.insert(AccountsContract.contentUri, values("service", "6", "userid", "b", "username", "b", "password", "p", "secret", "")));
		assertNull(resolver.query(Uri.withAppendedPath(RosterContract.contentUri, "all"), null, null, null, null));

		// Two contacts of the same name stay two rows in the contact list's order.
		resolver.insert(RosterContract.contentUri, values("contactid", "bob2", "groupid", "g", "displayname", "Bobby"));
		try (Cursor contacts = resolver.query(RosterContract.contentUri, null, null, null, "status,UPPER(displayname)")) {
			assertEquals(2, contacts.getCount());
		}
	}
}
