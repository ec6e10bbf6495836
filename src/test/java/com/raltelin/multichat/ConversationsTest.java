/*
 * Follows one conversation with carol through two chat ids. carol leaving the first chat must make
 * the app open a new one, which the next message goes through. Deleting the conversation from the
 * list removes its rows and messages and tells carol that chat closed. A later message from carol
 * starts a listed conversation with a notification. Chat ids are read from the peer's events by
 * chatOf.
 */
package com.raltelin.multichat;

import static com.raltelin.multichat.ChatTest.await;
import static com.raltelin.multichat.ChatTest.count;
import static com.raltelin.multichat.ChatTest.longPress;
import static com.raltelin.multichat.ChatTest.openChat;
import static com.raltelin.multichat.ChatTest.say;
import static com.raltelin.multichat.ChatTest.shows;
import static com.raltelin.multichat.ChatTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;

import com.raltelin.multichat.database.ChatInfoContract;
import com.raltelin.multichat.database.MessageContract;
import com.raltelin.multichat.ui.SwipeFragmentsContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Leaving chats (22) and deleting a conversation: when carol leaves, the app opens a new chat with
 * her to go on; when alice deletes the conversation from her list, she leaves its chat, and
 * carol's next message starts a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {
	@Test
	public void leavingChatsAndDeletingAConversation() throws Exception {
		AppHost app = new AppHost(null);
		try {
			ChatClient carol = openChat(app, "carol", false);
			type(app, "Hello carol");
			String first = chatOf(await(app, "", carol, "<newMessage"));

			carol.request("FBK", "<leaveChat chatId='" + first + "' />");
			// A second conversation row with a non-null chat id other than the first shows the app
			// opened a new chat.
			assertTrue(app.pump(() -> count(ChatInfoContract.contentUri, "contactid = 'carol' and chatid is not null and chatid != '" + first + "'") == 1, 10000));
			type(app, "Still there?");
			String reply = await(app, "", carol, "<newMessage");
			assertTrue(reply.contains("txt='Still there?'"));
			// This id has to match the chatClosed event after the deletion.
			String second = chatOf(reply);

			app.click(R.id.go_back);
			assertTrue(app.pump(() -> app.top() instanceof SwipeFragmentsContainer, 5000));
			assertTrue(app.pump(() -> shows(app.top().findViewById(R.id.conversationList), "carol"), 5000));
			longPress(app, R.id.conversationList, "carol");
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
			// Item 1 of the conversation menu deletes: neither conversation rows nor messages for
			// carol remain.
			assertEquals(0, count(ChatInfoContract.contentUri, "contactid = 'carol'") + count(MessageContract.contentUri, "contactid = 'carol'"));
			assertTrue(await(app, "", carol, "<chatClosed").contains("chatId='" + second + "'"));
			assertTrue(app.pump(() -> shows(app.top().findViewById(R.id.noConversations), app.top().getString(R.string.noConversations)), 5000));

			// carol writes again: a new conversation, listed and announced.
			say(app, carol, "Back again");
			assertTrue(app.pump(() -> shows(app.top().findViewById(R.id.conversationList), "Back again"), 5000));
			NotificationManager notifications = (NotificationManager) app.top().getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification with id 1 carries the text of carol's new message.
			assertEquals("Back again", shadowOf(shadowOf(notifications).getNotification(1)).getContentText());
		} finally {
			app.stop();
		}
	}

	private static String chatOf(String event) {
		// Takes the text between "csi='" and the next quote; an event without that marker throws
		// ArrayIndexOutOfBoundsException.
		return event.split("csi='")[1].split("'")[0];
	}
}
