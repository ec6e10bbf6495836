/*
 * Signs alice in to Yahoo through the accounts screen's username/password dialog while the chat
 * client is signed in as dave, then opens dave's chat from the contact list. It picks the emoticon
 * tagged ";;)" from the insert menu's dialog and sends it. It then checks both ends: what dave's
 * client receives, and how the message list renders the sent row.
 */
package com.raltelin.multichat;

import static com.raltelin.multichat.ChatTest.await;
import static com.raltelin.multichat.ChatTest.clickRow;
import static com.raltelin.multichat.ChatTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelin.multichat.ui.ChatWindowActivity;
import com.raltelin.multichat.ui.SwipeFragmentsContainer;
import com.raltelin.multichat.util.AccountSyncManager;
import com.raltelin.multichat.util.CommonUtilFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Yahoo's emoticons: in a Yahoo chat the insert menu's emoticon button opens Yahoo's smiley
 * dialog, and the sent message shows the emoticon as an image.
 */
@RunWith(RobolectricTestRunner.class)
public class YahooChatTest {
	@Test
	public void yahooSmileysFromTheInsertMenu() throws Exception {
		// The build's switch that lists Yahoo on the accounts screen.
		CommonUtilFunctions.isMenuVisible = true;
		AppHost app = new AppHost(null);
		try {
			ChatClient dave = new ChatClient();
			dave.request("YHO", "<login user='dave' password='x' />");
			app.toAccounts();
			// Row 2 is Yahoo; its switch opens the credentials dialog instead of a web page, and
			// button1 confirms it.
			app.toggleAccount(2);
			((EditText) app.view(R.id.yho_dialog_username)).setText("alice");
			((EditText) app.view(R.id.yho_dialog_password)).setText("secret1");
			app.click(android.R.id.button1);
			// The account appears in AccountSyncManager once the sign-in reply is handled, and the
			// contact list button is pressed only after that.
			assertTrue(app.pump(() -> AccountSyncManager.INSTANCE.getAccount((byte) 2) != null, 10000));
			app.click(R.id.btnGoToContactList);
			assertTrue(app.pump(() -> app.top() instanceof SwipeFragmentsContainer, 10000));
			clickRow(app, R.id.pruebalista, "dave");
			assertTrue(app.pump(() -> app.top() instanceof ChatWindowActivity, 5000));

			app.click(R.id.openMenu);
			app.click(R.id.dialog_emot);
			// The emoticon dialog's buttons carry their symbol as a tag, so this finds the ";;)"
			// button in the latest dialog's window; clicking it writes the symbol into the text
			// field.
			ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(";;)").performClick();
			EditText field = (EditText) app.top().findViewById(R.id.userText);
			assertEquals(";;)", field.getText().toString());
			app.click(R.id.sendMessageButton);
			// await returns what dave's client heard up to a newMessage element; the emoticon
			// travels as the plain text attribute, not as an image.
			assertTrue(await(app, "", dave, "<newMessage").contains("txt=';;)'"));
			ListView chat = (ListView) app.top().findViewById(R.id.messageList);
			assertTrue(app.pump(() -> shows(chat, ";;)"), 5000));
			// The sent message is the first row shown, and its text must hold exactly one
			// ImageSpan where ";;)" was.
			Spanned sent = (Spanned) ((TextView) chat.getChildAt(0).findViewById(R.id.messageDialog)).getText();
			assertEquals(1, sent.getSpans(0, sent.length(), ImageSpan.class).length);
		} finally {
			app.stop();
		}
	}
}
