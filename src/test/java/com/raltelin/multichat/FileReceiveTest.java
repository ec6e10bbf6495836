package com.raltelin.multichat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;

import com.raltelin.multichat.database.ChatInfoContract;
import com.raltelin.multichat.database.FileTransferContract;
import com.raltelin.multichat.datatransfer.FileTransferActivity;
import com.raltelin.multichat.ui.ChatWindowActivity;
import com.raltelin.multichat.ui.SwipeFragmentsContainer;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Receiving files in the Yahoo chat from erin, another user of the stand-in server driven through
 * the protocol: an offer shows in the chat (notification 4 while the chat is closed), and the user
 * accepts it into a folder, where it is saved, or declines it.
 */
@RunWith(RobolectricTestRunner.class)
public class FileReceiveTest {
	@Test
	public void savesAnAcceptedFileInTheChosenFolderAndDeclinesAnother() throws Exception {
		AppHost app = new AppHost(null);
		try {
			File download = new File(Environment.getExternalStorageDirectory(), "Download");
			download.mkdirs();
			ChatClient erin = FileSendTest.openChat(app);
			String chat = ContactsTest.column(app, ChatInfoContract.contentUri, "chatid", "contactid = 'erin'");
			app.click(R.id.go_back);
			assertTrue(app.pump(() -> app.top() instanceof SwipeFragmentsContainer, 5000));

			byte[] report = new byte[45000];
			new Random(2).nextBytes(report);
			erin.request("YHO", "<fileSend chatId='" + chat + "' syncId='" + chat + "' fileName='report.pdf' fileSize='45000' />");
			NotificationManager notifications = (NotificationManager) app.top().getSystemService(Context.NOTIFICATION_SERVICE);
			assertTrue(app.pump(() -> shadowOf(notifications).getNotification(4) != null, 10000));
			assertEquals("File received from erin", shadowOf(shadowOf(notifications).getNotification(4)).getContentText());

			// The notice opens erin's chat, where the offer is taken; leaving the folder choice first
			// takes nothing.
			assertTrue(app.tapNotification(4));
			assertTrue(app.pump(() -> app.top() instanceof ChatWindowActivity, 5000));
			FileSendTest.tapRow(app, R.id.messageList, "report.pdf");
			app.click(android.R.id.button1);
			assertTrue(app.pump(() -> app.top() instanceof FileTransferActivity, 5000));
			app.back();
			assertTrue(app.pump(() -> app.top() instanceof ChatWindowActivity, 5000));
			assertEquals("30", ContactsTest.column(app, FileTransferContract.contentUri, "state", "FileName = 'report.pdf'"));
			FileSendTest.tapRow(app, R.id.messageList, "report.pdf");
			app.click(android.R.id.button1);
			assertTrue(app.pump(() -> app.top() instanceof FileTransferActivity, 5000));
			FileSendTest.tapRow(app, R.id.file_transfer_list, "Download");
			shadowOf(app.top()).clickMenuItem(0);
			String accepted = FileSendTest.await(app, erin, "<fileTransferAccepted");
			erin.request("YHO", FileSendTest.answer(accepted, "fileUpload"));
			String data = Base64.getEncoder().encodeToString(report);
			// The first chunk's reply is 50,081 bytes long: its length prefix, 0xC3 0xA1, reads as one
			// UTF-8 character.
			for (String chunk : new String[] { data.substring(0, 49992), data.substring(49992) })
				erin.request("YHO", FileSendTest.answer(accepted, "fileData").replace(" />", " data='" + chunk + "' />"));
			assertTrue(app.pump(() -> app.screen().contains("File report.pdf received."), 10000));
			assertArrayEquals(report, Files.readAllBytes(new File(download, "report.pdf").toPath()));

			// A song is declined: erin hears so, and the offer is done.
			erin.request("YHO", "<fileSend chatId='" + chat + "' syncId='" + chat + "' fileName='song.mp3' fileSize='3' />");
			FileSendTest.tapRow(app, R.id.messageList, "song.mp3");
			app.click(android.R.id.button2);
			assertTrue(FileSendTest.await(app, erin, "<fileTransferDenied").contains("fileName='song.mp3'"));
			assertEquals("22", ContactsTest.column(app, FileTransferContract.contentUri, "state", "FileName = 'song.mp3'"));
			FileSendTest.tapRow(app, R.id.messageList, "song.mp3");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			app.stop();
		}
	}
}
