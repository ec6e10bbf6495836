package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelin.multichat.database.MessageContract;
import com.raltelin.multichat.database.RosterContract;
import com.raltelin.multichat.ui.ChatWindowActivity;
import com.raltelin.multichat.ui.DummyActivity;
import com.raltelin.multichat.ui.SwipeFragmentsContainer;

import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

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
			StartTest.start(app);
			ChatClient carol = new ChatClient();
			carol.request("FBK", "<login user='carol' password='carolpass' />");
			clickRow(app, R.id.pruebalista, "carol");
			assertTrue(app.pump(() -> app.top() instanceof ChatWindowActivity, 5000));

			// The first message waits for the invite's answer; an empty field sends nothing.
			type(app, "Hello carol");
			assertEquals(1, count(MessageContract.contentUri, "ispending = 1"));
			app.click(R.id.sendMessageButton);
			assertEquals(app.top().getString(R.string.EMPTY_MESSAGE), ShadowToast.getTextOfLatestToast());
			assertTrue(await(app, "", carol, "<newMessage").contains("txt='Hello carol'"));
			assertEquals(0, count(MessageContract.contentUri, "ispending = 1"));
			String now = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
			assertTrue(app.pump(() -> app.screen().contains("Hello carol\n\n" + now), 5000));

			// carol answers in the chat the two now share, while alice has it in front.
			String chat = await(app, carol.request("FBK", "<inviteContact contactId='alice' />"), carol, "inviteContactSucceed")
					.split("csi='")[1].split("'")[0];
			carol.request("FBK", "<sendMessage contactId='alice' chatId='" + chat + "' syncId='" + chat + "' message='Hi alice' />");
			assertTrue(app.pump(() -> app.screen().contains("Hi alice"), 5000));
			NotificationManager notifications = (NotificationManager) app.top().getSystemService(Context.NOTIFICATION_SERVICE);
			assertEquals(0, shadowOf(notifications).size());

			// On the main screen the conversation is listed, and carol's next message comes as
			// notification 1, whose tap opens the chat.
			app.click(R.id.go_back);
			assertTrue(app.pump(() -> app.top() instanceof SwipeFragmentsContainer, 5000));
			assertTrue(shows(app.top().findViewById(R.id.conversationList), "carol"));
			carol.request("FBK", "<sendMessage contactId='alice' chatId='" + chat + "' syncId='" + chat + "' message='Are you there?' />");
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

	private static int count(Uri table, String selection) {
		try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(table, null, selection, null, null)) {
			return rows.getCount();
		}
	}

	/** The user types the text into the chat window's field and taps send. */
	private static void type(AppHost app, String text) {
		((EditText) app.top().findViewById(R.id.userText)).setText(text);
		app.click(R.id.sendMessageButton);
	}

	/** Taps the row of the list on the screen that shows the text. */
	private static void clickRow(AppHost app, int listId, String text) {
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

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return true;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text))
				return true;
		}
		return false;
	}

	/** Polls the other user's session until an event holds the text; returns that event. */
	private static String await(AppHost app, String reply, ChatClient client, String text) throws Exception {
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
