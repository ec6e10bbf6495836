package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelin.multichat.database.MessageContract;
import com.raltelin.multichat.ui.ChatWindowActivity;
import com.raltelin.multichat.ui.DummyActivity;
import com.raltelin.multichat.ui.SwipeFragmentsContainer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The chat jobs from the start: alice (the app) chats on Facebook chat with carol, another user of
 * the stand-in server driven through the protocol.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	@Test
	public void sendAndReceiveMessages() throws Exception {
		AppHost app = new AppHost(null);
		try {
			// carol is offline when alice opens the chat: the invite's answer waits for her, and
			// the first message waits for it. An empty field sends nothing.
			ChatClient carol = openChat(app, "carol", true);
			type(app, "Hello carol");
			app.click(R.id.sendMessageButton);
			assertEquals(app.top().getString(R.string.EMPTY_MESSAGE), ShadowToast.getTextOfLatestToast());
			app.pump(() -> false, 2000);
			assertEquals(1, count(MessageContract.contentUri, "ispending = 1"));
			carol.request("FBK", "<login user='carol' password='x' />");
			assertTrue(await(app, "", carol, "<newMessage").contains("txt='Hello carol'"));
			assertEquals(0, count(MessageContract.contentUri, "ispending = 1"));
			// The list shows the message with the time it was written (its stored y,M,d,H,m,s).
			String[] written;
			try (Cursor row = app.top().getContentResolver().query(MessageContract.contentUri, null, null, null, null)) {
				row.moveToFirst();
				written = row.getString(row.getColumnIndex("timestamp")).split(",");
			}
			assertTrue(app.pump(() -> app.screen().contains("Hello carol\n\n" + written[3] + ":" + written[4]), 5000));

			// carol answers in the chat the two now share, while alice has it in front.
			say(app, carol, "Hi alice");
			assertTrue(app.pump(() -> app.screen().contains("Hi alice"), 5000));
			NotificationManager notifications = (NotificationManager) app.top().getSystemService(Context.NOTIFICATION_SERVICE);
			assertEquals(0, shadowOf(notifications).size());

			// On the main screen the conversation is listed, and carol's next message comes as
			// notification 1, whose tap opens the chat.
			app.click(R.id.go_back);
			assertTrue(app.pump(() -> app.top() instanceof SwipeFragmentsContainer, 5000));
			assertTrue(shows(app.top().findViewById(R.id.conversationList), "carol"));
			say(app, carol, "Are you there?");
			assertTrue(app.pump(() -> shadowOf(notifications).getNotification(1) != null, 5000));
			assertEquals("carol", shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle());
			assertEquals("Are you there?", shadowOf(shadowOf(notifications).getNotification(1)).getContentText());
			shadowOf(notifications).getNotification(1).contentIntent.send();
			assertTrue(app.pump(() -> app.top() instanceof ChatWindowActivity, 5000));
			assertEquals(Arrays.asList(ChatWindowActivity.class, DummyActivity.class, ChatWindowActivity.class),
					app.history.subList(4, app.history.size()));
			assertTrue(app.screen().contains("Are you there?"));
			assertEquals(0, shadowOf(notifications).size());
		} finally {
			app.stop();
		}
	}

	/**
	 * The start job, then a user of Facebook chat signs in through the protocol (and out again if
	 * asked) and alice opens the chat with them from her contacts.
	 */
	static ChatClient openChat(AppHost app, String name, boolean signOut) throws Exception {
		StartTest.start(app);
		ChatClient contact = new ChatClient();
		contact.request("FBK", "<login user='" + name + "' password='x' />");
		if (signOut)
			contact.request("FBK", "<logout />");
		clickRow(app, R.id.pruebalista, name);
		assertTrue(app.pump(() -> app.top() instanceof ChatWindowActivity, 5000));
		return contact;
	}

	static int count(Uri table, String selection) {
		try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(table, null, selection, null, null)) {
			return rows.getCount();
		}
	}

	/** The user types the text into the chat window's field and taps send. */
	static void type(AppHost app, String text) {
		((EditText) app.top().findViewById(R.id.userText)).setText(text);
		app.click(R.id.sendMessageButton);
	}

	/** Taps the row of the list on the screen that shows the text. */
	static void clickRow(AppHost app, int listId, String text) {
		ListView list = (ListView) app.top().findViewById(listId);
		app.pump(() -> shows(list, text), 5000);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				return;
			}
		}
		throw new AssertionError(text + " is not in the list");
	}

	static boolean shows(View view, String text) {
		if (view.getVisibility() != View.VISIBLE)
			return false;
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text))
			return true;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text))
				return true;
		}
		return false;
	}

	/** The other user opens (or finds) the chat with alice and says the text in it. */
	static void say(AppHost app, ChatClient client, String text) throws Exception {
		String chat = await(app, client.request("FBK", "<inviteContact contactId='alice' />"), client, "inviteContactSucceed")
				.split("csi='")[1].split("'")[0];
		client.request("FBK", "<sendMessage contactId='alice' chatId='" + chat + "' syncId='" + chat + "' message='" + text + "' />");
	}

	/** Long-presses the row of the list that shows the text, as AbsListView does. */
	static void longPress(AppHost app, int listId, String text) {
		ListView list = (ListView) app.top().findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				View row = list.getChildAt(i);
				int position = list.getFirstVisiblePosition() + i;
				if (!list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position)))
					list.showContextMenuForChild(row);
				app.pump(() -> false, 200);
				return;
			}
		}
		throw new AssertionError(text + " is not in the list");
	}

	/** Polls the other user's session until an event holds the text; returns that event. */
	static String await(AppHost app, String reply, ChatClient client, String text) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!reply.contains(text)) {
			assertTrue(text + " never came", System.currentTimeMillis() < end);
			if (!reply.startsWith("1"))
				app.pump(() -> false, 100);
			reply = client.poll();
		}
		return reply;
	}
}
