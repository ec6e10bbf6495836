/*
 * Parses incoming session protocol payloads with ProtocolConverter.parseMessage and turns each one
 * into content-provider writes, notifications or Handler messages. Picture and contact-picture
 * transfers arrive as a header plus data chunks, and both paths find or create a PayloadWriter in
 * pendingRequests or pendingAcks, so chunks that arrive before their header still get a writer.
 * Failure responses all take one route: the parsed code becomes Message.what, the first parsed
 * field Message.obj, and the message goes to the shared ErrorHandler fileTransfer. Profile
 * pictures build up in profileImageBuffer across calls and are checked against the size that
 * onProfilePicture stored in retryCount, so the size message must come before the chunks.
 */
package com.raltelin.multichat.session;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.raltelin.multichat.MPNotificationManager;
import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.R;
import com.raltelin.multichat.database.AccountsContract;
import com.raltelin.multichat.database.ChatInfoContract;
import com.raltelin.multichat.database.FileTransferContract;
import com.raltelin.multichat.database.MessageContract;
import com.raltelin.multichat.database.RosterContract;
import com.raltelin.multichat.network.NetworkTaskOwner;
import com.raltelin.multichat.parser.ResponseException;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.ui.ConnectionProgressHandler;
import com.raltelin.multichat.ui.ConversationsList;
import com.raltelin.multichat.ui.ErrorHandler;
import com.raltelin.multichat.ui.FeedList;
import com.raltelin.multichat.ui.NotificationPhotoActivity;
import com.raltelin.multichat.ui.UnifiedContactList2;
import com.raltelin.multichat.util.Base64;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ObjectQueue;
import com.raltelin.multichat.util.SortedStringList;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/*
 * Handles the session protocol responses and forwards them to the
 * content providers and the UI handlers.
 */
public class SessionManager 
{
	public Handler callbackHandler;

	public static String authToken;
	public static String localDisplayName;
	public static int sessionStatus;

	public static boolean connected;
	
	private static Timer timer;
	private static TimerTask heartbeatTask;
	private static Handler handler;
	public static List pendingItems = new ArrayList();
	
	public static List conversations = new ArrayList();
	public static String lastError = "";
	
	public static HashMap contactNames = new HashMap();
	
	public static List friendImageIds = new ArrayList();
	public static String lastChatId = "";
	public static HashMap chatsById = new HashMap();
	public static HashMap chatsById2 = new HashMap();
	public static HashMap cache = new HashMap();
	public static HashMap contactsById = new HashMap();
	public static String lastSyncId = "";
	public static List pendingSyncs = new ArrayList();
	public static String localUserId = "";
	public static boolean hasFollowNotification;
	public static List commentList = new ArrayList();
	private boolean hasNewItems;
	public static SortedStringList chatMessages = new SortedStringList();
	private static SortedStringList localEventBus = new SortedStringList();
	public static List listeners = new ArrayList();
	private Handler notificationHandler;
	public static List feedItems = new ArrayList();

    private static int[] changeTypeOrdinals;

    public static boolean autoReconnect = true;
	
	private FeedList feedList;
	private UnifiedContactList2 contactList;
	private ConversationsList conversationsList;
	private NotificationPhotoActivity notificationPhotoActivity;
	
	/*
	 * Picture transfers keyed by picture id
	 */
	private final HashMap pendingRequests = new HashMap();

	/*
	 * Contact picture transfers keyed by "<id>__<service>"
	 */
	private final HashMap pendingAcks = new HashMap();
	private int pendingCount = 0;
	
	public static Handler friendsHandler;
	public static Handler handler2;
	
	private ObjectQueue contactStore = new ObjectQueue();

	private ObjectQueue facebookQueue = new ObjectQueue();

	
	private boolean connected2 = true;
	
	public static Date lastLoginTime = null;

	private boolean facebookPolling = true;

	
	private Map pendingKeys = new HashMap();
	

	private final NetworkTaskOwner networkClient = new NetworkTaskOwner();
	/**
	 * Wrapped with Collections.synchronizedMap, so each single call locks the map; a check
	 * followed by a put is still two separate locked steps.
	 */
	Map pendingResponses = Collections.synchronizedMap( new HashMap() );

	/**
	 * Field initializers run in textual order, so Poller's constructor receives this manager while
	 * every field declared below this line is still unset.
	 */
	private final Poller connection = new Poller( this );
	public static Date earliestNotificationDate = null;
	public static Date lastSyncTime = null;
	public static Date earliestFeedDate = null;
	public static boolean newsChanged = false;
	private boolean hasNewFeeds = false;
	public static boolean commentsEnabled = false;
	private boolean hasNewComments = false;

	public static boolean receivingEnabled;
	public static boolean contactsLoading = false;
	
	/*
	 * This handler will respond for the Contact picture, Attendee picture
	 */
	private void onContactPictureHeader(int sourceLineNumber, int length, String payload) 
	{
		try 
		{
			ContactMessage2 contactMessage = (ContactMessage2) ProtocolConverter.parseMessage(payload, length);
			
			// Contact pictures are keyed by both parsed ids, for example b "42" and a "3" give
			// "42__3", so the same contact id on two services keeps two separate transfers.
			String key = contactMessage.b + "__" + contactMessage.a;
			PayloadWriter payloadWriter = (PayloadWriter) pendingAcks.get(key);
			// A header for an unseen key creates the writer with the announced length parsed from
			// field e; a non-numeric e throws NumberFormatException, which this catch does not
			// handle.
			if(payloadWriter == null) 
			{
				payloadWriter = new PayloadWriter(this, Integer.parseInt(contactMessage.e), contactMessage.b, contactMessage.e, contactMessage.f, null, contactMessage.g);
				payloadWriter.e = contactMessage.c;
				payloadWriter.k = contactMessage.a;
				pendingAcks.put(key, payloadWriter);
			} 
			else 
			{
				// A writer already exists when data chunks arrived first, so its buffer is
				// replaced with an empty stream and the header fields are written over it; only
				// this branch then calls saveContact.
				payloadWriter.buffer = new  ByteArrayOutputStream();
				payloadWriter.expectedLength = Integer.parseInt(contactMessage.e);
				payloadWriter.token = contactMessage.e;
				payloadWriter.h = contactMessage.f;
				payloadWriter.k = contactMessage.a;
				payloadWriter.l = contactMessage.g;
				payloadWriter.e = contactMessage.c;
				pendingAcks.put(key, payloadWriter);
				
				saveContact(contactMessage, payloadWriter);
			}
			
		} 
		catch( final ResponseException responseException ) 
		{
			responseException.printStackTrace();
		}
		
	}


	/*
	 * This is for reading Contact picture
	 */
	private void onContactPictureData(int sourceLineNumber, int length, String payload) 
	{
		ContactMessage2 contactMessage;
		try 
		{
			contactMessage = (ContactMessage2) ProtocolConverter.parseMessage(payload, length);
			String key = contactMessage.b + "__" + contactMessage.a;
			PayloadWriter payloadWriter = (PayloadWriter) pendingAcks.get(key);
			if(payloadWriter == null) 
			{
				// A chunk that arrives before any header creates a writer from the id alone; a
				// later header finds it under the same key and fills in the rest.
				payloadWriter = new PayloadWriter(this, contactMessage.b);
				// Every chunk goes through putField with field i and the chunk data h, and then
				// saveContact runs after each chunk, whether or not the writer was new.
				payloadWriter.putField(contactMessage.i, contactMessage.h);
				pendingAcks.put(key, payloadWriter);
			} 
			else 
			{
				payloadWriter.putField(contactMessage.i, contactMessage.h);
			}
			
			saveContact(contactMessage, payloadWriter);
			

		} 
		catch( ResponseException responseException ) 
		{
			CommonUtilFunctions.logDebug("PSV", "onContactPictureData Exception "+responseException.toString()  );
		}
	}

	
	private String profileImageBuffer ="";
	private int retryCount=0;
	private RetryHandler messageHandler = new RetryHandler(this);
	private void onProfilePicture(int sourceLineNumber, int length, String payload)
	{
		try 
		{
			final ContactMessage2 contactMessage = (ContactMessage2) ProtocolConverter.parseMessage(payload, length);

			// Writes the announced format and size onto the account row whose service column
			// matches field a; the image data follows in onProfilePictureChunk.
			ContentValues values = new ContentValues();
			values.put("imageformat", contactMessage.d);
			values.put("imagesize", contactMessage.e);
			// The announced size is also kept in retryCount for onProfilePictureChunk;
			// Integer.valueOf throws NumberFormatException on a non-numeric size, outside this
			// catch.
			retryCount = Integer.valueOf(contactMessage.e);
			String strFilter = "service =? ";
			String[] selectionArgs = {String.valueOf(contactMessage.a)};
			MultichatApplication.getInstance().getAppContext().getContentResolver().update(AccountsContract.contentUri, values,strFilter,selectionArgs);

		}
		catch ( ResponseException responseException ) 
		{
			Log.e("SessionManager - onProfilePicture", "ParserException");
		}
	}
	/**
	 * Target of every failure Message built below; chatBroadcaster is constructed with this same
	 * instance, which works only because this initializer comes before it in the class.
	 */
	ErrorHandler fileTransfer = new ErrorHandler();

	/*
	 * This Handler will process the header of a new picture
	 */
	private void onPictureHeader(int sourceLineNumber, int length, String payload) 
	{
		try 
		{
			final Message2 message2 = (Message2) ProtocolConverter.parseMessage( payload, length );
			// Picture transfers are keyed by the picture id b alone, unlike contact pictures,
			// which also use field a.
			PayloadWriter payloadWriter = (PayloadWriter) pendingRequests.get(message2.b);
			if(payloadWriter == null) 
			{
				// A new writer stores the header fields but does not call saveImage; only an
				// existing writer, one that already holds chunks, can be saved from the header.
				payloadWriter = new PayloadWriter(this, Integer.parseInt(message2.c), message2.b, message2.c, message2.d, message2.g, message2.h);
				payloadWriter.i = message2.e;
				payloadWriter.k = message2.a;
				pendingRequests.put(message2.b, payloadWriter);
			} 
			else 
			{
				// Replacing the buffer resets the received bytes, while the chunks already added
				// through putField stay with the writer as that method keeps them.
				payloadWriter.buffer = new  ByteArrayOutputStream();
				payloadWriter.expectedLength = Integer.parseInt(message2.c);
				payloadWriter.token = message2.c;
				payloadWriter.h = message2.d;
				payloadWriter.j = message2.g;
				payloadWriter.l = message2.h;
				payloadWriter.i = message2.e;
				payloadWriter.k = message2.a;
				pendingRequests.put(message2.b, payloadWriter);
				
				if(length != 104) 
				{
					saveImage(message2, payloadWriter);
				}
				
			}
		} 
		catch( ResponseException responseException ) 
		{
			responseException.printStackTrace();
		}
	}
	
	/*
	 * Message type 105 carries file data, any other type picture data
	 */
	private void onPictureData(int sourceLineNumber, int length, String payload) 
	{
		Message2 messageText;
		try 
		{
			// Any length other than 105 is parsed with 94 whatever length was passed, so all
			// picture data variants share one message layout.
			messageText = length == 105 ? (Message2) ProtocolConverter.parseMessage(payload, length) : (Message2) ProtocolConverter.parseMessage(payload, 94);
			PayloadWriter payloadWriter = (PayloadWriter) pendingRequests.get(messageText.b);
			if(payloadWriter == null) 
			{
				payloadWriter = new PayloadWriter(this, messageText.b);
				// The chunk is added before either save path runs, so onFileDownloaded and
				// saveImage always see the current chunk.
				payloadWriter.putField(messageText.i, messageText.f);
				pendingRequests.put(messageText.b, payloadWriter);
			} 
			else 
			{
				payloadWriter.putField(messageText.i, messageText.f);
			}
			
			// After each chunk the writer is handed to the file or image save path, so the
			// completion check lives there rather than here.
			if(length == 105) 
			{
				onFileDownloaded(messageText, payloadWriter);
				

			} 
			else 
			{
				saveImage(messageText, payloadWriter);
			}
		} 
		catch( ResponseException responseException ) 
		{
			CommonUtilFunctions.logDebug("PSV", "onPictureData Exception "+responseException.toString()  );
		}
	}
	
	
	private void onProfilePictureChunk(int sourceLineNumber, int length, String payload) 
	{
		ContactMessage2 contactMessage = null;
		try 
		{
			contactMessage = (ContactMessage2) ProtocolConverter.parseMessage(payload, length);
			// Chunks are appended as Base64 text and the whole buffer is decoded on every call, so
			// the decoding work grows with each chunk received.
			profileImageBuffer += contactMessage.h;
			try 
			{
				// store the image once the decoded data reaches the announced size
				byte[] imageData = Base64.decodeString(profileImageBuffer);
				// With an announced size of 3000 the decoded length reaches 3000 only after the
				// last chunk; isValid is then false and the branch below stores the full Base64
				// text.
				boolean isValid = imageData.length == retryCount ? false:true;
				if(!isValid)
				{
					String strFilter = "service =? ";
					String[] selectionArgs = {String.valueOf(contactMessage.a)};
					ContentValues values = new ContentValues();
					values.put("imagedata", profileImageBuffer);
					MultichatApplication.getInstance().getAppContext().getContentResolver().update(AccountsContract.contentUri, values,strFilter,selectionArgs);
					MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(AccountsContract.contentUri,null);
					// Clearing the buffer and size after the store lets the next profile picture
					// start from empty.
					profileImageBuffer = "";
					retryCount=0;
				}
			}
		    catch (IllegalArgumentException e)
		    {
		        // A partial buffer that does not decode as Base64 lands here; the buffer is kept,
		        // so the next chunk can complete it and the decode is retried.
		        Log.e("SesionManager - ", "Illegal argument exception in base64 decode");
		    }
		} 
		catch( ResponseException responseException ) 
		{
			// A chunk that fails to parse discards everything received so far, so the picture has
			// to be sent again, starting with a new size message.
			profileImageBuffer = "";
			retryCount = 0;
			Log.e("SessionManager - onProfilePicture", "ParserException");
		}		
		
	}
	private void onContactAuthRequest(int sourceLineNumber, int length,String payload)
	{
		try
		{
			final ContactMessage contactMessage = (ContactMessage) ProtocolConverter.parseMessage(payload,length);
			// The notification record is inserted before the friend request is shown, so the
			// stored record exists by the time it is displayed.
			MPNotificationManager.insertNotificationRecord(contactMessage);
			MPNotificationManager.showFriendRequest(contactMessage);
		}
		catch ( ResponseException responseException)
		{
			Log.e("SessionManager - onContactAuthRequest", "ParserException");
		}
	}
	
	private void onIgnoredMessage(int sourceLineNumber, int length,String payload)
	{

	}
	
	private void onContactAddFailure(int sourceLineNumber, int length,String payload)
	{
		try
		{
			ContactMessage contactMessage = (ContactMessage) ProtocolConverter.parseMessage(payload,length);
			Message msg = new Message();
			// The code comes from field f and the id from field a; a non-numeric f throws
			// NumberFormatException outside this catch.
			msg.what = Integer.parseInt(contactMessage.f);
			msg.obj=contactMessage.a;
			fileTransfer.sendMessage(msg);
		}
		catch ( ResponseException responseException)
		{
			Log.e("SessionManager - onContactAddFailure", "ParserException");
		}
	}
	
	private void onContactRemoveSuccess(int sourceLineNumber, int length,String payload)
	{
		try
		{
			ContactMessage contactMessage = (ContactMessage) ProtocolConverter.parseMessage(payload,length);
			String strWhere = "contactid=?";
			String[] whereArgs = {String.valueOf(contactMessage.b)};
			Cursor cur  =  MultichatApplication.getInstance().getAppContext().getContentResolver( ).query(ChatInfoContract.contentUri, null, strWhere, whereArgs, null);
			// keep the contact as temporary while a chat still refers to it
			if(cur.getCount()>0)
			{
				String strWhereUpdate = "contactid=?";
				ContentValues values = new ContentValues();
				// The roster row is kept and flagged as temporary so the chat that still refers to
				// the contact can resolve it.
				values.put("istempcontact",true);
				MultichatApplication.getInstance().getAppContext().getContentResolver().update(RosterContract.contentUri, values, strWhereUpdate, whereArgs);
				MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(RosterContract.contentUri,null);
			}
			else
			{
				// With no chat referring to the contact, the row is deleted unless it is a
				// favorite; rows with isfavorite 1 are never removed here.
				strWhere = "contactid=? AND isfavorite != 1";
				MultichatApplication.getInstance().getAppContext().getContentResolver().delete(RosterContract.contentUri,strWhere,whereArgs);
				MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(RosterContract.contentUri,null);
			}
			// The cursor is closed after both branches, so neither the update nor the delete
			// leaves it open.
			cur.deactivate();
			cur.close();
		}
		catch ( ResponseException responseException)
		{
			Log.e("SessionManager - onContactRemoveSuccess", "ParserException");
		}
	}
	
	private void onContactRemoveFailure(int sourceLineNumber, int length,String payload)
	{
		try
		{
			ContactMessage contactMessage = (ContactMessage) ProtocolConverter.parseMessage(payload,length);
			ContentValues values = new ContentValues();
			values.put("deleterequestsent",0);
			// Built the same way as the other failure messages: code from field f, id from field
			// a.
			Message msg = new Message();
			msg.what = Integer.parseInt(contactMessage.f);
			msg.obj=contactMessage.a;
			fileTransfer.sendMessage(msg);
		}
		catch ( ResponseException responseException)
		{
			Log.e("SessionManager - onContactRemoveFailure", "ParserException");
		}
	}
	
	private void onContactPicSendFailed(int sourceLineNumber, int length,String payload)
	{
		Version version;
		try
		{
			version = (Version)ProtocolConverter.parseMessage(payload,length);
			Message msg = new Message();
			// The failure code comes from field d of the Version message and the id from field a.
			msg.what = Integer.parseInt(version.d);
			msg.obj=version.a;
			fileTransfer.sendMessage(msg);
		}
		catch ( ResponseException responseException)
		{
			Log.e("SessionManager - onContactPicSendFailed", "ParserException");
		}
	}
	
	private void onSetPresenceFailed(int sourceLineNumber, int length,String payload)
	{
		Version version;
		try
		{
			version = (Version)ProtocolConverter.parseMessage(payload,length);
			// An empty code is replaced with the STATUS_FAILED_ERROR string resource, which then
			// goes through Integer.parseInt like any other code.
			if (version.d.equals(""))
			{
				version.d = MultichatApplication.getInstance().getAppContext().getString(R.string.STATUS_FAILED_ERROR);
			}
			Message msg = new Message();
			msg.what = Integer.parseInt(version.d);
			msg.obj=version.a;
			fileTransfer.sendMessage(msg);
		}
		catch ( ResponseException responseException)
		{
			Log.e("SessionManager - onSetPresenceFailed", "ParserException");
		}
	}
	
	private void onContactInviteSuccess(int sourceLineNumber, int length,String payload)
	{
		
		try
		{
			AttendeeJoinInfo attendees = (AttendeeJoinInfo)ProtocolConverter.parseMessage(payload,length);
			// A pending single chat is a row for this contact with no chat id yet; the first such
			// row supplies the conversation id that its queued messages are filed under.
			String strWhere = "contactid=? and chatid isnull";
			String[] whereArgs = {String.valueOf(attendees.b)};
			Cursor cursor = MultichatApplication.getInstance().getAppContext( ).getContentResolver( ).query(ChatInfoContract.contentUri, null, strWhere, whereArgs, null);
			if (cursor.moveToFirst( ))
			{
				
				String conversationId = cursor.getString(cursor.getColumnIndex("conversationid"));
				// The first cursor is closed here because the variable is reused for the message
				// query below.
				cursor.deactivate();
				cursor.close();
				
				ContentValues contactValues = new ContentValues();
				contactValues.put("contactid",attendees.b);
				contactValues.put("chatid",attendees.c);
				contactValues.put("syncid",attendees.d);
				contactValues.put("userservice",attendees.a);
				contactValues.put("conversationid",conversationId);
				contactValues.put("issingle",true);
				contactValues.put("ispending",false);
				
				// The update uses the same where clause, so every chat-id-less row for this
				// contact gets the new chat and sync ids and is marked no longer pending.
				MultichatApplication.getInstance().getAppContext().getContentResolver( ).update(ChatInfoContract.contentUri,contactValues, strWhere, whereArgs);
				
				// resend the messages that were queued while the chat was pending
				strWhere = "conversationid=? and ispending=1";
				
				// Queued messages are found by conversation id and pending flag, so they are sent
				// only after the chat row has its chat id.
				cursor = MultichatApplication.getInstance().getAppContext().getContentResolver( ).query(MessageContract.contentUri, null, strWhere, new String[] {String.valueOf(conversationId)}, null);
				int a = cursor.getCount();
				for (int i = 0; i < a; i++)
				{
					cursor.moveToPosition(i);
					Short messageType =cursor.getShort(cursor.getColumnIndex("messagetype"));
					// Message type 1 is a file transfer: its details are read back from the file
					// transfer table and sent again with syncMessage under the new chat and sync
					// ids.
					if(messageType == 1)
					{
						String fileId = cursor.getString(cursor.getColumnIndex("filetransferid"));
						String strWhereFile = "TransferId=?";
						Cursor curFileMsg = MultichatApplication.getInstance( ).getAppContext( ).getContentResolver( ).query(FileTransferContract.contentUri,null,strWhereFile,new String[] {String.valueOf(fileId)},null);
						curFileMsg.moveToFirst();
						
						FileTransferMessage fileMessage = new FileTransferMessage(new Scope());
						fileMessage.a = attendees.a;
						fileMessage.d = curFileMsg.getString(curFileMsg.getColumnIndex("FileName"));
						fileMessage.f= curFileMsg.getString(curFileMsg.getColumnIndex("Size"));
						fileMessage.j =curFileMsg.getString(curFileMsg.getColumnIndex("filepath"));
						fileMessage.e = fileId;
						fileMessage.b = attendees.c;
						fileMessage.c =attendees.d;
						fileMessage.k_2=conversationId;
						fileMessage.i = curFileMsg.getString(curFileMsg.getColumnIndex("FromId"));
						
						curFileMsg.deactivate();
						curFileMsg.close();
						MPService.getInstance( ).getSession( ).syncMessage(fileMessage, true);
						
					}
					else
					{
						// Other messages are resent as text by reusing the same attendees object,
						// overwriting fields f and i for each row before saveMessage.
						attendees.f = cursor.getString(cursor.getColumnIndex("message"));
						attendees.i = conversationId;
						saveMessage( attendees, true );
					}
					
				}
			}
			// Reached in both cases: with no pending row it closes the first cursor, otherwise the
			// message cursor, since the first was already closed above.
			cursor.deactivate();
			cursor.close();
			}
		catch ( ResponseException responseException)
		{
			Log.e("SessionManager - onContactInviteSuccess", "ParserException");
		}
	}
	
	private void onContactInviteFailure(int sourceLineNumber, int length,String payload)
	{
		
		try
		{
			AttendeeJoinInfo attendees = (AttendeeJoinInfo)ProtocolConverter.parseMessage(payload,length);
			Message msg = new Message();
			msg.obj=attendees.a;
			// The failure code comes from field e and the id from field a, then goes to
			// fileTransfer like the other failures.
			msg.what = Integer.parseInt(attendees.e);
			fileTransfer.sendMessage(msg);
		}
		catch ( ResponseException responseException)
		{
			Log.e("SessionManager - onContactInviteFailure", "ParserException");
		}
	}
	private void onSendMessageFailed(int sourceLineNumber, int length,String payload)
	{
		try
		{
			AttendeeJoinInfo attendees = (AttendeeJoinInfo)ProtocolConverter.parseMessage(payload,length);
			int responseCode=0;
			// responseCode stays 0 when field e is empty, and the switch then runs only when a
			// non-zero code was parsed.
			if(!attendees.e.equals(null)&&!attendees.e.equals("") )
			{
				responseCode= Integer.valueOf(attendees.e);
			}
			if(responseCode!=0)
			switch ( responseCode )
			{
				default:
					break;
			}
			
			Message msg = new Message();
			msg.obj=attendees.a;
			// Message.what is parsed from field e again, separately from responseCode above,
			// before the message is sent to fileTransfer.
			msg.what =Integer.parseInt(attendees.e);
		    fileTransfer.sendMessage(msg);
		}
		catch ( ResponseException responseException)
		{
			Log.e("SessionManager - onSendMessageFailed", "ParserException");
		}
	}
	
	private DataTransferThread chatHolder ;
	private DataTransferThread backupThread;
	private DataTransferThread socketHolder;
	
	private Handler feedsHandler;

	SessionTask activeTask = null;
	private SessionTask queuedTask = null;

    boolean active2 = false;
    private boolean active3 = false;
	private Map extraParams = new HashMap();
    public boolean active = false;
    public ConnectionProgressHandler chatBroadcaster = new ConnectionProgressHandler(fileTransfer);


}
