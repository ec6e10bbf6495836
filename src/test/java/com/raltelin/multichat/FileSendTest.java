package com.raltelin.multichat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelin.multichat.database.ChatInfoContract;
import com.raltelin.multichat.database.FileTransferContract;
import com.raltelin.multichat.datatransfer.FileTransferActivity;
import com.raltelin.multichat.ui.ChatWindowActivity;
import com.raltelin.multichat.ui.SwipeFragmentsContainer;
import com.raltelin.multichat.util.CommonUtilFunctions;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Sending a file from a Yahoo chat (the one service whose chat window attaches files) to erin,
 * another user of the stand-in server driven through the protocol: the storage is browsed, the
 * file is offered, and once erin takes it, it goes in chunks; erin may also deny or cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class FileSendTest {
	@Test
	public void sendsAFileInChunksOnceTakenAndEndsDeniedAndCancelledOffers() throws Exception {
		AppHost app = new AppHost(null);
		try {
			File documents = new File(Environment.getExternalStorageDirectory(), "Documents");
			documents.mkdirs();
			byte[] notes = new byte[50000];
			new Random(1).nextBytes(notes);
			Files.write(new File(documents, "notes.txt").toPath(), notes);
			Files.write(new File(documents, "setup.bat").toPath(), new byte[10]);
			Files.write(new File(documents, "film.mp4").toPath(), new byte[2097153]);
			Files.write(new File(documents, "plan.txt").toPath(), "plan".getBytes());
			Files.write(new File(documents, "list.txt").toPath(), "list".getBytes());
			ChatClient erin = openChat(app);

			// A program file and one over 2 MB are refused; the notes are offered, and go in two
			// chunks once taken.
			attach(app, "Documents");
			tapRow(app, R.id.file_transfer_list, "setup.bat");
			assertEquals(app.top().getString(R.string.unsafe_file), ShadowToast.getTextOfLatestToast());
			tapRow(app, R.id.file_transfer_list, "film.mp4");
			assertEquals(app.top().getString(R.string.MSP_COMMON_FILE_TOO_LARGE), ShadowToast.getTextOfLatestToast());
			tapRow(app, R.id.file_transfer_list, "notes.txt");
			String offer = await(app, erin, "<newFileTransfer");
			assertTrue(offer.contains("fromId='alice' filesSizes='50000' filesNames='notes.txt'"));
			erin.request("YHO", answer(offer, "fileTransferAccept"));
			StringBuilder data = new StringBuilder();
			int chunks = 0;
			for (String event; !(event = await(app, erin, "<fileTransfer")).contains("<fileTransferCompleted"); chunks++)
				data.append(event.split("data='")[1].split("'")[0]);
			assertEquals(2, chunks);
			assertArrayEquals(notes, Base64.getDecoder().decode(data.toString()));
			assertTrue(app.pump(() -> app.screen().contains("File notes.txt sent."), 5000));
			assertEquals("100", ContactsTest.column(app, FileTransferContract.contentUri, "progressStatus", "FileName = 'notes.txt'"));

			// erin denies the plan and cancels the list: both end, and nothing is uploaded.
			attach(app, "Documents");
			tapRow(app, R.id.file_transfer_list, "plan.txt");
			erin.request("YHO", answer(await(app, erin, "<newFileTransfer"), "fileTransferDeny"));
			assertTrue(app.pump(() -> "22".equals(ContactsTest.column(app, FileTransferContract.contentUri, "state", "FileName = 'plan.txt'")), 5000));
			attach(app, "Documents");
			tapRow(app, R.id.file_transfer_list, "list.txt");
			erin.request("YHO", answer(await(app, erin, "<newFileTransfer"), "fileTransferCancel"));
			assertTrue(app.pump(() -> "21".equals(ContactsTest.column(app, FileTransferContract.contentUri, "state", "FileName = 'list.txt'")), 5000));
			app.pump(() -> false, 2000);
			assertEquals("00", erin.poll());

			// Auto-delete goes on after the window comes back from the file picker.
			app.top().findViewById(R.id.autoDeleteMsg).performClick();
			app.pump(() -> false, 1100);
			app.click(R.id.openMenu);
			app.click(R.id.dialog_gallery);
			assertTrue(app.pump(() -> app.top() instanceof FileTransferActivity, 5000));
			app.back();
			ChatTest.type(app, "gone soon");
			assertTrue(app.pump(() -> ChatTest.shows(app.top().findViewById(R.id.messageList), "gone soon"), 5000));
			assertTrue(app.pump(() -> !ChatTest.shows(app.top().findViewById(R.id.messageList), "gone soon"), 30000));
		} finally {
			app.stop();
		}
	}

	/**
	 * Signs alice in on Yahoo (the build's switch lists it), erin being her contact there, and
	 * opens the chat with erin from the contacts page once the server has opened it.
	 */
	static ChatClient openChat(AppHost app) throws Exception {
		CommonUtilFunctions.isMenuVisible = true;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ChatClient erin = new ChatClient();
		erin.request("YHO", "<login user='erin' password='x' />");
		app.toAccounts();
		app.toggleAccount(2);
		((EditText) app.view(R.id.yho_dialog_username)).setText("alice");
		((EditText) app.view(R.id.yho_dialog_password)).setText("secret");
		app.click(android.R.id.button1);
		assertTrue(app.pump(() -> app.accountState(2).equals("(Online)"), 10000));
		app.click(R.id.btnGoToContactList);
		assertTrue(app.pump(() -> app.top() instanceof SwipeFragmentsContainer, 10000));
		((ViewPager) app.top().findViewById(R.id.pager)).setCurrentItem(2);
		tapRow(app, R.id.pruebalista, "erin");
		assertTrue(app.pump(() -> app.top() instanceof ChatWindowActivity
				&& ContactsTest.column(app, ChatInfoContract.contentUri, "chatid", "contactid = 'erin'") != null, 10000));
		return erin;
	}

	/** Opens the chat's attach menu, chooses a file from the storage and opens the folder. */
	static void attach(AppHost app, String folder) {
		app.click(R.id.openMenu);
		app.click(R.id.dialog_gallery);
		assertTrue(app.pump(() -> app.top() instanceof FileTransferActivity, 5000));
		tapRow(app, R.id.file_transfer_list, folder);
	}

	/** Taps the row of the list on the screen that shows the text. */
	static void tapRow(AppHost app, int listId, String text) {
		assertTrue(text + " is not listed", app.pump(() -> row(app.top().findViewById(listId), text) != null, 10000));
		ListView list = (ListView) app.top().findViewById(listId);
		View row = row(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		app.pump(() -> false, 300);
	}

	private static View row(View list, String text) {
		for (int i = 0; list instanceof ListView && i < ((ListView) list).getChildCount(); i++) {
			if (shows(((ListView) list).getChildAt(i), text))
				return ((ListView) list).getChildAt(i);
		}
		return null;
	}

	private static boolean shows(View view, String text) {
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return true;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text))
				return true;
		}
		return false;
	}

	/** The other user's answer (e.g. fileTransferAccept) to the transfer event. */
	static String answer(String event, String element) {
		String ids = event.substring(event.indexOf(" chatId='"), event.lastIndexOf("'") + 1);
		return "<" + element + ids + " />";
	}

	/** Polls the other user's session, the app running meanwhile, until an event holds the text. */
	static String await(AppHost app, ChatClient client, String text) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		String event = "";
		while (!event.contains(text)) {
			assertTrue(text + " never came", System.currentTimeMillis() < end);
			if (!event.startsWith("1"))
				app.pump(() -> false, 100);
			event = client.poll();
		}
		return event;
	}
}
