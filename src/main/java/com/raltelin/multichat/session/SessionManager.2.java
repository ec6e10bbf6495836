/*
 * Turns parsed chat events from the server into rows in the app's content providers and into UI
 * signals. Each private handler first parses its JSON text with ProtocolConverter.parseMessage
 * into an AttendeeJoinInfo. It then reads and writes the chat-info, message, roster and user-group
 * tables through the application's ContentResolver. Afterwards it either posts a Message to the
 * active ChatWindowActivity's uiHandler or shows a notification and sets the contact's chatstate.
 * Every selection argument array is built by selectionArgs. A ResponseException from parsing is
 * only logged.
 */
package com.raltelin.multichat.session;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.util.Log;

import com.raltelin.multichat.MPNotificationManager;
import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.R;
import com.raltelin.multichat.database.ChatInfoContract;
import com.raltelin.multichat.database.MessageContract;
import com.raltelin.multichat.database.RosterContract;
import com.raltelin.multichat.database.UserGroupContract;
import com.raltelin.multichat.parser.ResponseException;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.ui.ChatWindowActivity;
import com.raltelin.multichat.util.CommonUtilFunctions;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SessionManager {
	
	private Listener callback;
	private int retryCount = 0;
	/**
	 * Static, so every SessionManager instance shares this one list.
	 */
	public static List pendingItems = new ArrayList();
	private boolean hasNewItems;
	boolean active2 = false;

	private static Timer timer = null;

	private static TimerTask heartbeatTask = null;

	
	/**
	 * Stores one incoming message under a conversation and creates a single conversation when none
	 * matches. It then updates the sender's roster row and either signals the chat window or
	 * notifies, depending on userService and whether the message opened a new conversation.
	 */
	private void onMessageReceived(int transactionId, int isSingle, String jsonText) {
		try {
			AttendeeJoinInfo attins = (AttendeeJoinInfo) ProtocolConverter.parseMessage(jsonText, isSingle);
		   
			ContentValues values = new ContentValues();
			values.put("userservice", attins.userService);
			if(attins.contactId != null)
				values.put("contactid", attins.contactId);
			if(attins.chatId != null)
				values.put("chatid", attins.chatId);
			if(attins.syncId != null)
				values.put("syncid", attins.syncId);
			
			// Matches the chat by its id, or the single-chat row already held for this contact.
			// For example, chatId "c1" and contactId "bob" give args ["c1","bob"]; a null id
			// becomes the literal text "null" through String.valueOf.
			String select = "chatid=? or (contactid=? and issingle=1)";
			Cursor c = MultichatApplication.getInstance().getAppContext().getContentResolver().query(ChatInfoContract.contentUri,null,select,selectionArgs(attins.chatId, attins.contactId), "");
			boolean isSingleMessage = false;
			String conversationId = "";
			// No match means this is the first message from the sender, so a fresh conversation
			// token is generated and stored with the chat row.
			if(!c.moveToFirst()){
				// no chat known yet: start a new single conversation
				conversationId = MultichatApplication.getInstance().generateToken();
				values.put("conversationid", conversationId);
				values.put("issingle", true);
				
				MultichatApplication.getInstance().getAppContext().getContentResolver().insert(ChatInfoContract.contentUri, values);
				// values is reused below for the message row, so issingle is dropped to keep it
				// out of that insert.
				values.remove("issingle");
				isSingleMessage = true;
			}
				
			else{
				// On a match, the contact's single-chat row is given the current chat id so later
				// lookups by chat id find it. The conversation id is read from the first matched
				// row.
				ContentValues chatInfoValues = new ContentValues();
				chatInfoValues.put("chatid", attins.chatId);
				String chatSelect = "contactid=? and issingle=1";
				MultichatApplication.getInstance().getAppContext().getContentResolver().update(ChatInfoContract.contentUri, chatInfoValues, chatSelect, selectionArgs(attins.contactId));
				conversationId = c.getString(c.getColumnIndex("conversationid"));
				values.put("conversationid", conversationId);
			}
			
			// An error code turns the row into messagetype 2 and replaces its text with the
			// localized transfer_not_supported string. Otherwise it is stored as messagetype 3.
			if(attins.errorCode != null) {
				values.put("errcode", attins.errorCode);
				values.put("messagetype", (byte) 2);
				attins.message = MultichatApplication.getInstance().getResources().getString(R.string.transfer_not_supported);
			} else
				values.put("messagetype", (byte) 3);
			
			values.put("message", attins.message);
			
			if(attins.displayName!=null)
				values.put("displayname", attins.displayName);
			
			// Marks the message as received rather than sent by the local user.
			values.put("self", false);
			c.deactivate();
			c.close();
			// A non-empty server timestamp is kept verbatim and flags the message as offline.
			// Otherwise the local time is formatted as comma-separated year, month, day, 24-hour
			// hour, minute and second. Locale.US keeps the digits ASCII.
			if(attins.timestamp!=null && !attins.timestamp.equalsIgnoreCase("")) {
				values.put("timestamp", attins.timestamp);
				values.put("isofflinemessage", true);
			} else {
				Date date = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy,MM,dd,HH,mm,ss", Locale.US);
				String timeStamp = dateFormat.format(date);
				values.put("timestamp", timeStamp);
			}
			
			MultichatApplication.getInstance().getAppContext().getContentResolver().insert(MessageContract.contentUri, values);
			MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(MessageContract.contentUri, null);
			// The branches below test whether this context is a ChatWindowActivity to decide
			// between a UI message and a notification.
			Context ctx = CommonUtilFunctions.getContext();
	
			// New-conversation path: the sender's roster row gets chatstate 2. An update count of
			// 0 means the sender is not in the roster yet.
			if(isSingleMessage) {
				ContentValues contactValues = new ContentValues();
				contactValues.put("chatstate", (byte) 2);
				String contactSelect = "contactid=?";
				int i = MultichatApplication.getInstance().getAppContext().getContentResolver().update(RosterContract.contentUri, contactValues, contactSelect, selectionArgs(attins.contactId));
				
				// unknown sender: add a temporary contact
				if(i==0) {
					// The temporary contact uses contactId as username, email and display name,
					// and is filed under the conversation_list_id group.
					contactValues.put("userservice", attins.userService);
					contactValues.put("contactid", attins.contactId);
					contactValues.put("username",attins.contactId);
					contactValues.put("deleterequestsent", 0);
					contactValues.put("isblocked", false);
					contactValues.put("haspicture", false);
					contactValues.put("email", attins.contactId);
					contactValues.put("ismobileenabled", false);
					contactValues.put("ismessengeruser", true);
					contactValues.put("displayname", attins.contactId);
					contactValues.put("status", (byte) 1);
					contactValues.put("presence", 1);
					contactValues.put("emailcompared", "0");
					contactValues.put("groupid", "conversation_list_id");
					contactValues.put("istempcontact", true);
					MultichatApplication.getInstance().getAppContext().getContentResolver().insert(RosterContract.contentUri, contactValues);
					// For userService 2 the conversation_list_id group row is inserted only when
					// the query finds none, so repeated messages never duplicate it.
					if(attins.userService == 2) {
						Cursor group = MultichatApplication.getInstance().getAppContext().getContentResolver().query(UserGroupContract.contentUri,null,"groupid='conversation_list_id'",null,null);
						if(group.getCount()==0){
							ContentValues groupValues = new ContentValues();
							groupValues.put("groupid", "conversation_list_id");
							groupValues.put("groupname", "Conversation List");
							groupValues.put("userservice", attins.userService);
							groupValues.put("priority", (byte) 1);
							MultichatApplication.getInstance().getAppContext().getContentResolver().insert(UserGroupContract.contentUri, groupValues);
							MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(UserGroupContract.contentUri, null);
						}
						group.deactivate();
						group.close();
					}
				} 
				
				// For 2, an open chat window gets message 102 carrying the conversation id;
				// otherwise a notification is shown and chatstate is set to 1. For 3 and 4, an
				// open window with getBackgroundTime() equal to 0 gets both the UI message and a
				// notification. Any other open window gets only the UI message, and no window
				// means a notification. Case 3 passes fallbackName to the notification and case 4
				// passes null. Other userService values fall through with no UI action.
				switch(attins.userService) {
				case 2:
					if(ctx instanceof ChatWindowActivity) {
						Message msg  = new Message();
						msg.what = 102;
						msg.obj = conversationId;
						ChatWindowActivity.activeInstance.uiHandler.sendMessage(msg);
					} else {
						MPNotificationManager.showMessageNotification(attins.userService, attins.contactId, attins.message, null);
						select = "contactid=?";
						ContentValues chatState = new ContentValues();
						chatState.put("chatstate", (byte) 1);
						MultichatApplication.getInstance().getAppContext().getContentResolver().update(RosterContract.contentUri, chatState, select, selectionArgs(attins.contactId));
					}
				break;
				case 3:
					if(ctx instanceof ChatWindowActivity && MultichatApplication.getInstance().getBackgroundTime()==0L) {
						Message msg  = new Message();
						msg.what = 102;
						msg.obj = conversationId;
						ChatWindowActivity.activeInstance.uiHandler.sendMessage(msg);
						MPNotificationManager.showMessageNotification(attins.userService, attins.contactId, attins.message, attins.fallbackName);
						select = "contactid=?";
						ContentValues chatState = new ContentValues();
						chatState.put("chatstate", (byte) 1);
						MultichatApplication.getInstance().getAppContext().getContentResolver().update(RosterContract.contentUri, chatState, select, selectionArgs(attins.contactId));
					} else if(ctx instanceof ChatWindowActivity) {
						Message msg  = new Message();
						msg.what = 102;
						msg.obj = conversationId;
						ChatWindowActivity.activeInstance.uiHandler.sendMessage(msg);
					} else{
						MPNotificationManager.showMessageNotification(attins.userService, attins.contactId, attins.message, attins.fallbackName);
						select = "contactid=?";
						ContentValues chatState = new ContentValues();
						chatState.put("chatstate", (byte) 1);
						MultichatApplication.getInstance().getAppContext().getContentResolver().update(RosterContract.contentUri, chatState, select, selectionArgs(attins.contactId));
					}
				break;
				case 4:
					if(ctx instanceof ChatWindowActivity && MultichatApplication.getInstance().getBackgroundTime()==0L) {
						Message msg  = new Message();
						msg.what = 102;
						msg.obj = conversationId;
						ChatWindowActivity.activeInstance.uiHandler.sendMessage(msg);
						
						MPNotificationManager.showMessageNotification(attins.userService, attins.contactId, attins.message, null);
						select = "contactid=?";
						ContentValues chatState = new ContentValues();
						chatState.put("chatstate", (byte) 1);
						MultichatApplication.getInstance().getAppContext().getContentResolver().update(RosterContract.contentUri, chatState, select, selectionArgs(attins.contactId));
					} else if(ctx instanceof ChatWindowActivity) {
						Message msg  = new Message();
						msg.what = 102;
						msg.obj = conversationId;
						ChatWindowActivity.activeInstance.uiHandler.sendMessage(msg);
					} else {
						MPNotificationManager.showMessageNotification(attins.userService, attins.contactId, attins.message, null);
						select = "contactid=?";
						ContentValues chatState = new ContentValues();
						chatState.put("chatstate", (byte) 1);
						MultichatApplication.getInstance().getAppContext().getContentResolver().update(RosterContract.contentUri, chatState, select, selectionArgs(attins.contactId));
					}
				break;
				
				}
			} else {
				
				// Existing-conversation path: the decision also requires getChatName() to equal
				// this conversation id, meaning the window shows this very chat.
				switch(attins.userService) {
				case 2:
					// When the window shows this chat, no notification is raised and chatstate
					// becomes 2. Every other case notifies and sets chatstate 1.
					if(ctx instanceof ChatWindowActivity  && MultichatApplication.getInstance().getChatName().equals(conversationId)) {
						if(MultichatApplication.getInstance().getChatName().equals(conversationId)) {
							select = "contactid=?";
							ContentValues chatState = new ContentValues();
							chatState.put("chatstate", (byte) 2);
							MultichatApplication.getInstance().getAppContext().getContentResolver().update(RosterContract.contentUri, chatState, select, selectionArgs(attins.contactId));
						}
					} else {
						MPNotificationManager.showMessageNotification(attins.userService, attins.contactId, attins.message, null);
						select = "contactid=?";
						ContentValues chatState = new ContentValues();
						chatState.put("chatstate", (byte) 1);
						MultichatApplication.getInstance().getAppContext().getContentResolver().update(RosterContract.contentUri, chatState, select, selectionArgs(attins.contactId));
					}
				break;
				case 3:
					// The first clause already requires a ChatWindowActivity, so the last clause
					// reduces to getBackgroundTime() != 0. The quiet chatstate-2 branch is
					// therefore taken only for this open chat with a non-zero background time;
					// everything else notifies with fallbackName.
					if((ctx instanceof ChatWindowActivity) && MultichatApplication.getInstance().getChatName().equals(conversationId)  && (!(ctx instanceof ChatWindowActivity) || MultichatApplication.getInstance().getBackgroundTime()!=0L)) {
						if(MultichatApplication.getInstance().getChatName().equals(conversationId)) {
							select = "contactid=?";
							ContentValues chatState = new ContentValues();
							chatState.put("chatstate", (byte) 2);
							MultichatApplication.getInstance().getAppContext().getContentResolver().update(RosterContract.contentUri, chatState, select, selectionArgs(attins.contactId));
						}
					}
					else {
						MPNotificationManager.showMessageNotification(attins.userService, attins.contactId, attins.message, attins.fallbackName);
						select = "contactid=?";
						ContentValues chatState = new ContentValues();
						chatState.put("chatstate", (byte) 1);
						MultichatApplication.getInstance().getAppContext().getContentResolver().update(RosterContract.contentUri, chatState, select, selectionArgs(attins.contactId));
					}
				break;
				case 4:
					// Same decision as case 3, except that the notification gets null instead of
					// fallbackName.
					if(ctx instanceof ChatWindowActivity  && MultichatApplication.getInstance().getChatName().equals(conversationId) && (!(ctx instanceof ChatWindowActivity) || MultichatApplication.getInstance().getBackgroundTime()!=0L)) {
						if(MultichatApplication.getInstance().getChatName().equals(conversationId)) {
							select = "contactid=?";
							ContentValues chatState = new ContentValues();
							chatState.put("chatstate", (byte) 2);
							MultichatApplication.getInstance().getAppContext().getContentResolver().update(RosterContract.contentUri, chatState, select, selectionArgs(attins.contactId));
						}
					}
					else {
						MPNotificationManager.showMessageNotification(attins.userService, attins.contactId,attins.message, null);
						select = "contactid=?";
						ContentValues chatState = new ContentValues();
						chatState.put("chatstate", (byte) 1);
						MultichatApplication.getInstance().getAppContext().getContentResolver().update(RosterContract.contentUri, chatState, select, selectionArgs(attins.contactId));
					}
					break;
				}
			}
			c.deactivate();
			c.close();
		} catch (ResponseException e) {
			Log.e("SessionManager - onMessageReceived","ParserException");
		}
	}

	/**
	 * Handles a contact joining a chat. The contact is ensured in the roster, then the join is
	 * recorded only if the chat id is already known locally. The handler upserts the attendee's
	 * chat row, marks the chat as multi-party, posts a system "joined" message, updates chatstate
	 * and replays any pending message for the conversation.
	 */
	private void onNewChatAttendee(int transactionId, int isSingle, String jsonText) {
		try {
			AttendeeJoinInfo attins = (AttendeeJoinInfo) ProtocolConverter.parseMessage(jsonText, isSingle);
			String select = "contactid=?";
			Cursor contactsCursor = MultichatApplication.getInstance().getAppContext().getContentResolver().query(RosterContract.contentUri,null, select, selectionArgs(attins.contactId), null);
			
			// An unknown joiner is added as a temporary contact with chatstate 2, using the same
			// defaults as an unknown message sender.
			if(contactsCursor.getCount()==0) {
				ContentValues contactValues = new ContentValues();
				contactValues.put("chatstate", (byte) 2);
				contactValues.put("userservice", attins.userService);
				contactValues.put("contactid", attins.contactId);
				contactValues.put("username",attins.contactId);
				contactValues.put("deleterequestsent", 0);
				contactValues.put("isblocked", false);
				contactValues.put("haspicture", false);
				contactValues.put("email", attins.contactId);
				contactValues.put("ismobileenabled", false);
				contactValues.put("ismessengeruser", true);
				contactValues.put("displayname", attins.contactId);
				contactValues.put("status", (byte) 1);
				contactValues.put("presence", 1);
				contactValues.put("emailcompared", "0");
				contactValues.put("groupid", "conversation_list_id");
				contactValues.put("istempcontact", true);
				MultichatApplication.getInstance().getAppContext().getContentResolver().insert(RosterContract.contentUri, contactValues);
				MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(RosterContract.contentUri, null);
			}
			
			select = "chatid=?";
		    contactsCursor = MultichatApplication.getInstance().getAppContext().getContentResolver().query(ChatInfoContract.contentUri, null, select, selectionArgs(attins.chatId), null);
		    // Without a row for this chat id the rest of the join is skipped and only the cursor
		    // is closed below.
		    if(contactsCursor.moveToFirst()){
		    	String conversation_id = contactsCursor.getString(contactsCursor.getColumnIndex("conversationid"));
		    	// Read before the updates below overwrite issingle. A value of 1 means the
		    	// conversation was single until this join.
		    	byte isSingleTemp = (byte) contactsCursor.getShort(contactsCursor.getColumnIndex("issingle"));
		    	ContentValues contentValues = new ContentValues();
			    contentValues.put("contactid", attins.contactId);
			    contentValues.put("chatid", attins.chatId);
			    contentValues.put("syncid", attins.syncId);
			    contentValues.put("userservice", attins.userService);
			    contentValues.put("conversationid", conversation_id);
				contentValues.put("issingle", false);
				contentValues.put("ispending", false);
				
				// Update-then-insert keyed on chat id plus contact id, so a repeated join rewrites
				// the attendee's row instead of adding a second one.
				String updateSelect = "chatid=? and contactid=?";
				int i = MultichatApplication.getInstance().getAppContext().getContentResolver().update(ChatInfoContract.contentUri, contentValues, updateSelect, selectionArgs(attins.chatId, attins.contactId));
				if(i==0)
					MultichatApplication.getInstance().getAppContext().getContentResolver().insert(ChatInfoContract.contentUri, contentValues);
				MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(ChatInfoContract.contentUri, null);
				
				// the chat is no longer single for any of its rows
				contentValues = new ContentValues();
				// syncid is also copied to every row of the chat, keeping all attendees on the
				// same sync id.
				contentValues.put("syncid", attins.syncId);
				contentValues.put("issingle", false);
				updateSelect = "chatid=?";
				MultichatApplication.getInstance().getAppContext().getContentResolver().update(ChatInfoContract.contentUri, contentValues, updateSelect, selectionArgs(attins.chatId));
			
				contactsCursor.deactivate();
				contactsCursor.close();
				
				// Message 103 is posted only when a single conversation just became a group, and
				// it goes straight to ChatWindowActivity.activeInstance.
				if(isSingleTemp == 1){
					Message msg  = new Message();
					msg.what = 103;
					msg.obj = conversation_id;
					ChatWindowActivity.activeInstance.uiHandler.sendMessage(msg);
				}
				
				ContentValues messageValue = new ContentValues();
				messageValue.put("messagetype", (byte) 2);
				messageValue.put("chatid", attins.chatId);
				messageValue.put("syncid", attins.syncId);
				messageValue.put("conversationid", conversation_id);
				messageValue.put("contactid", attins.contactId);
				messageValue.put("userservice", attins.userService);
				// The joiner's name is the roster displayname, then username if that is null or
				// empty, then fallbackName if there is no roster row. It replaces the placeholder
				// in the contact_joined string.
				String contactName = "";
				select = "contactid=?";
				contactsCursor = MultichatApplication.getInstance().getAppContext().getContentResolver().query(RosterContract.contentUri,null, select, selectionArgs(attins.contactId), null);
				if(contactsCursor.moveToFirst()){
					contactName = contactsCursor.getString(contactsCursor.getColumnIndex("displayname"));
					if(contactName == null || contactName.equalsIgnoreCase(""))
						contactName = contactsCursor.getString(contactsCursor.getColumnIndex("username"));
				}
				else
					contactName = attins.fallbackName;	
				
				String broadString = MultichatApplication.getInstance().getResources().getString(R.string.contact_joined);
				broadString = CommonUtilFunctions.replacePlaceholder(broadString, contactName); 
				messageValue.put("message", broadString);
				MultichatApplication.getInstance().getAppContext().getContentResolver().insert(MessageContract.contentUri, messageValue);
				MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(MessageContract.contentUri, null);
				
				contactsCursor.deactivate();
				contactsCursor.close();
				
				ContentValues chatstate = new ContentValues();
				// Sets chatstate 2 for the joiner whether or not the contact was just created
				// above.
				chatstate.put("chatstate", (byte) 2);
				select = "contactid=?";
				MultichatApplication.getInstance().getAppContext().getContentResolver().update(RosterContract.contentUri, chatstate, select, selectionArgs(attins.contactId));
				MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(RosterContract.contentUri, null);
				
				//handle pending messages
				select = "conversationid=? and ispending=1";
				contactsCursor = MultichatApplication.getInstance().getAppContext().getContentResolver().query(ChatInfoContract.contentUri,null, select, selectionArgs(conversation_id), null);
				
				// Only the first pending row is used: its contact id replaces the joiner's before
				// the session saves the message with flag true.
				if(contactsCursor.getCount()>0){
					contactsCursor.moveToFirst();
					attins.contactId = contactsCursor.getString(contactsCursor.getColumnIndex("contactid"));
					
					MPService.getInstance().getSession().saveIncomingMessage(attins, true);
				}

			}
			
			// Closes whichever cursor was last assigned: the pending-rows query, or the chat-id
			// query when the chat was unknown.
			contactsCursor.deactivate();
			contactsCursor.close();
		} catch (ResponseException e) {
			Log.e("SessionManager - onNewChatAttendee","ParserException");
		}
	}

	/**
	 * Handles a closed chat. The first chat row with this id gives the contact. If that contact's
	 * roster status is neither 9 nor 7, every row of the old chat loses its chat and sync ids and
	 * the event is saved as an incoming message for that contact.
	 */
	private void onClosedChat(int transactionId, int isSingle, String jsonText) {
		try {
			AttendeeJoinInfo attins = (AttendeeJoinInfo) ProtocolConverter.parseMessage(jsonText, isSingle);
			
			// Kept because attins.chatId is set to null below, but the update still needs the old
			// id as its selection.
			String oldChatId = attins.chatId;
			
			String select = "chatid=?";
			Cursor chatCursor = MultichatApplication.getInstance().getAppContext().getContentResolver().query(ChatInfoContract.contentUri,null, select, selectionArgs(attins.chatId), null);
			if(chatCursor.moveToFirst()) {
				String contactId = chatCursor.getString(chatCursor.getColumnIndex("contactid"));
				select = "contactid=?";
				// The chat cursor variable is reassigned to the roster query, so the close at the
				// end applies to this roster cursor when a chat row was found.
				chatCursor = MultichatApplication.getInstance().getAppContext().getContentResolver().query(RosterContract.contentUri, null, select, selectionArgs(contactId),null);
				if(chatCursor.moveToFirst()){
					int statuse = chatCursor.getInt(chatCursor.getColumnIndex("status"));
					if(statuse!=9 && statuse!=7){
						// detach the contact from the closed chat
						attins.contactId = contactId;
						attins.chatId = null;
						attins.syncId = null;
						
						ContentValues values = new ContentValues();
						values.put("chatid", attins.chatId);
						// Both columns take attins.chatId, which is null at this point, so chatid
						// and syncid are both cleared.
						values.put("syncid", attins.chatId);
						select = "chatid=?";
						MultichatApplication.getInstance().getAppContext().getContentResolver().update(ChatInfoContract.contentUri, values, select, selectionArgs(oldChatId));
						saveIncomingMessage(attins, true);
					}
				}
			}
			
			chatCursor.deactivate();
			chatCursor.close();
		} catch (ResponseException e) {
			Log.e("SessionManager - onClosedChat", "ParserException");
		}
	}

	/**
	 * Handles a new group chat. One fresh conversation token is shared by every inserted contact
	 * row: the owner first with index 0, then each participant with indices counting up from 1.
	 */
	private void onNewChat(int transactionId, int isSingle, String jsonText) {
		try {
			AttendeeJoinInfo attins = (AttendeeJoinInfo) ProtocolConverter.parseMessage(jsonText, isSingle);
			String conversationId = MultichatApplication.getInstance().generateToken();
			
			// register the chat owner
			insertChatContact(attins.displayName,attins.chatId,attins.syncId,conversationId,0,attins.displayName, attins.userService);
			
			//loop through participants
			Iterator<String> iterator = attins.participants.keySet().iterator();
			
			int i = 1;
			while(iterator.hasNext()) {
				String key = iterator.next();
				Token tkn = new Token(new TokenSource());
				tkn = (Token)attins.participants.get(key);
				insertChatContact(key,attins.chatId,attins.syncId,conversationId,i,tkn.value, attins.userService);
				i++;
			}
			
			MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(RosterContract.contentUri, null);
			Context ctx = CommonUtilFunctions.getContext();
			// With the chat window open, messages 102 and 103 are both posted with the same
			// conversation id, in that order.
			if(ctx instanceof ChatWindowActivity) {
				Message msg  = new Message();
				msg.what = 102;
				msg.obj = conversationId;
				ChatWindowActivity.activeInstance.uiHandler.sendMessage(msg);
				
				Message msg2  = new Message();
				msg2.what = 103;
				msg2.obj = conversationId;
				ChatWindowActivity.activeInstance.uiHandler.sendMessage(msg2);
				
			} else {
				// For userService 3 the notification is keyed by fallbackName instead of
				// contactId.
				if(attins.userService == 3)
					MPNotificationManager.showMessageNotification(attins.userService, attins.fallbackName, attins.message, attins.fallbackName);
				else
					MPNotificationManager.showMessageNotification(attins.userService, attins.contactId,attins.message, attins.fallbackName);
				// Without an open window, chatstate 1 is set on the roster row for
				// attins.contactId and the roster observers are notified.
				String select = "contactid=?";
				ContentValues contactValues = new ContentValues();
				contactValues.put("chatstate", (byte) 1);
				MultichatApplication.getInstance().getAppContext().getContentResolver().update(RosterContract.contentUri, contactValues, select, selectionArgs(attins.contactId));
				MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(RosterContract.contentUri, null);
			}
		} catch (ResponseException e) {
			Log.e("SessionManager - onNewChat", "ParserException");
		}
	}

	/**
	 * Converts each value with String.valueOf, one entry per argument in the same order. A null
	 * becomes "null", and no arguments give an empty array.
	 */
	private static String[] selectionArgs(Object... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++)
			args[i] = String.valueOf(values[i]);
		return args;
	}
	
}
