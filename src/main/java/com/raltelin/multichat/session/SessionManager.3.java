/*
 * Turns parsed server events into content-provider writes and UI messages for chats, file
 * transfers, album and feed pictures, and queues outgoing session requests. Each handler parses
 * the raw string with ProtocolConverter.parseMessage and casts the result to the model it expects.
 * It then reads and writes rows through the application ContentResolver and calls notifyChange so
 * that observers reload. The file-transfer handlers coordinate with each other only through the
 * stored state values and the marker transfer ids in the message and transfer tables. They wake
 * the open chat window through ChatWindowActivity.activeInstance.uiHandler. Each handler catches a
 * ResponseException and logs it, so the exception never reaches the caller.
 */
package com.raltelin.multichat.session;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.raltelin.multichat.MPNotificationManager;
import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.R;
import com.raltelin.multichat.database.AccountDao;
import com.raltelin.multichat.database.ChatInfoContract;
import com.raltelin.multichat.database.FeedAttachContract;
import com.raltelin.multichat.database.FileTransferContract;
import com.raltelin.multichat.database.MessageContract;
import com.raltelin.multichat.database.RosterContract;
import com.raltelin.multichat.model.AccountValue;
import com.raltelin.multichat.network.QueuedRequest;
import com.raltelin.multichat.network.RequestScheduler;
import com.raltelin.multichat.parser.ResponseException;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.ui.ChatWindowActivity;
import com.raltelin.multichat.ui.ConversationsList;
import com.raltelin.multichat.ui.FeedList;
import com.raltelin.multichat.ui.UnifiedContactList2;
import com.raltelin.multichat.util.AlbumCacheManager;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.TaskStatus;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SessionManager {
    private ConversationsList conversationsList;
    private UnifiedContactList2 contactList;
    private FeedList feedList;

    /**
     * Static and public, so every instance shares this one list and any class can change it.
     */
    public static List pendingItems = new ArrayList();

    private Handler backgroundHandler;
    /**
     * handleFileTransferComplete resets this to 0 whenever it parses a completion event, whatever
     * the event's status.
     */
    private int pendingCount = 0;
    private int retryCount = 0;
    /**
     * Built with this instance, so the handler can call back into this manager.
     */
    private RetryHandler messageHandler = new RetryHandler(this);

    /**
     * These four timestamps are static and shared by every instance; clearDates sets some of them
     * back to null.
     */
    public static Date lastLoginTime = null;
    public static Date earliestNotificationDate = null;
    public static Date lastSyncTime = null;
    public static Date earliestFeedDate = null;

    /**
     * Package-private so other classes in the package can assign it; when it is set, denials and
     * cancellations post a Message with arg1 101 to its handler.
     */
    DataTransferThread chatHolder = null;
    /**
     * Only handleFileTransferCancelled posts to this thread, using the same arg1 101 message it
     * sends to chatHolder.
     */
    private DataTransferThread backupThread = null;
    private static Handler handler;
    private Handler notificationHandler;

    /**
     * Records that another contact joined an existing chat. It copies conversationid and syncid
     * from the first stored row for the chat id into a new ChatInfo row, marked as neither single
     * nor pending. It then inserts a type-2 message that holds the localized join text. If no row
     * has that chat id, nothing is written and no UI message is sent.
     */
    private void handleAttendeeJoin(int service, int type, String data) {
        try {
            AttendeeJoinInfo dataItem = (AttendeeJoinInfo) ProtocolConverter.parseMessage(data, type);
            Cursor cursorChat;
            String conversationid;
            String selection = "chatid=?";
            cursorChat = MultichatApplication.getInstance().getAppContext().getContentResolver().query(ChatInfoContract.contentUri, null, selection, new String[] { String.valueOf(dataItem.chatId) }, null);
            if (cursorChat.moveToFirst()) {
                conversationid = cursorChat.getString(cursorChat.getColumnIndex("conversationid"));
                String syncid = cursorChat.getString(cursorChat.getColumnIndex("syncid"));
                ContentValues chatValues = new ContentValues();
                chatValues.put("syncid", syncid);
                chatValues.put("chatid", dataItem.chatId);
                chatValues.put("conversationid", conversationid);
                chatValues.put("userservice", dataItem.service);
                chatValues.put("issingle", false);
                chatValues.put("ispending", false);
                MultichatApplication.getInstance().getAppContext().getContentResolver().insert(ChatInfoContract.contentUri, chatValues);

                // Only a chat window in the foreground receives message 103 with the conversation
                // id; otherwise the stored rows alone carry the change.
                if (CommonUtilFunctions.getContext() instanceof ChatWindowActivity) {
                    Message joinMsg = new Message();
                    joinMsg.what = 103;
                    joinMsg.obj = conversationid;
                    ChatWindowActivity.activeInstance.uiHandler.sendMessage(joinMsg);
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put("messagetype", (byte) 2);
                contentValues.put("chatid", dataItem.chatId);
                contentValues.put("syncid", syncid);
                contentValues.put("conversationid", conversationid);
                contentValues.put("contactid", dataItem.contactId);
                contentValues.put("userservice", dataItem.service);

                String selectionRoster = "contactid=?";
                cursorChat = MultichatApplication.getInstance().getAppContext().getContentResolver().query(RosterContract.contentUri, null, selectionRoster, new String[] { String.valueOf(dataItem.contactId) }, null);
                // The name comes from the roster: a displayname of null or "" falls back to
                // username, so displayname "" with username "u1" gives "u1". When the contact has
                // no roster row, the display name carried in the event is used instead.
                if(cursorChat.moveToFirst()) {
                    String name = cursorChat.getString(cursorChat.getColumnIndex("displayname"));
                    if(name==null || name.equalsIgnoreCase("")){
                        name = cursorChat.getString(cursorChat.getColumnIndex("username"));
                    }
                    String othercontactjoined = MultichatApplication.getInstance().getResources().getString(R.string.contact_joined);
                    othercontactjoined = CommonUtilFunctions.replacePlaceholder(othercontactjoined, name);
                    contentValues.put("message", othercontactjoined);
                } else{
                    String othercontactjoined = MultichatApplication.getInstance().getResources().getString(R.string.contact_joined);
                    othercontactjoined = CommonUtilFunctions.replacePlaceholder(othercontactjoined, dataItem.displayName);
                    contentValues.put("message", othercontactjoined);
                }

                // Calling notifyChange after the insert lets message observers reload the
                // conversation with the new join line.
                MultichatApplication.getInstance().getAppContext().getContentResolver().insert(MessageContract.contentUri, contentValues);
                MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(MessageContract.contentUri, null);
            }
            cursorChat.deactivate();
            cursorChat.close();
        } catch (ResponseException e) {
            Log.e("SessionManager - onNewAttendeeJoin","ParserException");
        }
    }

    /**
     * Runs when the peer accepts an outgoing transfer. Once the rows carrying the marker id are
     * renamed in both tables, the transfer row is looked up by the new id. Its stored SyncId and
     * Size are copied into the parsed message before that message is passed to sendFileTransfer.
     */
    private void handleFileTransferAccepted(int service, int type, String data) {
        try {
            FileTransferMessage dataItem = (FileTransferMessage) ProtocolConverter.parseMessage(data, type);
            // replace the pending placeholder id with the transfer id now assigned
            ContentValues args = new ContentValues();
            args.put("filetransferid", dataItem.transferId);
            MultichatApplication.getInstance().getAppContext().getContentResolver().update(MessageContract.contentUri, args, "filetransferid='007007'", null);
            MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(MessageContract.contentUri, null);
            // The transfer table is renamed too. The query below searches by the new id, so this
            // update must run first, or no row is found and nothing is sent.
            ContentValues values = new ContentValues();
            values.put("TransferId", dataItem.transferId);
            MultichatApplication.getInstance().getAppContext().getContentResolver().update(FileTransferContract.contentUri, values, "TransferId='007007'", null);
            MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(FileTransferContract.contentUri, null);

            String selection = "TransferId=?";
            Cursor historyCursor = MultichatApplication.getInstance().getAppContext().getContentResolver().query(FileTransferContract.contentUri, null, selection, new String[] { String.valueOf(dataItem.transferId) }, null);
            // If no transfer row carried the marker, the cursor is empty and sendFileTransfer is
            // skipped.
            if (historyCursor.moveToFirst()) {
                dataItem.syncId = historyCursor.getString(historyCursor.getColumnIndex("SyncId"));
                dataItem.size = historyCursor.getString(historyCursor.getColumnIndex("Size"));
                MPService.getInstance().getSession().sendFileTransfer(dataItem);
            }
            historyCursor.deactivate();
            historyCursor.close();
        } catch (ResponseException e) {
            Log.e("SessionManager - onFileTransferAccepted","ParserException");
        }
    }

    /**
     * Runs when the peer refuses a transfer in this chat. Transfer rows in state 25 take the id
     * '014014', state 22 and progress 100. Message rows still holding '007007' take the same
     * '014014' id, so both tables end up with the same marker.
     */
    private void handleFileTransferDenied(int service, int type, String data) {
        try {
            FileTransferMessage dataItem = (FileTransferMessage) ProtocolConverter.parseMessage(data, type);
            String[] chatArgs = new String[] { String.valueOf(dataItem.chatId) };
            String selection = "chatId=? and state=25";
            ContentValues args = new ContentValues();
            args.put("TransferId", "014014");
            args.put("state", 22);
            args.put("progressStatus", 100);
            MultichatApplication.getInstance().getAppContext().getContentResolver().update(FileTransferContract.contentUri, args, selection, chatArgs);

            selection = "chatid=? and filetransferid='007007'";
            args = new ContentValues();
            args.put("filetransferid", "014014");
            MultichatApplication.getInstance().getAppContext().getContentResolver().update(MessageContract.contentUri, args, selection, chatArgs);

            MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(MessageContract.contentUri, null);
            MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(FileTransferContract.contentUri, null);
            // What 26 is the same code that the complete and cancel handlers post after they
            // change transfer rows.
            Message fileLoadMsg = new Message();
            fileLoadMsg.what = 26;
            ChatWindowActivity.activeInstance.uiHandler.sendMessage(fileLoadMsg);
            if (chatHolder != null) {
                Message msg = new Message();
                msg.arg1 = 101;
                chatHolder.getHandler().sendMessage(msg);
            }
        } catch (ResponseException e) {
            Log.e("SessionManager - onFileTransferDenied","ParserException");
        }
    }

    /**
     * Applies the final status of a transfer to this chat's transfer rows that are in state 25.
     * SUCCEEDED sets state 26 and progress 100, and adds a type-2 message linked to the transfer
     * id; that message reuses the conversationid of the first message already carrying the id.
     * CANCELED sets state 21 and FAILED sets state 27, both with progress 100.
     */
    private void handleFileTransferComplete(int service, int type, String data) {
        try {
            FileTransferMessage dataItem = (FileTransferMessage) ProtocolConverter.parseMessage(data, type);
            pendingCount = 0;
            Cursor cursor;

            Message msg = new Message();
            String selection = "chatId=? and state=25";
            String[] selectionArgs = new String[] { String.valueOf(dataItem.chatId) };
            cursor = MultichatApplication.getInstance().getAppContext().getContentResolver().query(FileTransferContract.contentUri, null, selection, selectionArgs, null);
            // If the chat has no state-25 row, no table changes and the chat window gets no
            // message.
            if (cursor.moveToFirst()) {
                String fromId=cursor.getString(cursor.getColumnIndex("FromId"));
                AccountDao account = new AccountDao(MultichatApplication.getInstance().getAppContext());
                AccountValue accountValue = account.findByService((byte) cursor.getShort(cursor.getColumnIndex("Service")));
                ContentValues cv = new ContentValues();
                String fileName = cursor.getString(cursor.getColumnIndex("FileName"));
                if (dataItem.status != TaskStatus.CANCELED && dataItem.status != TaskStatus.FAILED) {
                    if (dataItem.status == TaskStatus.SUCCEEDED) {
                        String contextMessage = null;
                        // Comparing FromId with the account userId for the row's service chooses
                        // the text: equal means this user sent the file, so fileTransferCompleted
                        // is used, otherwise fileTransferReceived. The placeholder is then filled
                        // with the stored FileName.
                        if(fromId.equals(accountValue.userId)) {
                            contextMessage = MultichatApplication.getInstance().getResources().getString(R.string.fileTransferCompleted);
                        } else {
                            contextMessage = MultichatApplication.getInstance().getResources().getString(R.string.fileTransferReceived);
                        }

                        contextMessage = CommonUtilFunctions.replacePlaceholder(contextMessage, fileName);
                        cv.put("state", 26);
                        cv.put("progressStatus", 100);

                        String messageSelection = "filetransferid=?";
                        Cursor cursorChat = MultichatApplication.getInstance().getAppContext().getContentResolver().query(MessageContract.contentUri, null, messageSelection, new String[] { String.valueOf(dataItem.transferId) }, null);
                        cursorChat.moveToFirst();
                        String conversationid = cursorChat.getString(cursorChat.getColumnIndex("conversationid"));

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("messagetype", (byte) 2);
                        contentValues.put("filetransferid", dataItem.transferId);
                        contentValues.put("filename", dataItem.fileName);
                        contentValues.put("chatid", dataItem.chatId);
                        contentValues.put("syncid", dataItem.syncId);
                        contentValues.put("conversationid", conversationid);
                        contentValues.put("userservice", dataItem.service);
                        MultichatApplication.getInstance().getAppContext().getContentResolver().insert(MessageContract.contentUri, contentValues);
                    }
                } else {
                    if (dataItem.status == TaskStatus.CANCELED) {
                        cv.put("state", 21);
                        cv.put("progressStatus", 100);
                    } else if (dataItem.status == TaskStatus.FAILED) {
                        cv.put("state", 27);
                        cv.put("progressStatus", 100);
                    }
                }
                // The update reuses the query's selection, so every state-25 row of the chat gets
                // the new state, not only the first row that was read.
                MultichatApplication.getInstance().getAppContext().getContentResolver().update(FileTransferContract.contentUri, cv, selection, selectionArgs);
                msg.what = 26;
                ChatWindowActivity.activeInstance.uiHandler.sendMessage(msg);
            }
        } catch (ResponseException e) {
            Log.e("SessionManager - onFileTransferComplete","ParserException");
        }
    }

    /**
     * Moves every transfer row of the chat in state 25 or 30 to state 21. This covers outgoing
     * rows and also the incoming rows that handleRemoteFileTransferRequest creates in state 30.
     * Unlike the denial path, it leaves the message table unchanged and also notifies
     * backupThread.
     */
    private void handleFileTransferCancelled(int service, int type, String data) {
        try {
            FileTransferMessage dataItem = (FileTransferMessage) ProtocolConverter.parseMessage(data, type);
            String selection = "chatId=? and (state=25 or state=30)";
            ContentValues args = new ContentValues();
            args.put("state", 21);
            MultichatApplication.getInstance().getAppContext().getContentResolver().update(FileTransferContract.contentUri, args, selection, new String[] { String.valueOf(dataItem.chatId) });
            MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(FileTransferContract.contentUri, null);
            Message msg = new Message();
            msg.what = 26;
            ChatWindowActivity.activeInstance.uiHandler.sendMessage(msg);
            if (chatHolder != null) {
                Message newmsg = new Message();
                newmsg.arg1 = 101;
                chatHolder.getHandler().sendMessage(newmsg);
            }

            if (backupThread != null) {
                Message message = new Message();
                message.arg1 = 101;
                backupThread.getHandler().sendMessage(message);
            }
        } catch (ResponseException e) {
            Log.e("SessionManager - onFileTransferCancelled","ParserException");
        }
    }

    /**
     * Stores an incoming transfer offer. It reuses or creates the chat row, then inserts a type-1
     * message and a transfer row in state 30. Finally it either shows a system notification or
     * posts message 106 to the open chat window.
     */
    private void handleRemoteFileTransferRequest(int service, int type, String data) {
        try {
            FileTransferMessage dataItem = (FileTransferMessage) ProtocolConverter.parseMessage(data, type);
            ContentValues cv = new ContentValues();

            String selection = "chatid=?";
            Cursor cursorChat = MultichatApplication.getInstance().getAppContext().getContentResolver().query(ChatInfoContract.contentUri, null, selection, new String[] { String.valueOf(dataItem.chatId) }, null);
            cv.put("chatid", dataItem.chatId);
            cv.put("syncid", dataItem.syncId);
            cv.put("userservice", dataItem.service);
            cv.put("contactid", dataItem.fromId);
            String conversationid;
            // A new chat gets a generated conversation id and is marked single. The same
            // ContentValues then goes into the message insert, so issingle is removed first to
            // keep that column out of the message row.
            if (!cursorChat.moveToFirst()) {
                conversationid = MultichatApplication.getInstance().generateToken();
                cv.put("conversationid", conversationid);
                cv.put("issingle", true);
                MultichatApplication.getInstance().getAppContext().getContentResolver().insert(ChatInfoContract.contentUri, cv);
                cv.remove("issingle");
            } else {
                conversationid = cursorChat.getString(cursorChat.getColumnIndex("conversationid"));
                cv.put("conversationid", conversationid);
            }

            cv.put("filetransferid", dataItem.transferId);
            cv.put("filename", dataItem.fileName);
            cv.put("messagetype", (byte) 1);
            MultichatApplication.getInstance().getAppContext().getContentResolver().insert(MessageContract.contentUri, cv);

            // A fresh ContentValues is needed because the transfer table uses different column
            // names, such as chatId and SyncId.
            cv = new ContentValues();
            cv.put("chatId", dataItem.chatId);
            cv.put("SyncId", dataItem.syncId);
            cv.put("FileName", dataItem.fileName);
            cv.put("filepath", dataItem.filePath);
            cv.put("Size", dataItem.size);
            cv.put("Service", dataItem.service);
            cv.put("FromId", dataItem.fromId);
            cv.put("TransferId", dataItem.transferId);
            cv.put("state", 30);
            MultichatApplication.getInstance().getAppContext().getContentResolver().insert(FileTransferContract.contentUri, cv);
            Message msg = new Message();
            msg.what = 106;

            String[] contactArgs = new String[] { String.valueOf(dataItem.fromId) };
            selection = "contactid=?";
            cursorChat = MultichatApplication.getInstance().getAppContext().getContentResolver().query(RosterContract.contentUri, null, selection, contactArgs, null);
            cursorChat.moveToFirst();
            String username = cursorChat.getString(cursorChat.getColumnIndex("username"));
            cursorChat.deactivate();
            cursorChat.close();
            Context context = CommonUtilFunctions.getContext();
            // Only services 2 and 3 alert the user; for any other service value the rows are still
            // stored but nothing is shown.
            if (dataItem.service == 2) {
                if (!(context instanceof ChatWindowActivity)) {
                    MPNotificationManager.showFileReceived(username, 2);
                } else {
                    ChatWindowActivity.activeInstance.uiHandler.sendMessage(msg);
                }
            } else if (dataItem.service == 3) {
                if (!(context instanceof ChatWindowActivity)) {
                    MPNotificationManager.showFileReceived(username, 3);
                } else {
                    ChatWindowActivity.activeInstance.uiHandler.sendMessage(msg);
                }
            }

            // If the sender's roster row has chatstate 3, message 102 with the conversation id
            // goes to the chat window for services 2 and 3; other services send nothing.
            String otherCtOnline = "contactid=? and chatstate=3";
            Cursor cursor = MultichatApplication.getInstance().getAppContext().getContentResolver().query(RosterContract.contentUri, null, otherCtOnline, contactArgs, "");
            if (cursor.getCount() > 0) {
                ContentValues chatValues = new ContentValues();
                chatValues.put("chatstate", (byte) 2);
                selection = "contactid=?";

                Message newMsg = new Message();
                newMsg.what = 102;
                newMsg.obj = conversationid;
                switch (dataItem.service) {
                    case 2:
                        ChatWindowActivity.activeInstance.uiHandler.sendMessage(newMsg);
                        break;
                    case 3:
                        ChatWindowActivity.activeInstance.uiHandler.sendMessage(newMsg);
                        break;
                }
            }
            cursor.deactivate();
            cursor.close();
        } catch (ResponseException e) {
            Log.e("SessionManager - onRemoteFileTransferRequest","ParserException");
        }
    }

    /**
     * Appends the bytes to a file named tempFIle in the given directory, reads its length, then
     * deletes it, so the result is the file's byte size after the write. With no earlier file and
     * 1024 bytes it returns 1024; if a 500-byte file was already there, it returns 1524. A failed
     * open or write is logged, and the length of whatever exists is returned, which is 0 when no
     * file was created. Lengths above Integer.MAX_VALUE wrap in the int cast.
     */
    private int writeTempFile(byte[] wantedData, String tempDirPath) {
        File tempFile;
        FileOutputStream fos;
        int totalWantedSize = 0;
        try {
            CommonUtilFunctions.logDebug("FileTransferMessage.writeData",
                    "-------------------------------------------------------------------------------");
            CommonUtilFunctions.logDebug("FileTransferMessage.transferComplete", "filePath: writeData : " + tempDirPath);
            CommonUtilFunctions.logDebug("FileTransferMessage.transferComplete", "fileName: writeData : " + "tempFIle");
            tempFile = new File(tempDirPath, "tempFIle");
            CommonUtilFunctions.logDebug("FileTransferMessage.writeData", " Before writting to file size of the file " + tempFile.length());
            CommonUtilFunctions.logDebug("FileTransferMessage.writeData", "old file name is ::: " + tempFile.getName());
            try {
                // Passing true opens the file in append mode, which is why content already in the
                // file adds to the returned size.
                fos = new FileOutputStream(tempFile, true);
                fos.write(wantedData);
                fos.close();
            } catch (FileNotFoundException fnf) {
                Log.e("SessionManager _ getFileSize", fnf.getMessage());
            } catch (IOException ioe) {
                Log.e("SessionManager _ getFileSize", ioe.getMessage());
            }
            totalWantedSize = (int) tempFile.length();
            tempFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalWantedSize;
    }

    /**
     * Option 6 clears the sync and feed dates; any other value leaves every date unchanged.
     */
    public static void clearDates(byte option) {
        if (option == 6) {
            lastSyncTime = null;
            earliestFeedDate = null;
        } else if (option == 6) {
            lastLoginTime = null;
            earliestNotificationDate = null;
        }
    }

    /**
     * Parses an album and merges it into the shared AlbumCacheManager cache. Nothing is written to
     * the database here, and a parse failure is only logged at debug level.
     */
    private void handleAlbumPhotoList(byte service, byte type, String data) {
        try {
            Album dataItem = (Album) ProtocolConverter.parseMessage(data, type);
            AlbumCacheManager.getInstance().mergeAlbum(dataItem);
        } catch (ResponseException e) {
            CommonUtilFunctions.logDebug( "onAlbumPhotoList", "JRT - se cae cuando llega la lista de fotos");
        }
    }

    /**
     * Links each picture of a parsed gallery to a feed. Every value in items is read as
     * Credentials, and one FeedAttach row is inserted with feedid set to the gallery name and
     * pictureid set to that value's key. The map keys themselves are not stored.
     */
    private void handleFeedPictures(byte service, int type, String data) {
        try {
            // The data is always parsed with type code 128, whatever the type argument holds.
            Gallery dataItem = (Gallery) ProtocolConverter.parseMessage(data, 128);
            Set keys = dataItem.items.keySet();
            Iterator iter = keys.iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                Credentials ss = (Credentials) dataItem.items.get(key);
                ContentValues values = new ContentValues();
                values.put("feedid", dataItem.name);
                values.put("pictureid", ss.key);
                MultichatApplication.getInstance().getAppContext().getContentResolver().insert(FeedAttachContract.contentUri, values);
            }
            // A single notifyChange after the loop refreshes observers once, even when items is
            // empty and no row was inserted.
            MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(FeedAttachContract.contentUri, null);
        } catch (ResponseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a Version object, serializes it with type code 16 and queues it on the shared
     * RequestScheduler instead of sending it directly.
     */
    private void sendSessionRequest(int serviceId, String protocol, String version, int services) {
        Version myObj = new Version(new Scope());
        myObj.serviceId = serviceId;
        myObj.protocol = protocol;
        myObj.version = version;
        myObj.services = services;
        String dataToSend = ProtocolConverter.serialize(myObj, (byte) 16);
        // The URL fields are, in order: the campaign id, the service code from serviceIdToCode,
        // rid from incrementCounter, and lrs from the connection state. For example, campaign c1,
        // service code ab, counter 7 and state 2 give /v1/ses/c1/ab?rid=7&lrs=2.
        String url = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s", MultichatApplication.getInstance().getCampaignId(), CommonUtilFunctions.serviceIdToCode(serviceId), MultichatApplication.getInstance().incrementCounter(), MultichatApplication.getInstance().getConnectionState());
        // The request carries both the object and its serialized string; the remaining numeric
        // arguments go to QueuedRequest as they are.
        QueuedRequest request = new QueuedRequest(myObj, dataToSend.toString(), url, 1, 16, 0, 2);
        RequestScheduler.getInstance().enqueue(request);
    }
}
