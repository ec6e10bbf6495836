package com.raltelin.multichat;

import static com.raltelin.multichat.ContactsTest.column;
import static com.raltelin.multichat.ContactsTest.row;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.support.v4.view.ViewPager;

import com.raltelin.multichat.database.ChatInfoContract;
import com.raltelin.multichat.database.RosterContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Contacts that other users of the stand-in server remove or add again leave or join the contacts
 * page; one that a conversation still names stays as a temporary contact.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactRemovalTest {
	@Test
	public void contactsRemovedOrAddedByOthersLeaveOrJoinTheList() throws Exception {
		AppHost app = new AppHost(null);
		try {
			ChatClient carol = new ChatClient();
			carol.request("FBK", "<login user='carol' password='x' />");
			ChatClient dave = new ChatClient();
			dave.request("FBK", "<login user='dave' password='x' />");
			StartTest.start(app);
			((ViewPager) app.top().findViewById(R.id.pager)).setCurrentItem(2);
			assertTrue(app.pump(() -> row(app, "dave") != null && row(app, "carol") != null, 10000));
			// A conversation that still names dave keeps him as a temporary contact.
			ContentValues conversation = new ContentValues();
			conversation.put("contactid", "dave");
			conversation.put("userservice", 3);
			app.top().getContentResolver().insert(ChatInfoContract.contentUri, conversation);
			carol.request("FBK", "<removeContact userName='alice' />");
			dave.request("FBK", "<removeContact userName='alice' />");
			assertTrue(app.pump(() -> row(app, "carol") == null && "1".equals(column(app, RosterContract.contentUri, "istempcontact", "contactid = 'dave'")), 10000));
			carol.request("FBK", "<addContact userName='alice' firstName='Friends' />");
			assertTrue(app.pump(() -> row(app, "carol") != null, 10000));
		} finally {
			app.stop();
		}
	}
}
