/*
 * Drives the chat screen of a Robolectric-hosted app against a peer, carol, opened by openChat.
 * The test sends a message that starts with an emoticon and checks it is drawn as an image. It
 * taps a link and checks the page opened. It copies one message and deletes the other from the
 * long-press menu, then works the favourite, hide and auto-delete buttons. The helpers read only
 * the list's current child views, so they see rows that are laid out. Each app.pump call gets a
 * condition and a limit in milliseconds, and app.stop runs in finally whatever fails.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelin.multichat.database.MessageContract;
import com.raltelin.multichat.database.RosterContract;
import com.raltelin.multichat.ui.WebDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The chat window's own jobs: an emoticon from Facebook's smiley dialog, a link, copy and delete
 * of a message, favourite, hide and auto-delete. Native graphics lay the text out, so a tap finds
 * the link under it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatWindowTest {
	@Test
	public void emoticonsLinksAndMessageActions() throws Exception {
		AppHost app = new AppHost(null);
		try {
			ChatClient carol = openChat(app, "carol", false);
			app.click(R.id.openMenu);
			// The emoticon dialog's buttons carry their emoticon text as tag; clicking one must
			// both fill the text field and close the dialog, as the next two checks show.
			ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(":)").performClick();
			EditText field = (EditText) app.top().findViewById(R.id.userText);
			assertEquals(":)", field.getText().toString());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// The field already holds ":)", so the sent text is ":) hi" and starts with the
			// emoticon.
			type(app, field.getText() + " hi");
			// The peer receives the emoticon as plain characters; only the list draws it as an
			// image.
			assertTrue(await(app, "", carol, "<newMessage").contains("txt=':) hi'"));
			assertTrue(app.pump(() -> shows(app.top().findViewById(R.id.messageList), ":) hi"), 5000));
			Spanned sent = (Spanned) row(app, ":) hi").getText();
			// The span of the first ImageSpan starts at offset 0, so the image replaces the
			// leading ":)" and not some later text.
			assertEquals(0, sent.getSpanStart(sent.getSpans(0, sent.length(), ImageSpan.class)[0]));

			// carol's link opens in the app's web dialog.
			say(app, carol, "look at www.example.org");
			assertTrue(app.pump(() -> shows(app.top().findViewById(R.id.messageList), "look at www.example.org"), 5000));
			TextView link = row(app, "look at www.example.org");
			// The offset of "example" falls inside the link, never on the "look at " before it;
			// native graphics give a real Layout, so the offset maps to screen coordinates.
			tap(link, link.getText().toString().indexOf("example"));
			WebDialog page = (WebDialog) ShadowDialog.getLatestDialog();
			// The message holds a bare host, and the loaded URL carries the http scheme in front
			// of it.
			assertEquals("http://www.example.org", shadowOf(find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
			page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertFalse(page.isShowing());

			// Copy one message, delete the other.
			longPress(app, R.id.messageList, ":) hi");
			// Item 0 of the message menu copies; trim lets the check pass if whitespace surrounds
			// the clipboard text.
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
			ClipboardManager clipboard = (ClipboardManager) app.top().getSystemService(Context.CLIPBOARD_SERVICE);
			assertEquals(":) hi", clipboard.getText().toString().trim());
			longPress(app, R.id.messageList, "look at www.example.org");
			// Item 1 deletes. Afterwards carol's table keeps exactly one message, the copied ":)
			// hi".
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
			assertTrue(app.pump(() -> !shows(app.top().findViewById(R.id.messageList), "look at www.example.org"), 5000));
			assertEquals(1, count(MessageContract.contentUri, "contactid = 'carol'"));

			// Favourite, hide and auto-delete.
			app.click(R.id.isFavorite);
			assertEquals(app.top().getString(R.string.added_fav_contact), ShadowToast.getTextOfLatestToast());
			assertEquals(1, count(RosterContract.contentUri, "contactid = 'carol' and isfavorite = 1"));
			type(app, "second");
			assertTrue(app.pump(() -> shows(app.top().findViewById(R.id.messageList), "second"), 5000));
			app.click(R.id.hideMessage);
			// With ":) hi" and "second" in the list, hiding leaves one row visible and the second
			// click brings both back.
			assertEquals(1, visibleRows(app));
			app.click(R.id.hideMessage);
			assertEquals(2, visibleRows(app));
			app.top().findViewById(R.id.autoDeleteMsg).performClick();
			// The condition is never true, so this only lets 1100 ms pass before the next message
			// is sent.
			app.pump(() -> false, 1100);
			type(app, "gone soon");
			assertTrue(app.pump(() -> shows(app.top().findViewById(R.id.messageList), "gone soon"), 5000));
			app.pump(() -> false, 5000);
			// After 5 s the auto-deleted message is still shown; the next line then allows up to
			// 30 s more for it to go.
			assertTrue(shows(app.top().findViewById(R.id.messageList), "gone soon"));
			assertTrue(app.pump(() -> !shows(app.top().findViewById(R.id.messageList), "gone soon"), 30000));
			// Only the new message went; the two earlier ones stay.
			assertEquals(2, visibleRows(app));
		} finally {
			app.stop();
		}
	}

	/** The message text of the row that shows the text. */
	private static TextView row(AppHost app, String text) {
		ListView list = (ListView) app.top().findViewById(R.id.messageList);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				TextView self = (TextView) list.getChildAt(i).findViewById(R.id.messageDialog);
				// A row shows messageDialog or contact_text_chat_row, whichever is visible; the
				// visible one is returned.
				return self.isShown() ? self : (TextView) list.getChildAt(i).findViewById(R.id.contact_text_chat_row);
			}
		}
		// Only child views that exist count, so a row scrolled out of the list is reported missing
		// too.
		throw new AssertionError(text + " is not in the chat");
	}

	private static int visibleRows(AppHost app) {
		ListView list = (ListView) app.top().findViewById(R.id.messageList);
		int visible = 0;
		for (int i = 0; i < list.getChildCount(); i++)
			visible += list.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		return visible;
	}

	/** Taps the text view on the character at the offset. */
	private static void tap(TextView view, int offset) {
		Layout layout = view.getLayout();
		int line = layout.getLineForOffset(offset);
		// Padding is added because Layout coordinates start inside it; the extra pixel puts x
		// inside the character rather than on its left edge, and y is the middle of its line.
		float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset) + 1;
		float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down and an up at the same point 50 ms apart make one tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Searches depth first and returns the view itself or the first match in child order, or null
	 * when none is found.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}
}
