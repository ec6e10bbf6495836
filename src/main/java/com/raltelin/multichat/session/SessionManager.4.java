/*
 * Takes payloads the server has already parsed and writes them into content-provider tables:
 * feeds, pictures, contact images, chat info and file transfers. It then tells the visible screen
 * to refresh, through ContentResolver.notifyChange or one of the static Handlers. The instance
 * maps are shared state across calls. pendingKeys records which picture keys are already stored,
 * so a later copy updates the row instead of replacing it. extraParams carries one SyncState per
 * file transfer from startFileTransfer through each receiveFileData call. startFileTransfer must
 * run before the data chunks for the same transferId, or those chunks are dropped.
 */
package com.raltelin.multichat.session;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.database.AllPicturesContract;
import com.raltelin.multichat.database.ChatInfoContract;
import com.raltelin.multichat.database.ContactImageContract;
import com.raltelin.multichat.database.FeedWithTagContract;
import com.raltelin.multichat.database.FeedsContract;
import com.raltelin.multichat.database.FeedsNotificationContract;
import com.raltelin.multichat.database.FileTransferContract;
import com.raltelin.multichat.database.RosterContract;
import com.raltelin.multichat.database.UserFeedsContract;
import com.raltelin.multichat.parser.ResponseException;
import com.raltelin.multichat.ui.AlbumActivity;
import com.raltelin.multichat.ui.ChatWindowActivity;
import com.raltelin.multichat.ui.FriendsFollowersFollowedActivity;
import com.raltelin.multichat.ui.GalleryActivity;
import com.raltelin.multichat.ui.LikeListActivity;
import com.raltelin.multichat.ui.NotificationActivity;
import com.raltelin.multichat.ui.NotificationPhotoActivity;
import com.raltelin.multichat.ui.PhotoPager;
import com.raltelin.multichat.ui.PostActivity;
import com.raltelin.multichat.ui.ProfileActivity;
import com.raltelin.multichat.ui.SearchActivity;
import com.raltelin.multichat.util.AlbumCacheManager;
import com.raltelin.multichat.util.Base64;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ImageCache;
import com.raltelin.multichat.util.ObjectQueue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Instance maps hold per-session progress. The public static Handlers and lists can be assigned or
 * filled by other classes, and the UI code below reads them when it signals a refresh.
 */
public class SessionManager
{	
	/**	Handler for SessionManager to notify the UI. */
	private static Handler handler;
	/**
	 * Only used to refresh the like list, half a second after a picture is stored. It is
	 * null-checked before each use.
	 */
	public static Handler handler2;
	/**
	 * Receives message 4 when a picture is stored while the friends/followers screen is current.
	 */
	public static Handler friendsHandler;

	public static List pendingItems = new ArrayList();

	private NotificationPhotoActivity notificationPhotoActivity;

	/**
	 * Keyed by the image message title. The entry is removed once the image transfer for that
	 * title passes the completeness check in saveImage.
	 */
	private final HashMap pendingRequests = new HashMap();
	/**
	 * Keyed as contactId__serviceType, built from the contact message rather than the transfer. It
	 * is cleared in saveContact when the contact picture finishes.
	 */
	private final HashMap pendingAcks = new HashMap();
	/**
	 * Counts data chunks received. It goes up once per receiveFileData call, even for unknown
	 * transfers, and drops back to zero in completeFileTransfer.
	 */
	private int pendingCount = 0;
	private ObjectQueue contactStore = new ObjectQueue();

	/**	Keys (id__service) of the pictures already stored, mapped to the requested size */
	private Map pendingKeys = new HashMap();
	/**
	 * Maps a file transferId to its SyncState. The text field accumulates the base64 chunks, and
	 * index holds the expected decoded size in bytes.
	 */
	private Map extraParams = new HashMap();

	/**
	 * Picture ids that should be stored with isfriend set. saveImage removes an id when it uses
	 * it, so each entry marks only the next stored picture for that id.
	 */
	public static List friendImageIds = new ArrayList();
	/**
	 * Saves the received feeds into the db, updates the user picture ids and requests the user pictures
	 */
	private void saveFeeds(Roster roster)
	{
		// The roster map is raw-typed, so keys are cast to String and values to FeedEntry here.
		for (String feedKey : (Set<String>) roster.entries.keySet())
		{
			FeedEntry feedEntry = (FeedEntry) roster.entries.get(feedKey);

			// A post whose wall owner id matches roster.description is a post on the user's own
			// wall, and only type "sy" is skipped. Any other post also skips "wp" and "ss". Both
			// branches insert into the same user-feeds table.
			if(feedEntry.postWallOwnerId.equalsIgnoreCase(roster.description)) {
				if(!feedEntry.type.equalsIgnoreCase("sy")) {
					ContentValues values = new ContentValues();
					values.put("feedid", feedKey);
					values.put("feednetwork", roster.network);
					values.put("feedwallowner", feedEntry.wallOwner);
					values.put("feeduserid", feedEntry.userId);
					values.put("feedusertype", feedEntry.userType);
					values.put("feedusername", CommonUtilFunctions.escapeSql(feedEntry.userName));
					values.put("feedtext", feedEntry.text);
					values.put("feedtextcomplete", feedEntry.text);
					values.put("feeddate", feedEntry.date);
					values.put("feedinreplyto", CommonUtilFunctions.escapeSql(feedEntry.inReplyTo));
					// Protocol flags arrive as strings. Only "t", in any case, becomes true, and
					// every other value is stored as false.
					values.put("feedfavorited", (feedEntry.favorited.equalsIgnoreCase("t") ? true : false));
					values.put("feedsharescount", feedEntry.sharesCount);
					values.put("feedlikescount", feedEntry.likesCount);
					values.put("feedtype", (feedEntry.type != null ? feedEntry.type : "unknown"));
					values.put("feedtruncated", (feedEntry.truncated.equalsIgnoreCase("t") ? true : false));
					values.put("feedpicid", feedEntry.pictureId);
					values.put("feedpiciduser", feedEntry.pictureUserId);
					values.put("feedcommentscount", feedEntry.commentsCount);
					values.put("feedmorecomments", (feedEntry.moreComments.equalsIgnoreCase("t") ? true : false));
					values.put("feedlink", feedEntry.link);
					values.put("feedlinktruncated", (feedEntry.linkTruncated.equalsIgnoreCase("t") ? true : false));
					values.put("feedliked", false);
					values.put("feedlinktruncated", (feedEntry.secondLinkTruncated.equalsIgnoreCase("t") ? true : false));
					values.put("feeduserarroba", feedEntry.userArroba);
					values.put("feedrphotocount", feedEntry.rPhotoCount);
					values.put("feedpostwallownerid", feedEntry.postWallOwnerId);
					values.put("feedpostwallownername", feedEntry.postWallOwnerName);
					values.put("feedwithtagcount", feedEntry.withTagCount);   
					values.put("feedpostwallownertype", feedEntry.postWallOwnerType); 
					MultichatApplication.getInstance().getAppContext().getContentResolver().insert(UserFeedsContract.contentUri, values);
				}
			} else {
				if(!feedEntry.type.equalsIgnoreCase("wp") && !feedEntry.type.equalsIgnoreCase("sy") && !feedEntry.type.equalsIgnoreCase("ss")) {
					ContentValues values = new ContentValues();
					values.put("feedid", feedKey);
					values.put("feednetwork", roster.network);
					values.put("feedwallowner", feedEntry.wallOwner);
					values.put("feeduserid", feedEntry.userId);
					values.put("feedusertype", feedEntry.userType);
					values.put("feedusername", CommonUtilFunctions.escapeSql(feedEntry.userName));
					values.put("feedtext", feedEntry.text);
					values.put("feedtextcomplete", feedEntry.text);
					values.put("feeddate", feedEntry.date);
					values.put("feedinreplyto", CommonUtilFunctions.escapeSql(feedEntry.inReplyTo));
					values.put("feedfavorited", (feedEntry.favorited.equalsIgnoreCase("t") ? true : false));
					values.put("feedsharescount", feedEntry.sharesCount);
					values.put("feedlikescount", feedEntry.likesCount);
					values.put("feedtype", (feedEntry.type != null ? feedEntry.type : "unknown"));
					values.put("feedtruncated", (feedEntry.truncated.equalsIgnoreCase("t") ? true : false));
					values.put("feedpicid", feedEntry.pictureId);
					values.put("feedpiciduser", feedEntry.pictureUserId);
					values.put("feedcommentscount", feedEntry.commentsCount);
					values.put("feedmorecomments", (feedEntry.moreComments.equalsIgnoreCase("t") ? true : false));
					values.put("feedlink", feedEntry.link);
					values.put("feedlinktruncated", (feedEntry.linkTruncated.equalsIgnoreCase("t") ? true : false));
					values.put("feedliked", false);
					values.put("feedlinktruncated", (feedEntry.secondLinkTruncated.equalsIgnoreCase("t") ? true : false));
					values.put("feeduserarroba", feedEntry.userArroba);
					values.put("feedrphotocount", feedEntry.rPhotoCount);
					values.put("feedpostwallownerid", feedEntry.postWallOwnerId);
					values.put("feedpostwallownername", feedEntry.postWallOwnerName);
					values.put("feedwithtagcount", feedEntry.withTagCount);  
					values.put("feedpostwallownertype", feedEntry.postWallOwnerType); 
					MultichatApplication.getInstance().getAppContext().getContentResolver().insert(UserFeedsContract.contentUri, values);
				}
			}

			// Runs for every entry, including skipped types. It copies this entry's picture id
			// onto every stored row by the same user, so older posts show the newest picture id.
			ContentValues values = new ContentValues();
			values.put("feedpiciduser", feedEntry.pictureUserId);

			String where = "feeduserid=?";
			String[] whereArgs = { String.valueOf(feedEntry.userId) };

			MultichatApplication.getInstance().getAppContext().getContentResolver().update(UserFeedsContract.contentUri, values, where, whereArgs);

			// Picture requests are only sent once the image cache is ready. "S" is passed through
			// unchanged as the requested size.
			if(ImageCache.isReady) {
				sendPhotoRequest(roster.network, "S", feedEntry.pictureUserId);
			}
		}


		// Observers are notified once, after the whole batch, so a list reloads a single time and
		// not once per inserted row.
		MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(UserFeedsContract.contentUri, null);	
	}

	/**
	 * Processes and saves image messages
	 * @param message the request whose id keys the pending request and the stored picture to update
	 * @param currentTransfer
	 */
	private void saveImage(Message2 message, PayloadWriter currentTransfer)
	{		
		// The transfer counts as complete only when label holds the expected field count and
		// matches getFieldCount(), for example label "3" with three fields, and either the encoded
		// length is negative or state is 0. Otherwise nothing happens and the request stays
		// pending. A non-numeric label makes Integer.parseInt throw NumberFormatException, which
		// is not caught here.
		if(currentTransfer.label != null && !currentTransfer.label.equals("") && (currentTransfer.getFieldCount() == Integer.parseInt(currentTransfer.label)) && (currentTransfer.getEncodedLength() < 0 || currentTransfer.state == 0)) {
			// Only state 0 stores the picture. Any other state still falls through to clearing the
			// pending request and resetting the transfer.
			if(currentTransfer.state == 0) {

				ContentValues values = new ContentValues();
				values.put("imageid", currentTransfer.sessionId);
				values.put("size", currentTransfer.token);
				values.put("type", currentTransfer.kind);
				values.put("sizerequested", currentTransfer.extra);
				values.put("data", currentTransfer.toByteArray2());
				values.put("isuserpic", currentTransfer.compressed);
				values.put("service", currentTransfer.level);

				// The key joins image id and service with "__". A key already seen means the row
				// exists, so it is updated where imageid equals the message title. Otherwise old
				// rows for the id are deleted before the insert, which leaves exactly one row per
				// imageid.
				if(pendingKeys.containsKey(currentTransfer.sessionId +"__" +currentTransfer.level))
				{
					MultichatApplication.getInstance().getAppContext().getContentResolver().update(AllPicturesContract.contentUri, values, "imageid=?", new String[] { String.valueOf(message.title) });
				} 
				else 
				{
					if(friendImageIds.contains(currentTransfer.sessionId)) 
					{
						values.put("isfriend", true);
						// The friend marker is consumed, so a later download of the same id is
						// stored as not a friend unless it is added again.
						friendImageIds.remove(currentTransfer.sessionId);
					} 
					else 
					{
						values.put("isfriend", false);
					}
					MultichatApplication.getInstance().getAppContext().getContentResolver().delete(AllPicturesContract.contentUri, "imageid=?", new String[] { String.valueOf(currentTransfer.sessionId) });
					MultichatApplication.getInstance().getAppContext().getContentResolver().insert(AllPicturesContract.contentUri, values);
				}
				// The requested size is kept as the value, so later arrivals for this id and
				// service take the update path above.
				pendingKeys.put(currentTransfer.sessionId + "__" + currentTransfer.level, currentTransfer.extra);
				// Notify the data of the screen currently shown
				if(CommonUtilFunctions.getContext() instanceof ProfileActivity) {
					// What gets refreshed depends on the class of the current context from
					// CommonUtilFunctions. Each screen listens on different URIs or Handlers, and
					// only the first matching branch runs.
					MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(UserFeedsContract.contentUri, null);
				} else if(CommonUtilFunctions.getContext() instanceof PostActivity ||
						CommonUtilFunctions.getContext() instanceof GalleryActivity || 
						CommonUtilFunctions.getContext() instanceof AlbumActivity) {
					MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(AllPicturesContract.contentUri, null);
					MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(FeedWithTagContract.contentUri, null);
				} else if(CommonUtilFunctions.getContext() instanceof FriendsFollowersFollowedActivity) {
					// Message code 4 tells the friends screen's handler to reload. The same code
					// goes to the search handler.
					friendsHandler.sendEmptyMessage(4);
				} else if(CommonUtilFunctions.getContext() instanceof SearchActivity) {
					handler.sendEmptyMessage(4);
				} else if(CommonUtilFunctions.getContext() instanceof LikeListActivity) {
					if(handler2 != null) {
						// The like list is refreshed 500 ms later, not immediately.
						handler2.sendEmptyMessageDelayed(0, 500);
					}
				} else if (CommonUtilFunctions.getContext() instanceof NotificationActivity){
					MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(FeedsNotificationContract.contentUri, null);
				} else {
					// Any screen not matched above gets both the roster and the feed lists
					// refreshed.
					MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(RosterContract.contentUri, null);
					MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(FeedsContract.contentUri, null);
				}
				// This runs in addition to the notifications above, because the photo pager is
				// refreshed directly instead of through a content observer.
				if(CommonUtilFunctions.getContext() instanceof PhotoPager && PhotoPager.instance != null)
				{
					PhotoPager.instance.refreshCurrentPage();
				}
			}

			// Runs for every transfer that passed the completeness check, whether or not state 0
			// stored it.
			pendingRequests.remove(message.title);
			// Resetting clears the transfer so the writer can be reused for the next payload.
			currentTransfer.reset();
		}
	}

	/**
	 * Processes and saves contact images
	 */
	private void saveContact(ContactMessage2 message, PayloadWriter currentTransfer)
	{
		// Uses the same completeness check as saveImage, with the same NumberFormatException on a
		// non-numeric label.
		if(currentTransfer.label != null && !currentTransfer.label.equals("") && (currentTransfer.getFieldCount() == Integer.parseInt(currentTransfer.label)) && (currentTransfer.getEncodedLength() < 0 || currentTransfer.state == 0)) {
			if(currentTransfer.state == 0) {
				ContentValues values = new ContentValues();
				values.put("size", currentTransfer.token);
				values.put("type", currentTransfer.kind);
				values.put("service", currentTransfer.level);
				values.put("data", currentTransfer.toByteArray2());
				// contentType carries the contact id, and it also keys both the row lookup and
				// pendingKeys.
				values.put("contactid", currentTransfer.contentType);
				String where = "contactid=?";
				String[] whereArgs = { String.valueOf(currentTransfer.contentType) };

				// A key already seen updates the existing contact picture row. A new key deletes
				// any rows for the contact and inserts one fresh row.
				if(pendingKeys.containsKey(currentTransfer.contentType + "__" + currentTransfer.level))
					MultichatApplication.getInstance().getAppContext().getContentResolver().update(ContactImageContract.contentUri, values, where, whereArgs);
				else {
					MultichatApplication.getInstance().getAppContext().getContentResolver().delete(ContactImageContract.contentUri, where, whereArgs);
					MultichatApplication.getInstance().getAppContext().getContentResolver().insert(ContactImageContract.contentUri, values);
				}
				pendingKeys.put(currentTransfer.contentType + "__" + currentTransfer.level, currentTransfer.extra);
				// Contact pictures appear in the roster, so only the roster URI is notified,
				// whatever screen is current.
				MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(RosterContract.contentUri, null);
			}

			// The key here comes from the message, not from the transfer fields used for
			// pendingKeys.
			pendingAcks.remove(message.contactId + "__" + message.serviceType);
			currentTransfer.reset();
		}
	}
	/**
	 * Parses a Rating. A positive scale becomes the global font scale and sets isNotifyOnly. Zero
	 * or negative scales are ignored, and any parse or cast failure is swallowed, leaving settings
	 * unchanged.
	 */
	private void applySetting(String text, int encoding)
	{
		try {
			Rating rating = (Rating) ProtocolConverter.parseMessage(text, encoding);
			if(rating.scale > 0)
			{
				CommonUtilFunctions.fontScale = rating.scale;
				CommonUtilFunctions.isNotifyOnly = true;
			}
		} catch (Exception e) {
			//Do nothing
		}
	}
	/**
	 * Invite Chat process: saves the chat info and adds the sender to the roster
	 * as a temporary contact when it is not there yet
	 */
	private void insertChatContact(String username, String chatId, String syncId, String conversationId, int userservice, String from, int network){
		/**	Save chat info to the database */
		ContentValues values = new ContentValues();		
		// The chat row is stored under the network argument as userservice. It is marked as a
		// group chat that is not pending.
		values.put("contactid", username);
		values.put("conversationid", conversationId);
		values.put("syncid", syncId);
		values.put("chatid", chatId);
		values.put("userservice", network);
		values.put("issingle", false);
		values.put("ispending", false);
		MultichatApplication.getInstance().getAppContext().getContentResolver().insert(ChatInfoContract.contentUri, values);

		/**	Check if the sender exists  */
		ContentValues rosterValues = new ContentValues();
		// First tries to mark an existing roster entry with chat state 2. The update's row count
		// then decides whether a contact must be created.
		rosterValues.put("chatstate", (byte)2);
		String where = "contactid=?";
		String[] whereArgs = { String.valueOf(username) };
		int updatedContacts = MultichatApplication.getInstance().getAppContext().getContentResolver().update(RosterContract.contentUri, rosterValues, where, whereArgs);
		// Zero rows means the sender is unknown. A temporary contact is built with the username as
		// id, name and email, and it already carries chatstate 2 from the update values.
		if(updatedContacts == 0)
		{
			rosterValues.put("contactid", username);
			rosterValues.put("username", username);
			rosterValues.put("deleterequestsent", 0);
			rosterValues.put("isblocked", false);
			rosterValues.put("haspicture", false);
			rosterValues.put("email", username);
			rosterValues.put("ismobileenabled", false);
			rosterValues.put("ismessengeruser", true);
			rosterValues.put("displayname", from);
			rosterValues.put("status", (byte)1);
			rosterValues.put("presence",1);
			rosterValues.put("emailcompared", "0");
			// Temporary contacts are placed in the conversation-list group.
			rosterValues.put("groupid", "conversation_list_id");
			rosterValues.put("istempcontact", true);

			MultichatApplication.getInstance().getAppContext().getContentResolver().insert(RosterContract.contentUri, rosterValues);
		}

	}

	/**
	 * Handles a file transfer start request from the server from the given chat
	 */
	private void startFileTransfer(int serviceType, int encoding, String messageData)
	{
		FileTransferMessage message = null ;
		try {

			// A payload that is not a FileTransferMessage throws ClassCastException, which neither
			// catch block handles.
			message = (FileTransferMessage) ProtocolConverter.parseMessage(messageData, encoding);
			ContentValues values = new ContentValues();
			values.put("chatId", message.chatId);
			values.put("Size", message.size);
			values.put("SyncId", message.syncId);

			/* For Syncstate */
			SyncState syncState = new SyncState(SessionManager.this);
			// The expected size string becomes the byte limit, so "2048" gives index 2048. A
			// non-numeric size throws before the state is stored, so no state is stored and later
			// chunks for that id are ignored.
			syncState.index = Integer.valueOf(message.size);
			CommonUtilFunctions.logDebug("FT", "transfer size :: " + message.size);
			CommonUtilFunctions.logDebug("FT", "Integer size of file is :: " + syncState.index);
			// A repeated start for the same transferId replaces any earlier state, which discards
			// text already received.
			extraParams.put(message.transferId, syncState);
			String[] args = {
					message.transferId,
			};

			// The existence check decides between update and insert. A null cursor is treated as
			// no row, so a new row is inserted.
			Cursor cursor = MultichatApplication.getInstance().getContentResolver().query(FileTransferContract.contentUri, null, "TransferId =? ", args, null);
			boolean updateOrInsert = false;

			if(cursor != null)
			{
				updateOrInsert = (cursor.getCount() > 0 ? true : false);
				cursor.deactivate();
				cursor.close();
			}

			if(updateOrInsert) {
				MultichatApplication.getInstance().getAppContext().getContentResolver().update(FileTransferContract.contentUri, values, "TransferId =? ", args);
			}
			else {
				// TransferId is only added for inserts, because on an update it is already the row
				// selector.
				values.put("TransferId", message.transferId);
				MultichatApplication.getInstance().getAppContext().getContentResolver().insert(FileTransferContract.contentUri, values);
			}
		} catch (ResponseException e) {
			Log.e("SessionManager - onFileTransferStartRequest", "ParserException");
		} catch (NumberFormatException e) {
			Log.e("SessionManager - onFileTransferStartRequest", "Invalid transfer size");
		}
	}

	/**
	 * Appends a received chunk of file data, writes it to the temp file and reports the progress
	 */
	private void receiveFileData(int serviceType, int encoding, String messageData)
	{
		FileTransferMessage message = null ;
		try {
			message = (FileTransferMessage) ProtocolConverter.parseMessage(messageData, encoding);
			// No state for this transferId, from a missing start or a dropped transfer, means the
			// chunk is discarded.
			SyncState syncState = (SyncState) extraParams.get(message.transferId);
			pendingCount++;
			if(syncState != null)
			{
				// An empty accumulated text means this is the first chunk, so it replaces the
				// text. Otherwise it is appended.
				boolean isExisting = !syncState.text.equalsIgnoreCase("");
				boolean isPartialDownloaded = true;

				String whereClause = "TransferId=?";
				String[] whereArgs = { String.valueOf(message.transferId) };

				Cursor cursor = MultichatApplication.getInstance().getContentResolver().query(FileTransferContract.contentUri, null, whereClause, whereArgs, null);
				String filePath = "";

				if(cursor.moveToFirst())
				{
					filePath = cursor.getString(cursor.getColumnIndex("filepath"));
				}


				cursor.deactivate();
				cursor.close();
				if(isExisting) {
					syncState.text = syncState.text + message.data;
				}	
				else
				{
					syncState.text = message.data;
				}
				// The whole accumulated base64 text is decoded again on every chunk. The byte
				// count therefore always covers everything received so far.
				byte[] decodedData = Base64.decodeString(syncState.text);
				// More bytes than announced ends the transfer. Its state is dropped, so any
				// further chunks are ignored.
				if(decodedData.length > syncState.index)
				{
					extraParams.remove(message.transferId);
					Log.e("SessionManager - onFileTransferDataReceived", "Received data exceeds transfer size");
					return;
				}
				// Save the bytes into the temp file
				int bytesReceived = writeTempFile(decodedData, filePath);
				CommonUtilFunctions.logDebug("SessionManager-onFileTransferDataReceived()", "total filesize is :: " + syncState.index);
				CommonUtilFunctions.logDebug("SessionManager-onFileTransferDataReceived()", "Received file size is :: " + bytesReceived);
				// The multiply is done in long to avoid int overflow on large files. For example,
				// 1536 of 2048 bytes gives 75. An expected size of zero reports 100.
				int percentage = syncState.index > 0 ? (int) (((long) bytesReceived * 100) / syncState.index) : 100;
				CommonUtilFunctions.logDebug("SessionManager-onFileTransferDataReceived()", "Percentage is :: " + percentage);			
				Message uiMessage = new Message();
				uiMessage.what = 29;
				uiMessage.arg1 = percentage;
				// Message 29 carries the percentage in arg1 to the chat window's UI handler.
				ChatWindowActivity.activeInstance.uiHandler.sendMessage(uiMessage);						

				// The transfer is finished only when decoded length equals the announced size
				// exactly. Anything shorter is still partial.
				isPartialDownloaded = decodedData.length == syncState.index ? false : true;

				if(!isPartialDownloaded)
				{
					ContentValues values = new ContentValues();
					String[] args = {
							message.transferId,
					};
					// The stored Data column holds the base64 text, not the decoded bytes.
					values.put("Data", syncState.text);

					Cursor cursor2 = MultichatApplication.getInstance().getContentResolver().query(FileTransferContract.contentUri, null, "TransferId=? ", args, null);
					boolean updateOrInsert = false;

					if(cursor2 != null)
					{
						updateOrInsert = (cursor2.getCount() > 0 ? true : false);
						cursor2.deactivate();
						cursor2.close();
					}

					if(updateOrInsert) {
						MultichatApplication.getInstance().getAppContext().getContentResolver().update(FileTransferContract.contentUri, values, "TransferId =? ", args);
					}
					else {
						values.put("TransferId", message.transferId);
						MultichatApplication.getInstance().getAppContext().getContentResolver().insert(FileTransferContract.contentUri, values);
					}
					// State is dropped only when this chunk was appended to earlier text. A
					// transfer finished by its very first chunk keeps its SyncState in the map.
					if(isExisting)
						extraParams.remove(message.transferId);
				}	
			}
		} 
		catch (ResponseException e) 
		{
			Log.e("SessionManager - onFileTransferDataReceived", "ParserException");
		} 
		catch (IllegalArgumentException e) 
		{
			// NumberFormatException is a subclass of IllegalArgumentException, so this also
			// catches number errors, not just base64 failures.
			Log.e("SessionManager - onFileTransferDataReceived", "IllegalArgumentException for base64 decode");
		}
	}
	/**
	 * Handles the end of a file transfer and resets the received chunk counter.
	 */
	private void completeFileTransfer(int serviceType, int encoding, String messageData)
	{
		FileTransferMessage message = null ;
		
		try {

			message = (FileTransferMessage) ProtocolConverter.parseMessage(messageData, encoding);
			
			// The chunk counter resets only when the completion payload parses. On a parse failure
			// it keeps counting.
			pendingCount = 0 ;
			
		} catch (ResponseException e) {
			Log.e("SessionManager - onFileTransferCompleteReceived", "ParserException");
		}
		
	}


	/**
	 * Handles the end of an album photo list sync
	 */
	private void onAlbumSyncComplete(byte protocol, byte messageType, String messageData) {

		try {
			// The album's photo request flag is cleared first. The album screen's service is then
			// restarted only if that screen is open.
			AlbumCacheManager.getInstance().photoRequestPending = false;
			if(AlbumActivity.instance!=null){
				AlbumActivity.instance.startMPService();
			}
		} catch (Exception e) {
			CommonUtilFunctions.logDebug("onAlbumPhotoListSyncComplete", "JQD - se cae cuando llega el sync complete de lista de fotos");
			// Any failure also drops the album cache's current contacts.
			AlbumCacheManager.getInstance().currentContacts = null;
		}
	}

	/**
	 * The parameters are ignored. Both feed lists are told to reload from their content URIs.
	 */
	private void notifyListsChanged(byte protocol, int serviceType2, String messageData){
		MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(FeedsContract.contentUri, null);
		MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(UserFeedsContract.contentUri, null);
	}


}
