/*
 * Parses incoming session protocol payloads with ProtocolConverter.parseMessage and turns each one
 * into content-provider writes, notifications or Handler messages. Picture and contact-picture
 * transfers arrive as a header plus data chunks, and both paths find or create a PayloadWriter in
 * pendingRequests or pendingAcks, so chunks that arrive before their header still get a writer.
 * Failure responses all take one route: the parsed code becomes Message.what, the first parsed
 * field Message.obj, and the message goes to the shared ErrorHandler errorHandler. Profile
 * pictures build up in profileImageBuffer across calls and are checked against the size that
 * onProfilePicture stored in retryCount, so the size message must come before the chunks.
 */
package com.raltelin.multichat.session;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.raltelin.multichat.BaseActivity;
import com.raltelin.multichat.BuildManager;
import com.raltelin.multichat.MPNotificationManager;
import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.MultichatMainActivity;
import com.raltelin.multichat.R;
import com.raltelin.multichat.database.AccountDao;
import com.raltelin.multichat.database.AccountsContract;
import com.raltelin.multichat.database.AllPicturesContract;
import com.raltelin.multichat.database.AuthorityConstants;
import com.raltelin.multichat.database.BuildsContract;
import com.raltelin.multichat.database.ChatInfoContract;
import com.raltelin.multichat.database.MessageContract;
import com.raltelin.multichat.database.ContactImageContract;
import com.raltelin.multichat.database.RosterContract;
import com.raltelin.multichat.database.FeedAttachContract;
import com.raltelin.multichat.database.FeedWithTagContract;
import com.raltelin.multichat.database.FeedsContract;
import com.raltelin.multichat.database.FeedsNotificationContract;
import com.raltelin.multichat.database.FileTransferContract;
import com.raltelin.multichat.database.UserGroupContract;
import com.raltelin.multichat.database.NewsContract;
import com.raltelin.multichat.database.NotReadNotificationCountContract;
import com.raltelin.multichat.database.NotificationContract;
import com.raltelin.multichat.database.ProfileInfoContract;
import com.raltelin.multichat.database.SyncIdContract;
import com.raltelin.multichat.database.UserFeedsContract;
import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.model.AccountValue;
import com.raltelin.multichat.network.NetworkTaskOwner;
import com.raltelin.multichat.network.QueuedRequest;
import com.raltelin.multichat.network.RequestScheduler;
import com.raltelin.multichat.network.ServerRequestTask;
import com.raltelin.multichat.parser.ResponseException;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.ui.AlbumActivity;
import com.raltelin.multichat.ui.ChatWindowActivity;
import com.raltelin.multichat.ui.ConnectionProgressHandler;
import com.raltelin.multichat.ui.ConversationsList;
import com.raltelin.multichat.ui.ErrorHandler;
import com.raltelin.multichat.ui.FeedList;
import com.raltelin.multichat.ui.FriendsFollowersFollowedActivity;
import com.raltelin.multichat.ui.GalleryActivity;
import com.raltelin.multichat.ui.LikeListActivity;
import com.raltelin.multichat.ui.NotificationActivity;
import com.raltelin.multichat.ui.NotificationPhotoActivity;
import com.raltelin.multichat.ui.PhotoFragment;
import com.raltelin.multichat.ui.PhotoPager;
import com.raltelin.multichat.ui.PostActivity;
import com.raltelin.multichat.ui.ProfileActivity;
import com.raltelin.multichat.ui.SearchActivity;
import com.raltelin.multichat.ui.SwipeFragmentsContainer;
import com.raltelin.multichat.ui.UnifiedContactList2;
import com.raltelin.multichat.ui.WebDialog;
import com.raltelin.multichat.util.AccountSyncManager;
import com.raltelin.multichat.util.AlbumCacheManager;
import com.raltelin.multichat.util.Base64;
import com.raltelin.multichat.util.CacheEntry;
import com.raltelin.multichat.util.ChangeType;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ContactUtils;
import com.raltelin.multichat.util.FavoritesManager;
import com.raltelin.multichat.util.ImageCache;
import com.raltelin.multichat.util.ServerClock;
import com.raltelin.multichat.util.ObjectQueue;
import com.raltelin.multichat.util.SortedStringList;
import com.raltelin.multichat.util.TaskStatus;
import com.raltelin.multichat.util.TimeoutConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/*
 * Handles the session protocol responses and forwards them to the
 * content providers and the UI handlers.
 */
public class SessionManager 
{
	/**
     * May be null; every send checks it first, so responses that arrive before a handler is
     * attached post no message.
	 *
     * Receives message 55 from onNotificationList whenever sessionStatus is nonzero.
	 *
     * Public and set by setNotifyHandler, so other classes may also read or replace it directly.
	 */
	public Handler callbackHandler;

	/**
     * Replaced by category.name whenever a notification list arrives with at least one entry.
	 *
     * Reset to an empty string by restartApp, together with localDisplayName and sessionStatus.
	 */
	public static String authToken;
	/**
     * Set from category.name when a notification list arrives with no entries. An empty value
     * resets sessionStatus to 0.
	 *
     * Reset to an empty string by restartApp.
	 */
	public static String localDisplayName;
    // Application state variables.
	/**
     * Running unread-notification count kept by onNotificationList. It is written to the not-read
     * table and passed to MPNotificationManager.
	 */
	public static int sessionStatus;

	public static boolean connected;
	
	/**
     * Static, so a startKeepAlive call on any instance cancels the timer that an earlier call
     * started.
	 */
	private static Timer timer;
	/**
     * Kept beside timer so that both can be cancelled together before a new schedule is created.
	 */
	private static TimerTask heartbeatTask;
	/**	Handler for SessionManager to notify the UI. */
	/**
     * Static, so every SessionManager shares one value. It is written by setSearchHandler, not by
     * setUiHandler.
	 */
	public static Handler handler;
	/**
	 * Static, so every SessionManager instance shares this one list.
	 *
     * Static and public, so every instance shares this one list and any class can change it.
	 *
	 * Static, so it is shared by every instance; onContactsList appends each parsed batch to it
	 * and the code here never removes anything, so repeated replies add items again.
	 *
     * onContactsResponse and onFollowersResponse append to this list and never clear it, so items
     * keep collecting across responses and duplicates are kept.
	 *
    * Static, so one list is shared by every SessionManager instance and outlives any single one.
	 */
	public static List pendingItems = new ArrayList();
	
	/**
	 * Static list that onLikeList appends to before it signals likeListHandler; items accumulate
	 * across replies the same way as pendingItems.
	 */
	public static List likers = new ArrayList();
	/**
     * Starts as an empty string rather than null, so callers can read it before any error is
     * stored.
	 */
	public static String lastError = "";
	
	/**
     * Filled with link to name pairs from group responses; a repeated link replaces the earlier
     * name.
	 */
	public static HashMap contactNames = new HashMap();
	
	/**
	 * Picture ids that should be stored with isfriend set. saveImage removes an id when it uses
	 * it, so each entry marks only the next stored picture for that id.
	 */
	public static List friendImageIds = new ArrayList();
	public static String lastChatId = "";
	public static HashMap friendListsByKey = new HashMap();
    // The first visible row of each loaded friend list, by the same key.
	public static HashMap friendListPositions = new HashMap();
	/**
    * Static map shared across instances; the like list screens keep each feed's likers here.
	 */
	public static HashMap likeListsByFeedId = new HashMap();
	public static HashMap contactsById = new HashMap();
	public static String lastSyncId = "";
	public static List pendingSyncs = new ArrayList();
	public static String localUserId = "";
	/**
     * Set to true when a notification of type "F" is stored. Nothing shown here sets it back to
     * false.
	 *
	 * Chooses the branch in storeFeed: true inserts a full new feed row, false updates an existing
	 * one. The insert branch resets it to false.
	 */
	public static boolean hasFollowNotification;
	/**
     * Holds the comment thread for the item on screen. onCommentList clears and refills it when a
     * response brings entries.
	 */
	public static List commentList = new ArrayList();
	/**
     * hasNewItems starts false by Java default. hasNewFeeds and hasNewComments are set from the
     * first two characters by parseFlags.
	 */
	private boolean hasNewItems;
	/**
     * Location entries from onChatMessageList, with at most one entry per id.
	 */
	public static SortedStringList chatMessages = new SortedStringList();
	/**
     * MediaItem entries from onPhotoList, with at most one entry per id.
	 */
	private static SortedStringList localEventBus = new SortedStringList();
	public static List listeners = new ArrayList();
	/**
     * Set by setReplyHandler and handed back unchanged by getReplyHandler.
	 */
	private Handler notificationHandler;
	/**
     * Photo comments gathered by onPhotoCommentList. They are never cleared here and are re-sorted
     * after each batch.
	 */
	public static List feedItems = new ArrayList();

    private static int[] changeTypeOrdinals;

    public static boolean autoReconnect = true;
	
	private FeedList feedList;
	private UnifiedContactList2 contactList;
	private ConversationsList conversationsList;
	private NotificationPhotoActivity notificationPhotoActivity;
	
	/*
	 * Picture transfers keyed by picture id
	 *
	 * Keyed by the image message title. The entry is removed once the image transfer for that
	 * title passes the completeness check in saveImage.
	 *
	 * Keyed by the Message2 title; onFileDownloaded removes the entry once a download reaches its
	 * final state.
	 *
    * Keyed by String with values read as PayloadWriter; clearByService removes entries whose level
    * equals the service being cleared.
	 */
	private final HashMap pendingRequests = new HashMap();

	/*
	 * Contact picture transfers keyed by "<id>__<service>"
	 *
	 * Keyed as contactId__serviceType, built from the contact message rather than the transfer. It
	 * is cleared in saveContact when the contact picture finishes.
	 *
    * Same shape and pruning rule as pendingRequests, kept as a separate map so the two sets can be
    * cleared independently.
	 */
	private final HashMap pendingAcks = new HashMap();
	/**
     * handleFileTransferComplete resets this to 0 whenever it parses a completion event, whatever
     * the event's status.
	 *
	 * Counts data chunks received. It goes up once per receiveFileData call, even for unknown
	 * transfers, and drops back to zero in completeFileTransfer.
	 */
	private int pendingCount = 0;
	
	/**
	 * Receives message 4 when a picture is stored while the friends/followers screen is current.
	 *
     * Set from outside this class and null-checked before every use; messages are posted to it
     * only while FriendsFollowersFollowedActivity reports itself active.
	 *
     * Gets what 0 and, when the payload contains "eol", 1 as delayed empty messages from
     * sendFriendsUpdate and sendNotificationUpdate.
	 */
	public static Handler friendsHandler;
	/**
	 * Only used to refresh the like list, half a second after a picture is stored. It is
	 * null-checked before each use.
	 *
	 * May be null; onLikeList checks it before posting, so a reply parsed while no
	 * handler is set updates the list silently.
	 *
     * Written by setUiHandler through an instance reference, but the field is static, so the last
     * handler set by any instance wins.
	 */
	public static Handler likeListHandler;
	
	/**
     * Holds posts waiting for a TWT post to succeed; onPostSuccessful takes one at a time.
	 *
	 * Parks copies of type-5 OutgoingPost requests that enqueueSession receives while
	 * twitterPostReady is false.
	 */
	private ObjectQueue twitterQueue = new ObjectQueue();

	/**
     * Same role as twitterQueue, for posts waiting on an FBS post.
	 *
	 * Parks copies of type-6 OutgoingPost requests that enqueueSession receives while facebookPostReady
	 * is false.
	 */
	private ObjectQueue facebookQueue = new ObjectQueue();

	
	/**
	 * Gate for type-6 requests in enqueueSession: while true, the next request is sent and the
	 * gate closes. While false, requests wait in facebookQueue.
	 */
	private boolean facebookPostReady = true;
	
	/**
     * These four timestamps are static and shared by every instance; clearDates sets some of them
     * back to null.
	 *
     * Newest sync date for service 5, and below it the oldest date seen for that service.
	 */
	public static Date lastLoginTime = null;

	/**
	 * The same gate as facebookPostReady, but for type-5 requests, which wait in twitterQueue.
	 */
	private boolean twitterPostReady = true;

	
	/**	Keys (id__service) of the pictures already stored, mapped to the requested size */
	/**
    * Keys are expected to end in a "__" part holding a numeric service, which clearByService
    * parses when pruning by service.
	 */
	private Map pendingKeys = new HashMap();
	

	private final NetworkTaskOwner networkClient = new NetworkTaskOwner();
    // List of currently queued responses.
	/**
	 * Wrapped with Collections.synchronizedMap, so each single call locks the map; a check
	 * followed by a put is still two separate locked steps.
	 *
	 * Stored request objects keyed by CommonUtilFunctions.makeKey(rrn, type). A
	 * Collections.synchronizedMap locks on the map itself, so the synchronized(pendingResponses)
	 * blocks in retryCommand hold that same lock across both the lookup and the resend.
	 *
	 * Maps makeKey(type, queueTask) to the ParsedResult sent by executeTask, and onResponse
	 * removes the entry. Compound steps also lock the map itself, not only the synchronized
	 * wrapper.
	 */
	Map pendingResponses = Collections.synchronizedMap( new HashMap() );

    // The poller that polls for server changes asynchronously.
	/**
	 * Field initializers run in textual order, so Poller's constructor receives this manager while
	 * every field declared below this line is still unset.
	 */
	private final Poller connection = new Poller( this );
	public static Date earliestNotificationDate = null;
	/**
     * The same pair of dates for service 6.
	 */
	public static Date lastSyncTime = null;
	public static Date earliestFeedDate = null;
	public static boolean newsChanged = false;
	/**
	 * Read after the switch in onResponse: when true, the next request in RequestScheduler is
	 * dispatched, or a session refresh is issued if none is waiting.
	 */
	private boolean hasNewFeeds = false;
	/**
     * Set from each comments status response; stays false until the first one arrives.
	 */
	public static boolean commentsEnabled = false;
	/**
	 * Read in onResponse: when true, timer cancelling and most type handlers are skipped, and a
	 * delayed what=2 message is posted instead.
	 */
	private boolean hasNewComments = false;

	/**
     * A one-shot switch. The next unread comment thread goes to AlbumCacheManager.sendPhotoList,
     * and then onCommentList sets the switch back to false.
	 */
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
			String key = contactMessage.id + "__" + contactMessage.type;
			PayloadWriter payloadWriter = (PayloadWriter) pendingAcks.get(key);
			// A header for an unseen key creates the writer with the announced length parsed from
			// field e; a non-numeric e throws NumberFormatException, which this catch does not
			// handle.
			if(payloadWriter == null) 
			{
				payloadWriter = new PayloadWriter(this, Integer.parseInt(contactMessage.size), contactMessage.id, contactMessage.size, contactMessage.pictureType, null, contactMessage.pkgs);
				payloadWriter.contentType = contactMessage.contactId;
				payloadWriter.level = contactMessage.type;
				pendingAcks.put(key, payloadWriter);
			} 
			else 
			{
				// A writer already exists when data chunks arrived first, so its buffer is
				// replaced with an empty stream and the header fields are written over it; only
				// this branch then calls saveContact.
				payloadWriter.out = new  ByteArrayOutputStream();
				payloadWriter.remaining = Integer.parseInt(contactMessage.size);
				payloadWriter.token = contactMessage.size;
				payloadWriter.kind = contactMessage.pictureType;
				payloadWriter.level = contactMessage.type;
				payloadWriter.label = contactMessage.pkgs;
				payloadWriter.contentType = contactMessage.contactId;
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
			String key = contactMessage.id + "__" + contactMessage.type;
			PayloadWriter payloadWriter = (PayloadWriter) pendingAcks.get(key);
			if(payloadWriter == null) 
			{
				// A chunk that arrives before any header creates a writer from the id alone; a
				// later header finds it under the same key and fills in the rest.
				payloadWriter = new PayloadWriter(this, contactMessage.id);
				// Every chunk goes through putField with field i and the chunk data h, and then
				// saveContact runs after each chunk, whether or not the writer was new.
				payloadWriter.putField(contactMessage.pkg, contactMessage.data);
				pendingAcks.put(key, payloadWriter);
			} 
			else 
			{
				payloadWriter.putField(contactMessage.pkg, contactMessage.data);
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
	/**
     * Built with this instance, so the handler can call back into this manager.
	 *
     * Receives the delayed message that onInitResponse posts when the server redirects to another
     * host.
	 *
	 * Receives the delayed what=1 reconnect messages, what=2 after responses while hasNewComments
	 * is set, and what=3 when a pending request is answered.
	 */
	private RetryHandler messageHandler = new RetryHandler(this);
	private void onProfilePicture(int sourceLineNumber, int length, String payload)
	{
		try 
		{
			final ContactMessage2 contactMessage = (ContactMessage2) ProtocolConverter.parseMessage(payload, length);

			// Writes the announced format and size onto the account row whose service column
			// matches field a; the image data follows in onProfilePictureChunk.
			ContentValues values = new ContentValues();
			values.put("imageformat", contactMessage.format);
			values.put("imagesize", contactMessage.size);
			// The announced size is also kept in retryCount for onProfilePictureChunk;
			// Integer.valueOf throws NumberFormatException on a non-numeric size, outside this
			// catch.
			retryCount = Integer.valueOf(contactMessage.size);
			String strFilter = "service =? ";
			String[] selectionArgs = {String.valueOf(contactMessage.type)};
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
	 *
     * Field initializers run in declaration order, so this object exists before chatBroadcaster is
     * built and the requireNonNull check on the next field passes. getUiState returns this same
     * instance.
	 */
	ErrorHandler errorHandler = new ErrorHandler();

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
			PayloadWriter payloadWriter = (PayloadWriter) pendingRequests.get(message2.title);
			if(payloadWriter == null) 
			{
				// A new writer stores the header fields but does not call saveImage; only an
				// existing writer, one that already holds chunks, can be saved from the header.
				payloadWriter = new PayloadWriter(this, Integer.parseInt(message2.author), message2.title, message2.author, message2.body, message2.icon, message2.state);
				payloadWriter.compressed = message2.pinned;
				payloadWriter.level = message2.type;
				pendingRequests.put(message2.title, payloadWriter);
			} 
			else 
			{
				// Replacing the buffer resets the received bytes, while the chunks already added
				// through putField stay with the writer as that method keeps them.
				payloadWriter.out = new  ByteArrayOutputStream();
				payloadWriter.remaining = Integer.parseInt(message2.author);
				payloadWriter.token = message2.author;
				payloadWriter.kind = message2.body;
				payloadWriter.extra = message2.icon;
				payloadWriter.label = message2.state;
				payloadWriter.compressed = message2.pinned;
				payloadWriter.level = message2.type;
				pendingRequests.put(message2.title, payloadWriter);
				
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
			PayloadWriter payloadWriter = (PayloadWriter) pendingRequests.get(messageText.title);
			if(payloadWriter == null) 
			{
				payloadWriter = new PayloadWriter(this, messageText.title);
				// The chunk is added before either save path runs, so onFileDownloaded and
				// saveImage always see the current chunk.
				payloadWriter.putField(messageText.date, messageText.color);
				pendingRequests.put(messageText.title, payloadWriter);
			} 
			else 
			{
				payloadWriter.putField(messageText.date, messageText.color);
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
			profileImageBuffer += contactMessage.data;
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
					String[] selectionArgs = {String.valueOf(contactMessage.type)};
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
			msg.what = Integer.parseInt(contactMessage.reason);
			msg.obj=contactMessage.type;
			errorHandler.sendMessage(msg);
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
			String[] whereArgs = {String.valueOf(contactMessage.id)};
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
			msg.what = Integer.parseInt(contactMessage.reason);
			msg.obj=contactMessage.type;
			errorHandler.sendMessage(msg);
		}
		catch ( ResponseException responseException)
		{
			Log.e("SessionManager - onContactRemoveFailure", "ParserException");
		}
	}
	
	private void onContactPicSendFailed(int sourceLineNumber, int length,String payload)
	{
		Badge version;
		try
		{
			version = (Badge)ProtocolConverter.parseMessage(payload,length);
			Message msg = new Message();
			// The failure code comes from level of the Badge message and the id from type.
			msg.what = version.level;
			msg.obj=version.type;
			errorHandler.sendMessage(msg);
		}
		catch ( ResponseException responseException)
		{
			Log.e("SessionManager - onContactPicSendFailed", "ParserException");
		}
	}
	
	private void onSetPresenceFailed(int sourceLineNumber, int length,String payload)
	{
		Badge version;
		try
		{
			version = (Badge)ProtocolConverter.parseMessage(payload,length);
			// A missing code is replaced with the STATUS_FAILED_ERROR string resource, which then
			// goes through Integer.parseInt.
			if (version.level == 0)
			{
				version.level = Integer.parseInt(MultichatApplication.getInstance().getAppContext().getString(R.string.STATUS_FAILED_ERROR));
			}
			Message msg = new Message();
			msg.what = version.level;
			msg.obj=version.type;
			errorHandler.sendMessage(msg);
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
			String[] whereArgs = {String.valueOf(attendees.contactId)};
			Cursor cursor = MultichatApplication.getInstance().getAppContext( ).getContentResolver( ).query(ChatInfoContract.contentUri, null, strWhere, whereArgs, null);
			if (cursor.moveToFirst( ))
			{
				
				String conversationId = cursor.getString(cursor.getColumnIndex("conversationid"));
				// The first cursor is closed here because the variable is reused for the message
				// query below.
				cursor.deactivate();
				cursor.close();
				
				ContentValues contactValues = new ContentValues();
				contactValues.put("contactid",attendees.contactId);
				contactValues.put("chatid",attendees.chatId);
				contactValues.put("syncid",attendees.syncId);
				contactValues.put("userservice",attendees.type);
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
						fileMessage.type = attendees.type;
						fileMessage.fileName = curFileMsg.getString(curFileMsg.getColumnIndex("FileName"));
						fileMessage.fileSize= curFileMsg.getString(curFileMsg.getColumnIndex("Size"));
						fileMessage.filePath =curFileMsg.getString(curFileMsg.getColumnIndex("filepath"));
						fileMessage.transferId = fileId;
						fileMessage.chatId = attendees.chatId;
						fileMessage.syncId =attendees.syncId;
						fileMessage.conversationId=conversationId;
						fileMessage.fromId = curFileMsg.getString(curFileMsg.getColumnIndex("FromId"));
						
						curFileMsg.deactivate();
						curFileMsg.close();
						MPService.getInstance( ).getSession( ).syncMessage(fileMessage, true);
						
					}
					else
					{
						// Other messages are resent as text by reusing the same attendees object,
						// overwriting fields f and i for each row before saveMessage.
						attendees.message = cursor.getString(cursor.getColumnIndex("message"));
						attendees.conversationId = conversationId;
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
			msg.obj=attendees.type;
			// The failure code comes from field e and the id from field a, then goes to
			// errorHandler like the other failures.
			msg.what = Integer.parseInt(attendees.errorCode);
			errorHandler.sendMessage(msg);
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
			if(!attendees.errorCode.equals(null)&&!attendees.errorCode.equals("") )
			{
				responseCode= Integer.valueOf(attendees.errorCode);
			}
			if(responseCode!=0)
			switch ( responseCode )
			{
				default:
					break;
			}
			
			Message msg = new Message();
			msg.obj=attendees.type;
			// Message.what takes responseCode from above, which stays 0 when field e is empty,
			// before the message is sent to errorHandler.
			msg.what =responseCode;
		    errorHandler.sendMessage(msg);
		}
		catch ( ResponseException responseException)
		{
			Log.e("SessionManager - onSendMessageFailed", "ParserException");
		}
	}
	
	/**
     * Package-private so other classes in the package can assign it; when it is set, denials and
     * cancellations post a Message with arg1 101 to its handler.
	 *
     * First download slot, used with firstTransferRunning; startDownload replaces it whenever it is null or
     * firstTransferRunning is false.
	 *
	 * Transfer thread for service 6, replaced by startSessionThread whenever it is null or firstTransferRunning
	 * is false.
	 */
	DataTransferThread firstTransferThread ;
	/**
     * Only handleFileTransferCancelled posts to this thread, using the same arg1 101 message it
     * sends to firstTransferThread.
	 *
     * Second download slot, used with secondTransferRunning; only tried when the first slot is busy.
	 *
	 * Transfer thread for service 5, replaced whenever it is null or secondTransferRunning is false.
	 */
	private DataTransferThread secondTransferThread;
	private DataTransferThread socketHolder;
	
	private Handler feedsHandler;


    /**
    * Written only through the synchronized setRunning, so writers hold this object's lock.
     */
    boolean firstTransferRunning = false;
    /**
     * Private and written only inside the synchronized setActive, so writes are serialized on this
     * instance's lock.
     */
    private boolean secondTransferRunning = false;
	/**
	 * Maps a file transferId to its SyncState. The text field accumulates the base64 chunks, and
	 * index holds the expected decoded size in bytes.
	 */
	private Map extraParams = new HashMap();
    /**
	 * Guards scheduleReconnect so only one delayed reconnect is pending. onResponse clears it once
	 * a reply cancels a request timer.
     */
    public boolean active = false;
    /**
     * Receives the start, stop and pause messages posted by postStartMessage, postStopMessage and
     * postPauseMessage.
     */
    public ConnectionProgressHandler chatBroadcaster = new ConnectionProgressHandler(errorHandler);




/*
 * Turns parsed chat events from the server into rows in the app's content providers and into UI
 * signals. Each private handler first parses its JSON text with ProtocolConverter.parseMessage
 * into an AttendeeJoinInfo. It then reads and writes the chat-info, message, roster and user-group
 * tables through the application's ContentResolver. Afterwards it either posts a Message to the
 * active ChatWindowActivity's uiHandler or shows a notification and sets the contact's chatstate.
 * Every selection argument array is built by selectionArgs. A ResponseException from parsing is
 * only logged.
 */
	
	/**
     * onFinished is called on callback by notifyFeedsListener and on authListener by
     * notifyNotificationListener. Either call is skipped when its listener is null.
	 *
     * Set by setStatusListener; only one status listener is held at a time.
	 */
	private Listener callback;

	
	/**
	 * Stores one incoming message under a conversation and creates a single conversation when none
	 * matches. It then updates the sender's roster row and either signals the chat window or
	 * notifies, depending on userService and whether the message opened a new conversation.
	 */
	private void onMessageReceived(int transactionId, int isSingle, String jsonText) {
		try {
			AttendeeJoinInfo attins = (AttendeeJoinInfo) ProtocolConverter.parseMessage(jsonText, isSingle);
		   
			ContentValues values = new ContentValues();
			values.put("userservice", attins.type);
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
					contactValues.put("userservice", attins.type);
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
					if(attins.type == 2) {
						Cursor group = MultichatApplication.getInstance().getAppContext().getContentResolver().query(UserGroupContract.contentUri,null,"groupid='conversation_list_id'",null,null);
						if(group.getCount()==0){
							ContentValues groupValues = new ContentValues();
							groupValues.put("groupid", "conversation_list_id");
							groupValues.put("groupname", "Conversation List");
							groupValues.put("userservice", attins.type);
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
				// open window with getPendingCount() equal to 0 gets both the UI message and a
				// notification. Any other open window gets only the UI message, and no window
				// means a notification. Case 3 passes fallbackName to the notification and case 4
				// passes null. Other userService values fall through with no UI action.
				switch(attins.type) {
				case 2:
					if(ctx instanceof ChatWindowActivity) {
						Message msg  = new Message();
						msg.what = 102;
						msg.obj = conversationId;
						ChatWindowActivity.activeInstance.uiHandler.sendMessage(msg);
					} else {
						MPNotificationManager.showMessageNotification(attins.type, attins.contactId, attins.message, null);
						select = "contactid=?";
						ContentValues chatState = new ContentValues();
						chatState.put("chatstate", (byte) 1);
						MultichatApplication.getInstance().getAppContext().getContentResolver().update(RosterContract.contentUri, chatState, select, selectionArgs(attins.contactId));
					}
				break;
				case 3:
					if(ctx instanceof ChatWindowActivity && MultichatApplication.getInstance().getPendingCount()==0L) {
						Message msg  = new Message();
						msg.what = 102;
						msg.obj = conversationId;
						ChatWindowActivity.activeInstance.uiHandler.sendMessage(msg);
						MPNotificationManager.showMessageNotification(attins.type, attins.contactId, attins.message, attins.displayName);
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
						MPNotificationManager.showMessageNotification(attins.type, attins.contactId, attins.message, attins.displayName);
						select = "contactid=?";
						ContentValues chatState = new ContentValues();
						chatState.put("chatstate", (byte) 1);
						MultichatApplication.getInstance().getAppContext().getContentResolver().update(RosterContract.contentUri, chatState, select, selectionArgs(attins.contactId));
					}
				break;
				case 4:
					if(ctx instanceof ChatWindowActivity && MultichatApplication.getInstance().getPendingCount()==0L) {
						Message msg  = new Message();
						msg.what = 102;
						msg.obj = conversationId;
						ChatWindowActivity.activeInstance.uiHandler.sendMessage(msg);
						
						MPNotificationManager.showMessageNotification(attins.type, attins.contactId, attins.message, null);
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
						MPNotificationManager.showMessageNotification(attins.type, attins.contactId, attins.message, null);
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
				switch(attins.type) {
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
						MPNotificationManager.showMessageNotification(attins.type, attins.contactId, attins.message, null);
						select = "contactid=?";
						ContentValues chatState = new ContentValues();
						chatState.put("chatstate", (byte) 1);
						MultichatApplication.getInstance().getAppContext().getContentResolver().update(RosterContract.contentUri, chatState, select, selectionArgs(attins.contactId));
					}
				break;
				case 3:
					// The first clause already requires a ChatWindowActivity, so the last clause
					// reduces to getPendingCount() != 0. The quiet chatstate-2 branch is
					// therefore taken only for this open chat with a non-zero background time;
					// everything else notifies with fallbackName.
					if((ctx instanceof ChatWindowActivity) && MultichatApplication.getInstance().getChatName().equals(conversationId)  && (!(ctx instanceof ChatWindowActivity) || MultichatApplication.getInstance().getPendingCount()!=0L)) {
						if(MultichatApplication.getInstance().getChatName().equals(conversationId)) {
							select = "contactid=?";
							ContentValues chatState = new ContentValues();
							chatState.put("chatstate", (byte) 2);
							MultichatApplication.getInstance().getAppContext().getContentResolver().update(RosterContract.contentUri, chatState, select, selectionArgs(attins.contactId));
						}
					}
					else {
						MPNotificationManager.showMessageNotification(attins.type, attins.contactId, attins.message, attins.displayName);
						select = "contactid=?";
						ContentValues chatState = new ContentValues();
						chatState.put("chatstate", (byte) 1);
						MultichatApplication.getInstance().getAppContext().getContentResolver().update(RosterContract.contentUri, chatState, select, selectionArgs(attins.contactId));
					}
				break;
				case 4:
					// Same decision as case 3, except that the notification gets null instead of
					// fallbackName.
					if(ctx instanceof ChatWindowActivity  && MultichatApplication.getInstance().getChatName().equals(conversationId) && (!(ctx instanceof ChatWindowActivity) || MultichatApplication.getInstance().getPendingCount()!=0L)) {
						if(MultichatApplication.getInstance().getChatName().equals(conversationId)) {
							select = "contactid=?";
							ContentValues chatState = new ContentValues();
							chatState.put("chatstate", (byte) 2);
							MultichatApplication.getInstance().getAppContext().getContentResolver().update(RosterContract.contentUri, chatState, select, selectionArgs(attins.contactId));
						}
					}
					else {
						MPNotificationManager.showMessageNotification(attins.type, attins.contactId,attins.message, null);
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
				contactValues.put("userservice", attins.type);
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
			    contentValues.put("userservice", attins.type);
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
				messageValue.put("userservice", attins.type);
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
					contactName = attins.displayName;	
				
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
				chatCursor.deactivate();
				chatCursor.close();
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
			insertChatContact(attins.from,attins.chatId,attins.syncId,conversationId,0,attins.displayName, attins.type);
			
			//loop through participants
			Iterator<String> iterator = attins.participants.keySet().iterator();
			
			int i = 1;
			while(iterator.hasNext()) {
				String key = iterator.next();
				Token tkn = new Token(new Scope());
				tkn = (Token)attins.participants.get(key);
				insertChatContact(key,attins.chatId,attins.syncId,conversationId,i,tkn.value, attins.type);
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
				if(attins.type == 3)
					MPNotificationManager.showMessageNotification(attins.type, attins.displayName, attins.message, attins.displayName);
				else
					MPNotificationManager.showMessageNotification(attins.type, attins.contactId,attins.message, attins.displayName);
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

    /**
     * Set by setErrorHandler; only one handler is held at a time.
     */
    private Handler backgroundHandler;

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
                chatValues.put("userservice", dataItem.type);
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
                contentValues.put("userservice", dataItem.type);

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
     * Size are copied into the parsed message before that message is passed to sendSessionRequest,
     * whose reply starts the upload (uploadPendingFiles).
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
            // If no transfer row carried the marker, the cursor is empty and sendSessionRequest is
            // skipped.
            if (historyCursor.moveToFirst()) {
                dataItem.syncId = historyCursor.getString(historyCursor.getColumnIndex("SyncId"));
                dataItem.fileSize = historyCursor.getString(historyCursor.getColumnIndex("Size"));
                MPService.getInstance().getSession().sendSessionRequest(dataItem);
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
            if (firstTransferThread != null) {
                Message msg = new Message();
                msg.arg1 = 101;
                firstTransferThread.getHandler().sendMessage(msg);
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
                        cursorChat.deactivate();
                        cursorChat.close();

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("messagetype", (byte) 2);
                        contentValues.put("message", contextMessage);
                        contentValues.put("filetransferid", dataItem.transferId);
                        contentValues.put("filename", dataItem.fileName);
                        contentValues.put("chatid", dataItem.chatId);
                        contentValues.put("syncid", dataItem.syncId);
                        contentValues.put("conversationid", conversationid);
                        contentValues.put("userservice", dataItem.type);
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
            cursor.deactivate();
            cursor.close();
        } catch (ResponseException e) {
            Log.e("SessionManager - onFileTransferComplete","ParserException");
        }
    }

    /**
     * Moves every transfer row of the chat in state 25 or 30 to state 21. This covers outgoing
     * rows and also the incoming rows that handleRemoteFileTransferRequest creates in state 30.
     * Unlike the denial path, it leaves the message table unchanged and also notifies
     * secondTransferThread.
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
            if (firstTransferThread != null) {
                Message newmsg = new Message();
                newmsg.arg1 = 101;
                firstTransferThread.getHandler().sendMessage(newmsg);
            }

            if (secondTransferThread != null) {
                Message message = new Message();
                message.arg1 = 101;
                secondTransferThread.getHandler().sendMessage(message);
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
            cv.put("userservice", dataItem.type);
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
            cv.put("Size", dataItem.fileSize);
            cv.put("Service", dataItem.type);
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
            if (dataItem.type == 2) {
                if (!(context instanceof ChatWindowActivity)) {
                    MPNotificationManager.showFileReceived(username, 2, dataItem.fromId);
                } else {
                    ChatWindowActivity.activeInstance.uiHandler.sendMessage(msg);
                }
            } else if (dataItem.type == 3) {
                if (!(context instanceof ChatWindowActivity)) {
                    MPNotificationManager.showFileReceived(username, 3, dataItem.fromId);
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
                switch (dataItem.type) {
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
     * Option 6 clears the sync and feed dates, option 5 the login and notification dates.
     */
    public static void clearDates(byte option) {
        if (option == 6) {
            lastSyncTime = null;
            earliestFeedDate = null;
        } else if (option == 5) {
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
        myObj.type = serviceId;
        myObj.name = protocol;
        myObj.type2 = version;
        myObj.limit = services;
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


/*
 * Takes payloads the server has already parsed and writes them into content-provider tables:
 * feeds, pictures, contact images, chat info and file transfers. It then tells the visible screen
 * to refresh, through ContentResolver.notifyChange or one of the static Handlers. The instance
 * maps are shared state across calls. pendingKeys records which picture keys are already stored,
 * so a later copy updates the row instead of replacing it. extraParams carries one SyncState per
 * file transfer from startFileTransfer through each receiveFileData call. startFileTransfer must
 * run before the data chunks for the same transferId, or those chunks are dropped.
 */
/**
 * Instance maps hold per-session progress. The public static Handlers and lists can be assigned or
 * filled by other classes, and the UI code below reads them when it signals a refresh.
 */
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
				if(!feedEntry.feedType.equalsIgnoreCase("sy")) {
					ContentValues values = new ContentValues();
					values.put("feedid", feedKey);
					values.put("feednetwork", roster.type);
					values.put("feedwallowner", feedEntry.wallOwner);
					values.put("feeduserid", feedEntry.userId);
					values.put("feedusertype", feedEntry.userType);
					values.put("feedusername", CommonUtilFunctions.escapeSqlQuotes(feedEntry.userName));
					values.put("feedtext", feedEntry.text);
					values.put("feedtextcomplete", feedEntry.text);
					values.put("feeddate", feedEntry.date);
					values.put("feedinreplyto", CommonUtilFunctions.escapeSqlQuotes(feedEntry.inReplyTo));
					// Protocol flags arrive as strings. Only "t", in any case, becomes true, and
					// every other value is stored as false.
					values.put("feedfavorited", (feedEntry.favorited.equalsIgnoreCase("t") ? true : false));
					values.put("feedsharescount", feedEntry.sharesCount);
					values.put("feedlikescount", feedEntry.likesCount);
					values.put("feedtype", (feedEntry.feedType != null ? feedEntry.feedType : "unknown"));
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
					values.put("feedrphotocount", feedEntry.photoCount);
					values.put("feedpostwallownerid", feedEntry.postWallOwnerId);
					values.put("feedpostwallownername", feedEntry.postWallOwnerName);
					values.put("feedwithtagcount", feedEntry.withTagCount);   
					values.put("feedpostwallownertype", feedEntry.postWallOwnerType); 
					MultichatApplication.getInstance().getAppContext().getContentResolver().insert(UserFeedsContract.contentUri, values);
				}
			} else {
				if(!feedEntry.feedType.equalsIgnoreCase("wp") && !feedEntry.feedType.equalsIgnoreCase("sy") && !feedEntry.feedType.equalsIgnoreCase("ss")) {
					ContentValues values = new ContentValues();
					values.put("feedid", feedKey);
					values.put("feednetwork", roster.type);
					values.put("feedwallowner", feedEntry.wallOwner);
					values.put("feeduserid", feedEntry.userId);
					values.put("feedusertype", feedEntry.userType);
					values.put("feedusername", CommonUtilFunctions.escapeSqlQuotes(feedEntry.userName));
					values.put("feedtext", feedEntry.text);
					values.put("feedtextcomplete", feedEntry.text);
					values.put("feeddate", feedEntry.date);
					values.put("feedinreplyto", CommonUtilFunctions.escapeSqlQuotes(feedEntry.inReplyTo));
					values.put("feedfavorited", (feedEntry.favorited.equalsIgnoreCase("t") ? true : false));
					values.put("feedsharescount", feedEntry.sharesCount);
					values.put("feedlikescount", feedEntry.likesCount);
					values.put("feedtype", (feedEntry.feedType != null ? feedEntry.feedType : "unknown"));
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
					values.put("feedrphotocount", feedEntry.photoCount);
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
				sendPhotoRequest(roster.type, feedEntry.pictureUserId, "S");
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
				values.put("data", currentTransfer.toByteArray());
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
					if(likeListHandler != null) {
						// The like list is refreshed 500 ms later, not immediately.
						likeListHandler.sendEmptyMessageDelayed(0, 500);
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
				values.put("data", currentTransfer.toByteArray());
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
			pendingAcks.remove(message.id + "__" + message.type);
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
			values.put("Size", message.fileSize);
			values.put("SyncId", message.syncId);

			/* For Syncstate */
			SyncState syncState = new SyncState(SessionManager.this);
			// The expected size string becomes the byte limit, so "2048" gives index 2048. A
			// non-numeric size throws before the state is stored, so no state is stored and later
			// chunks for that id are ignored.
			syncState.index = Integer.valueOf(message.fileSize);
			CommonUtilFunctions.logDebug("FT", "transfer size :: " + message.fileSize);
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
				String fileName = "";

				if(cursor.moveToFirst())
				{
					filePath = cursor.getString(cursor.getColumnIndex("filepath"));
					fileName = cursor.getString(cursor.getColumnIndex("FileName"));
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
					// The file itself is saved under its name in the folder chosen on accepting it.
					try {
						FileOutputStream saved = new FileOutputStream(new File(filePath, new File(fileName).getName()));
						saved.write(decodedData);
						saved.close();
					} catch (IOException e) {
						Log.e("SessionManager - onFileTransferDataReceived", "File not saved: " + e.getMessage());
					}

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




/*
 * Keeps a retry map of outgoing protocol objects, resends a stored object on request, builds and
 * queues new session requests, and handles several parsed replies. Each sender fills a message
 * object, serializes it with ProtocolConverter under a one-byte code, builds a "/v1/ses" path, and
 * hands both to the RequestScheduler queue. retryCommand looks up the stored object by request
 * number and type and calls the matching sender again with its fields. Reply handlers append
 * parsed lists to the static pendingItems and likers, feed AlbumCacheManager, or cache a
 * finished download and refresh whichever screen is current. pendingResponses and the static
 * fields are the state these paths share.
 */

	// Sends again the request kept in the retry map for this type and request number.
	void retryCommand(int requestType, int rrn) {
		// With an empty map no lookup can succeed, so the method logs and returns before entering
		// the switch.
		if (pendingResponses.size() == 0) {
			CommonUtilFunctions.logDebug("retryCommand",
					"retry map is empty...returning");
			return;
		}
		// Each local holds the class stored for one request type; a case fills only the one it
		// needs, and the rest stay null.
		Notice initInfo = null;
		Login loginInfo = null;
		Version version = null;
		AttendeeJoinInfo attendeeJoinInfo = null;
		ContactMessage contactInfo = null;
		Profile userProfile = null;
		Version profileInfo = null;
		FileTransferMessage response = null;
		Conversation conversation = null;
		ContactMessage2 recProfileInfo = null;
		AttendeeJoinInfo queuedMessage = null;

		// requestType decides both which class the stored object is cast to and which sender it is
		// replayed through. A type with no case does nothing. A stored object of the wrong class
		// throws ClassCastException, which that case's catch logs, so nothing is resent.
		switch (requestType) {
		case 2:
			synchronized (pendingResponses) {
				try {
					// For example, rrn 5 with type 2 reads the entry under makeKey(5, 2) and
					// passes the Notice found there to initSession.
					initInfo = (Notice) pendingResponses.get(CommonUtilFunctions
							.makeKey(rrn, requestType));
					if (initInfo != null) {
						initSession(initInfo);
					} else {
						CommonUtilFunctions.logDebug("retryCommand",
								"INIT_INFO - data not present in retry map");
					}
				} catch (Exception ex) {
					CommonUtilFunctions.logDebug("retryCommand",
							" INIT_INFO exception -> " + ex.getMessage());
				}
			}
			break;
		case 4:
			synchronized (pendingResponses) {
				// Case 4 ignores rrn and reads nothing. It drops the entry under makeKey(0, 4) and
				// calls requestSessionRefresh(0, false). It has no try block, so an exception from
				// requestSessionRefresh reaches the caller.
				pendingResponses.remove(CommonUtilFunctions.makeKey(0, requestType));
				requestSessionRefresh(0, false);
			}
			break;
		case 6:
			synchronized (pendingResponses) {
				try {
					loginInfo = (Login) pendingResponses.get(CommonUtilFunctions
							.makeKey(rrn, requestType));
					if (loginInfo != null) {
						// The whole stored Login goes to syncProfile, not separate fields.
						syncProfile(loginInfo);
					} else {
						CommonUtilFunctions.logDebug("retryCommand",
								"LOGIN - data not present in retry map");
					}
				} catch (Exception ex) {
					CommonUtilFunctions.logDebug("retryCommand",
							"LOGIN exception -> " + ex.getMessage());
				}
			}
			break;
		case 7:
			synchronized (pendingResponses) {
				try {
					version = (Version) pendingResponses.get(CommonUtilFunctions
							.makeKey(rrn, requestType));
					if (version != null) {
						// Only version.type, used as the service id, is read from the stored
						// Version; cases 9, 10 and 47 do the same.
						logoutService(version.type);
					} else {
						CommonUtilFunctions.logDebug("retryCommand",
								"LOGOUT - data not present in retry map");
					}
				} catch (Exception ex) {
					CommonUtilFunctions.logDebug("retryCommand",
							"LOGOUT exception -> " + ex.getMessage());
				}
			}
			break;
		case 9:
			synchronized (pendingResponses) {
				try {
					version = (Version) pendingResponses.get(CommonUtilFunctions
							.makeKey(rrn, requestType));
					if (version != null) {
						sendSignup(version.type);
					} else {
						CommonUtilFunctions.logDebug("retryCommand",
								"SIGNUP - data not present in retry map");
					}
				} catch (Exception ex) {
					CommonUtilFunctions.logDebug("retryCommand",
							"SIGNUP exception -> " + ex.getMessage());
				}
			}
			break;
		case 10:
			synchronized (pendingResponses) {
				try {
					version = (Version) pendingResponses.get(CommonUtilFunctions
							.makeKey(rrn, requestType));
					if (version != null) {
						sendSignOut(version.type);
					} else {
						CommonUtilFunctions.logDebug("retryCommand",
								"PROFILE_PIC - data not present in retry map");
					}
				} catch (Exception ex) {
					CommonUtilFunctions.logDebug("retryCommand",
							"PROFILE_PIC exception -> " + ex.getMessage());
				}
			}
			break;
		case 11:
			synchronized (pendingResponses) {
				try {
					contactInfo = (ContactMessage) pendingResponses
						.get(CommonUtilFunctions
							.makeKey(rrn, requestType));
					if (contactInfo != null) {
						// The stored ContactMessage supplies type, userName, reason and groupName
						// in that order.
						removeNotification(contactInfo.type, contactInfo.userName,
								contactInfo.reason, contactInfo.groupName);
					} else {
						CommonUtilFunctions.logDebug("retryCommand",
								"AUTH_DENY - data not present in retry map");
					}
				} catch (Exception ex) {
					CommonUtilFunctions.logDebug("retryCommand",
							"AUTH_DENY exception -> " + ex.getMessage());
				}
			}
			break;
		case 12:
			synchronized (pendingResponses) {
				try {
					contactInfo = (ContactMessage) pendingResponses
						.get(CommonUtilFunctions
							.makeKey(rrn, requestType));
					if (contactInfo != null) {
						// userName from the stored object becomes the second argument, which
						// sendAddContact writes into notificationUserName.
						sendAddContact(contactInfo.type, contactInfo.userName,
								contactInfo.firstName, contactInfo.groupName);
					} else {
						CommonUtilFunctions.logDebug("retryCommand",
								"ADD_CONTACT - data not present in retry map");
					}
				} catch (Exception ex) {
					CommonUtilFunctions.logDebug("retryCommand",
							"ADD_CONTACT exception -> " + ex.getMessage());
				}
			}
			break;
		case 13:
			synchronized (pendingResponses) {
				try {
					contactInfo = (ContactMessage) pendingResponses
						.get(CommonUtilFunctions
							.makeKey(rrn, requestType));
					if (contactInfo != null) {
						sendUpdateRequest(contactInfo.type, contactInfo.userName, contactInfo.firstName);
					} else {
						CommonUtilFunctions.logDebug("retryCommand",
								"REMOVE_CONTACT - data not present in retry map");
					}
				} catch (Exception ex) {
					CommonUtilFunctions.logDebug("retryCommand",
							"REMOVE_CONTACT exception -> " + ex.getMessage());
				}
			}
			break;
		case 16:
			synchronized (pendingResponses) {
				try {
					profileInfo = (Version) pendingResponses.get(CommonUtilFunctions
							.makeKey(rrn, requestType));
					if (profileInfo != null) {
						// Arguments go in the order type, name, type2 (status text), limit (status).
						// Case 21 passes limit before type2, so each call keeps its own order.
						sendSessionRequest(profileInfo.type, profileInfo.name, profileInfo.type2, profileInfo.limit);
					} else {
						CommonUtilFunctions.logDebug("retryCommand",
								"MODIFY_PROFILE - data not present in retry map");
					}
				} catch (Exception ex) {
					CommonUtilFunctions.logDebug("retryCommand",
							"MODIFY_PROFILE exception -> " + ex.getMessage());
				}
			}
			break;
		case 17:
			synchronized (pendingResponses) {
				try {
					recProfileInfo = (ContactMessage2) pendingResponses.get(CommonUtilFunctions
							.makeKey(rrn, requestType));
					if (recProfileInfo != null) {
						// fileSize is stored as a String, so it is parsed back here: "2048"
						// becomes 2048. A value that is not a number throws NumberFormatException,
						// which the catch logs, and no resend happens.
						sendProfilePicInfo(recProfileInfo.type, recProfileInfo.fileName,
								Integer.valueOf(recProfileInfo.size)
									.intValue());
					} else {
						CommonUtilFunctions.logDebug("retryCommand",
								"PROFILE_PIC_INFO - data not present in retry map");
					}
				} catch (Exception ex) {
					CommonUtilFunctions.logDebug("retryCommand",
							"PROFILE_PIC_INFO exception -> " + ex.getMessage());
				}
			}
			break;
		case 18:
			synchronized (pendingResponses) {
				try {
					recProfileInfo = (ContactMessage2) pendingResponses.get(CommonUtilFunctions
							.makeKey(rrn, requestType));
					if (recProfileInfo != null) {
						// fileData is resent as the same string it was stored with.
						sendProfilePicData(recProfileInfo.type, recProfileInfo.data);
					} else {
						CommonUtilFunctions.logDebug("retryCommand",
								"PROFILE_PIC_DATA - data not present in retry map");
					}
				} catch (Exception ex) {
					CommonUtilFunctions.logDebug("retryCommand",
							"PROFILE_PIC_DATA exception -> " + ex.getMessage());
				}
			}
			break;
		case 19:
			synchronized (pendingResponses) {
				try {
					attendeeJoinInfo = (AttendeeJoinInfo) pendingResponses
							.get(CommonUtilFunctions.makeKey(rrn, requestType));
					if (attendeeJoinInfo != null) {
						// The stored AttendeeJoinInfo goes to saveIncomingMessage with true as the
						// second argument; case 20 does the same with saveMessage.
						saveIncomingMessage(attendeeJoinInfo, true);
					} else {
						CommonUtilFunctions.logDebug("retryCommand",
								"INVITE_CONTACT - data not present in retry map");
					}
				} catch (Exception ex) {
					CommonUtilFunctions.logDebug("retryCommand",
							"INVITE_CONTACT exception -> " + ex.getMessage());
				}
			}
			break;
		case 20:
			synchronized (pendingResponses) {
				try {
					attendeeJoinInfo = (AttendeeJoinInfo) pendingResponses
							.get(CommonUtilFunctions.makeKey(rrn, requestType));
					if (attendeeJoinInfo != null) {
						saveMessage(attendeeJoinInfo, true);
					} else {
						CommonUtilFunctions.logDebug("retryCommand",
								"SEND_MESSAGE - data not present in retry map");
					}
				} catch (Exception ex) {
					CommonUtilFunctions.logDebug("retryCommand",
							"SEND_MESSAGE exception -> " + ex.getMessage());
				}
			}
			break;
		case 21:
			synchronized (pendingResponses) {
				try {
					profileInfo = (Version) pendingResponses.get(CommonUtilFunctions
							.makeKey(rrn, requestType));
					if (profileInfo != null) {
						updatePresence(profileInfo.type, profileInfo.limit, profileInfo.type2);
					} else {
						CommonUtilFunctions.logDebug("retryCommand",
								"SET_PRESENCE - data not present in retry map");
					}
				} catch (Exception ex) {
					CommonUtilFunctions.logDebug("retryCommand",
							"SET_PRESENCE exception -> " + ex.getMessage());
				}
			}
			break;
		case 22:
			synchronized (pendingResponses) {
				try {
					queuedMessage = (AttendeeJoinInfo) pendingResponses
							.get(CommonUtilFunctions.makeKey(rrn, requestType));
					if (queuedMessage != null) {
						// The AttendeeJoinInfo under this key supplies type, chatId and
						// conversationId.
						deleteConversation(queuedMessage.type,
								queuedMessage.chatId, queuedMessage.conversationId);
					} else {
						CommonUtilFunctions.logDebug("retryCommand",
								"LEAVE_CHAT - data not present in retry map");
					}
				} catch (Exception ex) {
					CommonUtilFunctions.logDebug("retryCommand",
							"LEAVE_CHAT exception -> " + ex.getMessage());
				}
			}
			break;
		case 36:
			synchronized (pendingResponses) {
				try {
					response = (FileTransferMessage) pendingResponses
							.get(CommonUtilFunctions.makeKey(rrn, requestType));
					if (response != null) {
						// The whole FileTransferMessage is passed on, as in cases 38 to 41, which
						// differ only in the method called.
						syncMessage(response, true);
					} else {
						CommonUtilFunctions.logDebug("retryCommand",
								"FILE_SEND - data not present in retry map");
					}
				} catch (Exception ex) {
					CommonUtilFunctions.logDebug("retryCommand",
							"FILE_SEND exception -> " + ex.getMessage());
				}
			}
			break;
		case 38:
			synchronized (pendingResponses) {
				try {
					response = (FileTransferMessage) pendingResponses
							.get(CommonUtilFunctions.makeKey(rrn, requestType));
					if (response != null) {
						sendBlockRequest(response);
					} else {
						CommonUtilFunctions.logDebug("retryCommand",
								"FILE_DATA_TRANSFER - data not present in retry map");
					}
				} catch (Exception ex) {
					CommonUtilFunctions.logDebug("retryCommand",
							"FILE_DATA_TRANSFER exception -> " + ex.getMessage());
				}
			}
			break;
		case 39:
			synchronized (pendingResponses) {
				try {
					response = (FileTransferMessage) pendingResponses
							.get(CommonUtilFunctions.makeKey(rrn, requestType));
					if (response != null) {
						sendFileTransfer(response);
					} else {
						CommonUtilFunctions.logDebug("retryCommand",
								"FILE_TRANSFER_ACCEPT - data not present in retry map");
					}
				} catch (Exception ex) {
					CommonUtilFunctions.logDebug("retryCommand",
							"FILE_TRANSFER_ACCEPT exception -> " + ex.getMessage());
				}
			}
			break;
		case 40:
			synchronized (pendingResponses) {
				try {
					response = (FileTransferMessage) pendingResponses
							.get(CommonUtilFunctions.makeKey(rrn, requestType));
					if (response != null) {
						sendFileMessage(response);
					} else {
						CommonUtilFunctions.logDebug("retryCommand",
								"FILE_TRANSFER_DENY - data not present in retry map");
					}
				} catch (Exception ex) {
					CommonUtilFunctions.logDebug("retryCommand",
							"FILE_TRANSFER_DENY exception -> " + ex.getMessage());
				}
			}
			break;
		case 41:
			synchronized (pendingResponses) {
				try {
					response = (FileTransferMessage) pendingResponses
							.get(CommonUtilFunctions.makeKey(rrn, requestType));
					if (response != null) {
						sendStatusUpdate(response);
					} else {
						CommonUtilFunctions.logDebug("retryCommand",
								"FILE_TRANSFER_CANCEL - data not present in retry map");
					}
				} catch (Exception ex) {
					CommonUtilFunctions.logDebug("retryCommand",
							"FILE_TRANSFER_CANCEL exception -> " + ex.getMessage());
				}
			}
			break;
		case 42:
			synchronized (pendingResponses) {
				try {
					userProfile = (Profile) pendingResponses.get(CommonUtilFunctions
							.makeKey(rrn, requestType));
					if (userProfile != null) {
						// The stored Profile's contacts go out together with its type as the
						// service id.
						sendStatusRequest(userProfile.type, userProfile.role);
					} else {
						CommonUtilFunctions.logDebug("retryCommand",
								"SYNC_CONTACTS - data not present in retry map");
					}
				} catch (Exception ex) {
					CommonUtilFunctions.logDebug("retryCommand",
							"SYNC_CONTACTS exception -> " + ex.getMessage());
				}
			}
			break;
		case 43:
			synchronized (pendingResponses) {
				try {
					contactInfo = (ContactMessage) pendingResponses
							.get(CommonUtilFunctions.makeKey(rrn, requestType));
					if (contactInfo != null) {
						sendNotificationRemoval(contactInfo.type, contactInfo.userName,
								contactInfo.firstName, contactInfo.groupName);
					} else {
						CommonUtilFunctions.logDebug("retryCommand",
								"AUTH_ACCEPT - data not present in retry map");
					}
				} catch (Exception ex) {
					CommonUtilFunctions.logDebug("retryCommand",
							"AUTH_ACCEPT exception -> " + ex.getMessage());
				}
			}
			break;
		case 45:
			synchronized (pendingResponses) {
				try {
					version = (Version) pendingResponses
							.get(CommonUtilFunctions.makeKey(rrn, requestType));
					if (version != null) {
						// The entry only needs to exist: sendAdminRequest takes no arguments, so
						// nothing from the stored Version is used.
						sendAdminRequest();
					} else {
						CommonUtilFunctions.logDebug("retryCommand",
								"CONTRACT_OPTIONS - data not present in retry map");
					}
				} catch (Exception ex) {
					CommonUtilFunctions.logDebug("retryCommand",
							" CONTRACT_OPTIONS exception -> " + ex.getMessage());
				}
			}
			break;
		case 46:
			synchronized (pendingResponses) {
				try {
					conversation = (Conversation) pendingResponses
							.get(CommonUtilFunctions.makeKey(rrn,
									requestType));
					if (conversation != null) {
						// Only name is read from the stored Conversation.
						fetchAdmin(conversation.name);
					} else {
						CommonUtilFunctions.logDebug("retryCommand",
								"CONTRACT_RETRIEVE - data not present in retry map");
					}
				} catch (Exception ex) {
					CommonUtilFunctions.logDebug("retryCommand",
							" CONTRACT_RETRIEVE exception -> " + ex.getMessage());
				}
			}
			break;
		case 47:
			synchronized (pendingResponses) {
				try {
					version = (Version) pendingResponses.get(CommonUtilFunctions
							.makeKey(rrn, requestType));
					if (version != null) {
						sendPhotoRequest(version.type);
					} else {
						CommonUtilFunctions.logDebug("retryCommand",
								"PRIVACY_URL - data not present in retry map");
					}
				} catch (Exception ex) {
					CommonUtilFunctions.logDebug("retryCommand",
							"PRIVACY_URL exception -> " + ex.getMessage());
				}
			}
			break;
		}
	}

	private void onLikeList(int subType, int rrn, String request) {
		try {
			// rrn, not subType, is passed to parseMessage as its second argument, and the result
			// is cast to Batch.
			Batch result = (Batch) ProtocolConverter.parseMessage(request, rrn);
			// On ResponseException this append and the handler message are both skipped, leaving
			// the list and the UI untouched.
			likers.addAll(result.items);
			if (likeListHandler != null) {
				// Posts message 0 after 500 ms, so whoever owns likeListHandler reacts later on its own
				// thread rather than inside this call.
				likeListHandler.sendEmptyMessageDelayed(0, 500);
			}
		} catch (ResponseException e) {
		}
	}

	private void sendSessionCommand(int serviceId, String login) {
		// The same Profile object is serialized and also handed to the queue.
		Profile profile = new Profile(new Scope());
		profile.type = serviceId;
		profile.name = login;
		// Serialized under code 49; the same 49 appears again as an argument of the QueuedRequest
		// below.
		String buffer = ProtocolConverter.serialize(profile, (byte) 49);
		// Positional specifiers place campaign id, service code, a fresh counter value and
		// connection state, giving "/v1/ses/{campaign}/{code}?rid={counter}&lrs={state}".
		// incrementCounter runs once per request, so each call gets a new rid.
		final String http_request = String
				.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s", MultichatApplication.getInstance()
						.getCampaignId(), CommonUtilFunctions.serviceIdToCode(serviceId),
						MultichatApplication.getInstance().incrementCounter(),
						MultichatApplication.getInstance().getConnectionState());
		// buffer is already a String, so toString() returns it unchanged.
		QueuedRequest queueTransactin = new QueuedRequest(profile,
				buffer.toString(), http_request, 1, 49, 84, 2);
		RequestScheduler.getInstance().enqueue(queueTransactin);
	}

	private void sendProfilePicInfo(int serviceId, String tmpStr,
			int fileSize) {
		ContactMessage2 info = new ContactMessage2(new Scope());
		info.type = serviceId;
		info.fileName = tmpStr;
		// The size travels as text, which is the form case 17 of retryCommand parses back with
		// Integer.valueOf.
		info.size = Integer.toString(fileSize);
		String buffer = ProtocolConverter.serialize(info, (byte) 17);
		final String http_request = String
				.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s", MultichatApplication.getInstance()
						.getCampaignId(), CommonUtilFunctions.serviceIdToCode(serviceId),
						MultichatApplication.getInstance().incrementCounter(),
						MultichatApplication.getInstance().getConnectionState());

		// The final argument here is 3, where the other senders shown pass 2.
		RequestScheduler.getInstance().enqueue(new QueuedRequest(info,
				buffer.toString(), http_request, 1, 17, 0, 3));
	}

	/**
	 * Once the whole file has arrived, caches the image and refreshes the
	 * screen that shows it.
	 */
	private void onFileDownloaded(Message2 info, PayloadWriter fileObj) {
		// Proceeds only when totalSize is present, not empty, and equals the received count. With
		// totalSize "1024", 1024 bytes received continues and 512 returns and waits. A totalSize
		// that is not a number throws NumberFormatException out of this method.
		if (fileObj.label != null && !fileObj.label.equals("")
				&& fileObj.getFieldCount() == Integer.parseInt(fileObj.label)) {
			// Enters on a negative state or resultCode 0, but only resultCode 0 caches the image.
			// Either way the pending entry is removed and the writer reset below.
			if (fileObj.getEncodedLength() < 0 || fileObj.state == 0) {
				if (fileObj.state == 0) {
					// The bytes are cached under the file's url together with its sizeType.
					ImageCache.saveImageToCache(fileObj.toByteArray(),fileObj.sessionId,fileObj.extra);

					// Only the screen that matches the current context is refreshed, and each
					// branch checks that activity's static instance first, since it can be null.
					if (CommonUtilFunctions.getContext() instanceof GalleryActivity) {
						if (GalleryActivity.instance != null) {
							GalleryActivity.instance.setLiked(false);
						}
					} else if (CommonUtilFunctions.getContext() instanceof AlbumActivity) {
						if (AlbumActivity.instance != null) {
							AlbumActivity.instance.startMPService();
						}
					} else if (CommonUtilFunctions.getContext() instanceof PhotoPager) {
						// PhotoPager refreshes only for sizeType "L", compared ignoring case;
						// other sizes are cached with no refresh.
						if (PhotoPager.instance != null && fileObj.extra.equalsIgnoreCase("L")) {
							PhotoPager.instance.refreshCurrentPage();
						}
					} else if (CommonUtilFunctions.getContext() instanceof NotificationActivity) {
						// This screen is refreshed through a content change on
						// FeedsNotificationContract.contentUri, not through an instance method.
						MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(FeedsNotificationContract.contentUri, null);
					}

				}
				// The entry is removed before reset(), keyed by info.title, so a later request for
				// the same title starts fresh.
				pendingRequests.remove(info.title);
				fileObj.reset();
			}
		}
	}

    private void dispatchMessage(String result,int popupType) {
    	// Forwards the raw result string and popup type unchanged to
    	// BuildManager.handleBalanceResponse.
    	BuildManager.handleBalanceResponse(result, popupType);
    }

	private void onAlbumsList(byte protoType, byte subType, String request) {

		try {
			// subType is passed to parseMessage here and the result is cast to AlbumList.
			AlbumList albums = (AlbumList) ProtocolConverter.parseMessage(request, subType);
			String tmp = AlbumCacheManager.getInstance().currentAlbumKey;
			// A page is appended only if its userId matches currentAlbumKey, ignoring case, so a
			// late page for an album no longer shown is dropped.
			if (albums.userId.equalsIgnoreCase(tmp)) {
				AlbumCacheManager.getInstance().appendAlbumPage(albums);
				if (GalleryActivity.instance != null) {
					// Called with true after a page is appended; onFileDownloaded calls it with
					// false after an image is cached.
					GalleryActivity.instance.setLiked(true);
				}
			}

		} catch (ResponseException e) {
			Log.e("onAlbumsList", "ParserException " + e.getMessage());
		}
	}

	private void sendSignup(int serviceId) {
		Version version = new Version(new Scope());
		// This Version is serialized with type left unset, under code 9.
		String buffer = ProtocolConverter.serialize(version, (byte) 9);
		final String http_request = String
				.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s", MultichatApplication.getInstance()
						.getCampaignId(), CommonUtilFunctions.serviceIdToCode(serviceId),
						MultichatApplication.getInstance().incrementCounter(),
						MultichatApplication.getInstance().getConnectionState());
		// A second Version carrying the service id in type is what gets queued, matching the field
		// case 9 of retryCommand reads from a stored Version.
		Version queueTransactin = new Version(new Scope());
		queueTransactin.type = serviceId;
		RequestScheduler.getInstance().enqueue(new QueuedRequest(queueTransactin,
				buffer.toString(), http_request, 1, 9, 0, 2));
	}

	private void onContactsList(int subType, int rrn, String request) {
		try {
			// rrn is the parse argument. On ResponseException nothing is appended.
			Group result = (Group) ProtocolConverter.parseMessage(request, rrn);
			pendingItems.addAll(result.items);

		} catch (ResponseException e) {
		}
	}

	private void sendProfilePicData(int serviceId, String tmpStr) {
		ContactMessage2 info = new ContactMessage2(new Scope());
		info.type = serviceId;
		info.data = tmpStr;
		// Code 18 matches the case that replays this message in retryCommand.
		String buffer = ProtocolConverter.serialize(info, (byte) 18);
		final String http_request = String
				.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s", MultichatApplication.getInstance()
						.getCampaignId(), CommonUtilFunctions.serviceIdToCode(serviceId),
						MultichatApplication.getInstance().incrementCounter(),
						MultichatApplication.getInstance().getConnectionState());
		RequestScheduler.getInstance().enqueue(new QueuedRequest(info,
				buffer.toString(), http_request, 1, 18, 0, 2));
	}

	private void sendAddContact(int serviceId, String storekeepemail,
			String firstName, String loyaltylevel) {
		ContactMessage contactObj = new ContactMessage(new Scope());
		contactObj.type = serviceId;
		// The email argument is sent as notificationUserName, and the same value selects the local
		// notification rows deleted below.
		contactObj.userName = storekeepemail;
		contactObj.firstName = firstName;
		contactObj.groupName = loyaltylevel;
		String buffer = ProtocolConverter.serialize(contactObj, (byte) 12);
		final String http_request = String
				.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s", MultichatApplication.getInstance()
						.getCampaignId(), CommonUtilFunctions.serviceIdToCode(serviceId),
						MultichatApplication.getInstance().incrementCounter(),
						MultichatApplication.getInstance().getConnectionState());
		// The request is queued first; the local notification rows are deleted right after,
		// without waiting for a reply.
		RequestScheduler.getInstance().enqueue(new QueuedRequest(contactObj,
				buffer.toString(), http_request, 1, 12, 0, 2));

		// The username is bound as a parameter. serviceId is an int concatenated directly, so only
		// digits enter the SQL: service 3 gives "notificationusername=? AND service=3".
		String whereClause = "notificationusername=? AND service=" + serviceId;
		MultichatApplication.getInstance().getContentResolver().delete(NotificationContract.contentUri,
				whereClause, new String[] { String.valueOf(storekeepemail) });
		// Observers of NotificationContract.contentUri are notified even when the delete matched
		// no rows.
		MultichatApplication.getInstance().getContentResolver().notifyChange(NotificationContract.contentUri, null);
		

	}



/*
 * Runs the client side of a chat session against the server: outgoing calls serialize a message
 * with ProtocolConverter, build a request path and queue it on RequestScheduler, and the
 * on...Response handlers parse a raw response string into a message object and apply it. Every
 * request path has the form /v1/ses/<campaign id>/<service code>?rid=<counter>&lrs=<connection
 * state>, and the numeric type code passed to serialize is passed to QueuedRequest as well. Parsed
 * results are written to content-provider tables, each write followed by notifyChange so that
 * observers reload. Some results go into static fields instead, which every instance and any other
 * class reading them share. Other screens hear of changes through callbackHandler messages,
 * chatListener, BaseActivity.postMessage and direct calls on the shown activities. File downloads run on at most
 * two DataTransferThread slots.
 */
/**
 * Instances share the static fields below, so a response handled by one instance changes what
 * every reader sees; instance fields hold per-session state such as the pending post queues and
 * the two transfer thread slots.
 */

    /**
     * Cleared by onResetNotificationCount together with the notreadcount column, so the in-memory
     * count and the stored count are reset to zero at the same time.
     */
    public static int unreadNotificationCount;
    /**
     * Decides whether the next photo notification response replaces the shown photo or is added as
     * a new one; onPhotoNotificationResponse clears it after one use.
     */
    public static boolean photoUpdatePending;
    /**
     * Set by setSyncListener; replacing it drops the previous listener.
     */
    private Listener chatListener;

    /**
     * Queues a request of type 37 carrying the transfer message; the service code in the path
     * comes from file.service, and 64 is passed to the request next to the type code.
     */
    private void sendSessionRequest(FileTransferMessage file) {

        // The body is serialized before incrementCounter runs for the path, so building the body
        // does not use a request id.
        String body = ProtocolConverter.serialize(file, (byte) 37);

        String params = "/v1/ses/" + MultichatApplication.getInstance().getCampaignId()
                + "/" + CommonUtilFunctions.serviceIdToCode(file.type)
                + "?rid=" + MultichatApplication.getInstance().incrementCounter()
                + "&lrs=" + MultichatApplication.getInstance().getConnectionState();
        // The transfer message itself is the queued request's payload object, next to the
        // serialized body and the path.
        RequestScheduler.getInstance()
                .enqueue(
                        new QueuedRequest(file, body.toString(), params,
                                1, 37, 64, 2));
    }

    /**
     * Hands the text and layout value straight to BuildManager.handleAccountInfo and adds nothing
     * of its own.
     */
    private void logEvent(String text, int layout) {
        BuildManager.handleAccountInfo(text, layout);
    }

    /**
     * Handles a photo notification response in one of two ways: when a refresh is pending it
     * updates the stored photo, otherwise it adds a new one. A ResponseException from parsing
     * drops the response and leaves photoUpdatePending unchanged.
     */
    private void onPhotoNotificationResponse(byte service, byte type, String param) {
        try {
            // The type byte picks the parser, and the result is cast to Feed, so a
            // response of any other message type would fail the cast.
            Feed received = (Feed) ProtocolConverter
                    .parseMessage(param, type);
            if (photoUpdatePending) {
                // only refresh the photo when its screen is the one in front
                if (CommonUtilFunctions.getContext() instanceof NotificationPhotoActivity) {
                    AlbumCacheManager.getInstance().sendContact(received);
                }
                // Cleared even when another screen is in front and nothing was updated, so the
                // pending refresh is used up either way.
                photoUpdatePending = false;
            } else {
                // A new notification is always stored; the small picture request and the pager
                // refresh below happen only when each one is available.
                AlbumCacheManager.getInstance().replaceContact(received);
                if (ImageCache.isReady) {
                    sendPhotoRequest(6, received.name, "S");
                }
                // PhotoPager.instance is null when no pager is open, and in that case only the
                // store gets the new photo.
                if (PhotoPager.instance != null) {
                    PhotoPager.instance.refreshCurrentPage();
                }
            }
        } catch (ResponseException e) {
            // unparsable responses are ignored
        }
    }

    /**
     * The body is serialized from a new, empty ParsedResult, so reconnectStatus travels only in
     * the path's service code and on the queued payload object.
     */
    private void sendPhotoRequest(int reconnectStatus) {

        String body = ProtocolConverter.serialize(new ParsedResult(), (byte) 47);

        String params = "/v1/ses/" + MultichatApplication.getInstance().getCampaignId()
                + "/" + CommonUtilFunctions.serviceIdToCode(reconnectStatus)
                + "?rid=" + MultichatApplication.getInstance().incrementCounter()
                + "&lrs=" + MultichatApplication.getInstance().getConnectionState();
        ParsedResult values = new ParsedResult();
        // The payload carries the service id, so whatever handles the queued request later can
        // tell which service it was for.
        values.type = reconnectStatus;
        RequestScheduler.getInstance()
                .enqueue(
                        new QueuedRequest(values, body.toString(), params,
                                1, 47, 0, 2));
    }

    /**
     * Received contacts response.
     */
    private void onContactsResponse(int service, int reconnectStatus, String param) {
        // The response is parsed only while FriendsFollowersFollowedActivity.showFriends is set;
        // otherwise it is discarded without parsing.
        try {
            if (FriendsFollowersFollowedActivity.showFriends) {
                Group received = (Group) ProtocolConverter
                        .parseMessage(param, reconnectStatus);
                // Items go into the shared static list, and contactNames maps the group link to
                // its name; a link already present gets the new name.
                pendingItems.addAll(received.items);
                contactNames.put(received.link, received.name);
            }
        } catch (ResponseException e) {
            // unparsable responses are ignored
        }
    }

    /**
     * Queues a type 42 request whose Profile payload holds the service id and the given profile id
     * in its role field.
     */
    private void sendStatusRequest(int reconnectStatus, String profileid) {

        Scope scope = new Scope();
        Profile empty = new Profile(scope);
        empty.type = reconnectStatus;
        empty.role = profileid;
        String body = ProtocolConverter.serialize(empty, (byte) 42);

        String params = "/v1/ses/" + MultichatApplication.getInstance().getCampaignId()
                + "/" + CommonUtilFunctions.serviceIdToCode(reconnectStatus)
                + "?rid=" + MultichatApplication.getInstance().incrementCounter()
                + "&lrs=" + MultichatApplication.getInstance().getConnectionState();
        RequestScheduler.getInstance().enqueue(
                new QueuedRequest(empty, body.toString(), params, 1,
                        42, 0, 2));
    }

    /**
     * Queues a type 13 request that sends a status string for a contact: the service id goes into
     * type, the status into userName, and friendId into firstName.
     */
    private void sendUpdateRequest(int type, String status,
                                   String friendId) {

        Scope header = new Scope();
        ContactMessage value = new ContactMessage(header);
        value.type = type;
        value.userName = status;
        value.firstName = friendId;
        String body = ProtocolConverter.serialize(value, (byte) 13);

        String params = "/v1/ses/" + MultichatApplication.getInstance().getCampaignId()
                + "/" + CommonUtilFunctions.serviceIdToCode(type)
                + "?rid=" + MultichatApplication.getInstance().incrementCounter()
                + "&lrs=" + MultichatApplication.getInstance().getConnectionState();
        RequestScheduler.getInstance().enqueue(
                new QueuedRequest(value, body.toString(), params, 1, 13, 0,
                        2));

    }

    // Uses the main transfer thread when it is free, otherwise the backup one
    private void startDownload(FileTransferMessage message) {

        // The first slot is rebuilt when it is empty or firstTransferRunning is false; if both slots are busy,
        // this call starts nothing and the message is not kept for later.
        if (firstTransferThread == null || !firstTransferRunning) {
            firstTransferThread = null;
            firstTransferThread = new DataTransferThread(this);
            // Both slots are given the same settings: the encoded file, 40960, the message itself
            // and type 38.
            firstTransferThread.setTransferParams(message.encodedData,
                    40960, message,
                    38);
            // start() runs before setRunning(true), so the thread is already running when the slot
            // is marked.
            firstTransferThread.start();
            setRunning(true);

        } else if (secondTransferThread == null || !secondTransferRunning) {
            secondTransferThread = null;
            secondTransferThread = new DataTransferThread(this);
            secondTransferThread.setTransferParams(message.encodedData,
                    40960, message,
                    38);
            secondTransferThread.start();
            setActive(true);
        }
    }

    /**
     * The parameters are not read: any reset response clears both the static count and the
     * notreadcount column of every NotReadNotificationCountContract row, since update is called with no
     * selection.
     */
    private void onResetNotificationCount(byte arg1, byte arg2, String param) {
        unreadNotificationCount = 0;
        ContentValues values = new ContentValues();
        values.put("notreadcount", 0);
        MultichatApplication.getInstance().getAppContext().getContentResolver()
                .update(NotReadNotificationCountContract.contentUri, values, null, null);
        if (callbackHandler != null) {
            // Message 55 tells the attached handler that the count changed; nothing is sent when
            // no handler is attached.
            callbackHandler.sendEmptyMessage(55);
        }
    }

    /**
     * chatListener is cast to WebDialog to set its service byte; a ClassCastException, or any
     * exception from onFinished, is caught and dropped, so a listener of another type is never
     * updated.
     */
    private void setNotificationState(int service) {
        if (chatListener != null) {
            try {
                ((WebDialog) chatListener).dismissCode = (byte) service;
                chatListener.onFinished();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same as onContactsResponse, but gated by FriendsFollowersFollowedActivity.showFollowers, and
     * it adds to the same pendingItems list and contactNames map.
     */
    private void onFollowersResponse(int service, int reconnectStatus, String param) {
        try {
            if (FriendsFollowersFollowedActivity.showFollowers) {
                Group received = (Group) ProtocolConverter
                        .parseMessage(param, reconnectStatus);
                pendingItems.addAll(received.items);
                contactNames.put(received.link, received.name);
            }
        } catch (ResponseException e) {
            // unparsable responses are ignored
        }
    }

    /**
     * Deletes a conversation on the server when chatId is given and always in the local tables.
     * The steps run in order: first each contact's temp entry is cleaned up, then chat and message
     * rows are removed, then the conversation rows, and finally the conversation list group if no
     * conversation with userservice 2 is left.
     */
    public void deleteConversation(int service, String chatId, String conversationId) {
        if (chatId != null) {
            AttendeeJoinInfo request = new AttendeeJoinInfo(new Scope());
            request.type = service;
            request.chatId = chatId;
            String body = ProtocolConverter.serialize(request, (byte) 22);
            String params = "/v1/ses/" + MultichatApplication.getInstance().getCampaignId()
                    + "/" + CommonUtilFunctions.serviceIdToCode(request.type)
                    + "?rid=" + MultichatApplication.getInstance().incrementCounter()
                    + "&lrs=" + MultichatApplication.getInstance().getConnectionState();
            RequestScheduler.getInstance().enqueue(
                    new QueuedRequest(request, body.toString(), params, 1, 22, 0, 2));
        }
        // String.valueOf turns a null conversationId into the text "null", so the queries below
        // then match no rows.
        String[] conversationArgs = new String[] { String.valueOf(conversationId) };
        Cursor cursor = MultichatApplication.getInstance().getAppContext().getContentResolver()
                .query(ChatInfoContract.contentUri, null, "conversationid=?", conversationArgs, null);
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            String contactId = cursor.getString(cursor.getColumnIndex("contactid"));
            String[] contactArgs = new String[] { String.valueOf(contactId) };
            // Counts every conversation row that names this contact. This has to happen before the
            // conversation rows are deleted further down, because after that the current
            // conversation would no longer be counted.
            Cursor contactCursor = MultichatApplication.getInstance().getAppContext().getContentResolver()
                    .query(ChatInfoContract.contentUri, null, "contactid=?", contactArgs, null);
            // the contact belongs to no other conversation
            if (contactCursor.getCount() == 1) {
                int deleted = MultichatApplication.getInstance().getAppContext().getContentResolver()
                        .delete(RosterContract.contentUri, "contactid=? and istempcontact=1", contactArgs);
                MultichatApplication.getInstance().getAppContext().getContentResolver()
                        .notifyChange(RosterContract.contentUri, null);
                // When the delete did not remove exactly one row, the contact was not a temporary
                // one. It stays in the list, and its chatstate is set to 3 instead.
                if (deleted != 1) {
                    ContentValues values = new ContentValues();
                    values.put("chatstate", (byte) 3);
                    MultichatApplication.getInstance().getAppContext().getContentResolver()
                            .update(RosterContract.contentUri, values, "contactid=?", contactArgs);
                    MultichatApplication.getInstance().getAppContext().getContentResolver()
                            .notifyChange(RosterContract.contentUri, null);
                }
            }
            // The inner cursor is closed on every pass, which keeps one cursor open per contact
            // from piling up during the loop.
            contactCursor.deactivate();
            contactCursor.close();
        }
        cursor.deactivate();
        cursor.close();
        // Chat and message rows exist only for conversations that have a chat id, so a null chatId
        // skips this step.
        if (chatId != null) {
            String[] chatArgs = new String[] { chatId };
            MultichatApplication.getInstance().getAppContext().getContentResolver()
                    .delete(ChatInfoContract.contentUri, "chatid=?", chatArgs);
            MultichatApplication.getInstance().getAppContext().getContentResolver()
                    .delete(MessageContract.contentUri, "chatid=?", chatArgs);
            MultichatApplication.getInstance().getAppContext().getContentResolver()
                    .notifyChange(MessageContract.contentUri, null);
        }
        MultichatApplication.getInstance().getAppContext().getContentResolver()
                .delete(ChatInfoContract.contentUri, "conversationid=?", conversationArgs);
        MultichatApplication.getInstance().getAppContext().getContentResolver()
                .notifyChange(ChatInfoContract.contentUri, null);
        // Runs after the conversation rows are deleted, so a count of 0 means the conversation
        // just removed was the last one with userservice 2.
        Cursor serviceCursor = MultichatApplication.getInstance().getAppContext().getContentResolver()
                .query(ChatInfoContract.contentUri, null, "userservice=2", null, null);
        if (serviceCursor.getCount() == 0) {
            MultichatApplication.getInstance().getAppContext().getContentResolver()
                    .delete(UserGroupContract.contentUri, "groupid='conversation_list_id'", null);
            MultichatApplication.getInstance().getAppContext().getContentResolver()
                    .notifyChange(UserGroupContract.contentUri, null);
        }
        serviceCursor.deactivate();
        serviceCursor.close();
    }

    /**
     * Queues a type 38 request for the transfer message, passing 68 next to the type code; it is
     * built the same way as sendSessionRequest.
     */
    private void sendBlockRequest(FileTransferMessage file) {

        String body = ProtocolConverter.serialize(file, (byte) 38);

        String params = "/v1/ses/" + MultichatApplication.getInstance().getCampaignId()
                + "/" + CommonUtilFunctions.serviceIdToCode(file.type)
                + "?rid=" + MultichatApplication.getInstance().incrementCounter()
                + "&lrs=" + MultichatApplication.getInstance().getConnectionState();
        RequestScheduler.getInstance()
                .enqueue(new QueuedRequest(file, body, params, 1, 38, 68, 2));
    }

    /**
     * Runs only while the notifications screen is in front. It gathers every stored notification whose
     * notificationread is zero or less and passes them on to be marked read; the change notice on
     * the notifications table goes out even when notifications are not visible.
     */
    private void onNotificationsReceived(byte arg1, byte arg2, String param) {
        if (CommonUtilFunctions.getContext() instanceof NotificationActivity) {
            ArrayList realIds = new ArrayList<>();
            ArrayList ids = new ArrayList<>();
            // The service key for service 6 is looked up once and used for all the ids collected
            // below.
            String serviceKey = CommonUtilFunctions.serviceIdToCode((byte) 6);
            Cursor cursor = MultichatApplication.getInstance().getContentResolver()
                    .query(FeedsNotificationContract.contentUri, null, null, null, null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // Both id lists get one entry for each unread row, so they stay the same length
                // and in the same order for markNotificationsRead.
                if (cursor.getInt(cursor.getColumnIndex("notificationread")) <= 0) {
                    realIds.add(cursor.getString(cursor.getColumnIndex("notificationrealid")));
                    ids.add(cursor.getString(cursor.getColumnIndex("notificationid")));
                }
            }
            cursor.close();
            // markNotificationsRead is skipped when every notification has already been read.
            if (realIds.size() > 0) {
                markNotificationsRead(serviceKey, ids, realIds);
            }
        }
        MultichatApplication.getInstance().getContentResolver()
                .notifyChange(FeedsNotificationContract.contentUri, null);
    }

    /**
     * Handles the server's session setup reply: it either stores the new session id and starts the
     * session polling, or switches to the host the server named and retries a second later.
     */
    private void onInitResponse(int requestMode, int type, String param) {
        InitResponse received;
        try {
            received = (InitResponse) ProtocolConverter.parseMessage(param, type);
        } catch (ResponseException e) {
            Log.e("SessionManager - onInitResponse", "ParserException");
            received = null;
            return;
        }
        if (!received.redirect) {
            // The session id is kept both on the application object and in preferences under
            // SESSION_ID, so it outlasts this process.
            MultichatApplication.getInstance().setCampaignId(received.sessionId);
            Prefs.setPrefString("SESSION_ID", received.sessionId);
            if (received.serverTime != null) ServerClock.instance.syncServerTime(received.serverTime);
            ensureConnected();
            BaseActivity.postMessage(2);
            BuildManager.handleBuildInfo(param, 4);
        } else {
            // the server pointed to another host: retry there a second later
            MultichatApplication.getInstance().setServerName(received.serverName);
            Message message = new Message();
            message.what = 2;
            message.arg1 = requestMode;
            message.arg2 = 0;
            // The retry goes to messageHandler as message 2, with the original requestMode in
            // arg1, after 1000 ms.
            messageHandler.sendMessageDelayed(message, 1000L);
        }
    }

    /**
     * Queues a type 40 request with the transfer message as payload, built the same way as the
     * other file requests.
     */
    public void sendFileMessage(FileTransferMessage file) {

        String body = ProtocolConverter.serialize(file, (byte) 40);

        String params = "/v1/ses/" + MultichatApplication.getInstance().getCampaignId()
                + "/" + CommonUtilFunctions.serviceIdToCode(file.type)
                + "?rid=" + MultichatApplication.getInstance().incrementCounter()
                + "&lrs=" + MultichatApplication.getInstance().getConnectionState();
        RequestScheduler.getInstance()
                .enqueue(new QueuedRequest(file, body, params, 1, 40, 0, 2));
    }

    /**
     * BuildManager.isEnabled reads the flag from the raw response; a false result also disables
     * comments on the running session through MPService.
     */
    private void onCommentsStatusResponse(int service, int type, String param) {
        commentsEnabled = BuildManager.isEnabled(param, type);
        if (!commentsEnabled) {
            MPService.getInstance().getSession().disableComments();
        }
    }

    /**
     * Called when a post has succeeded. It re-opens posting for the service named in the second
     * |-separated field and sends at most one queued post for that service.
     */
    private void onPostSuccessful(String param) {
        CommonUtilFunctions.logDebug("OnPostSuccessful",
                "OnPostSuccessful - Stoping Polling");
        // param must have at least two fields; for example "x|TWT" gives "TWT" at index 1.
        String[] params = CommonUtilFunctions.splitByString(param, "|");
        String id = params[1];

        // The match ignores case; an id other than TWT or FBS changes no state and sends nothing.
        if (id.equalsIgnoreCase("TWT")) {
            twitterPostReady = true;

            if (!twitterQueue.isEmpty()) {
                // Only one queued post is sent; each later success sends the next one, so queued
                // posts go out one at a time.
                enqueueSession((OutgoingPost) twitterQueue.dequeue());
            }

        } else if (id.equalsIgnoreCase("FBS")) {
            facebookPostReady = true;

            if (!facebookQueue.isEmpty()) {
                enqueueSession((OutgoingPost) facebookQueue.dequeue());
            }

        }

    }

    /**
     * Handles a login reply. With remember set it passes the secret and service on to errorHandler
     * and marks the account loginstate 23. Otherwise it saves the account details for that
     * service, marks loginstate 21, calls sendSignOut and sends message 44 to callbackHandler.
     * Parse errors are only logged.
     */
    private void onLoginResponse(int type, int reconnectStatus, String param) {
        try {
            Session received = (Session) ProtocolConverter
                    .parseMessage(param, reconnectStatus);

            if (received.remember) {
                Message message = new Message();
                // received.secret must be decimal integer text; Integer.parseInt throws
                // NumberFormatException otherwise, and this method only catches ResponseException.
                message.what = Integer.parseInt(received.secret);
                message.obj = received.type;
                errorHandler.sendMessage(message);

                ContentValues ac = new ContentValues();
                // The update selects rows by appending the service number to "service=", so every
                // account row of that service is set to 23.
                ac.put("loginstate", (byte) 23);
                MultichatApplication.getInstance().getAppContext().getContentResolver()
                        .update(AccountsContract.contentUri, ac,
                                "service=" + received.type, null);
                MultichatApplication.getInstance().getAppContext().getContentResolver()
                        .notifyChange(AccountsContract.contentUri, null);

            } else {

                AccountValue a;
                // Any task waiting on this service is cancelled first, before its account is
                // updated.
                MultichatMainActivity.cancelTask(received.type);
                AccountDao ad = new AccountDao(MultichatApplication.getInstance().getAppContext());

                if (received.type == 5) {

                    // the Twitter credentials come as quoted fields in the raw response
                    String[] datas = param.split("'");
                    String token = datas[1];
                    String tokenSecret = datas[3];
                    String userId = datas[5];
                    String userName = datas[7];
                    String urlLength = datas[9];

                    ad = new AccountDao(MultichatApplication.getInstance().getAppContext());
                    a = ad.findByService(5);
                    // Without a stored account for service 5 nothing is saved, but the loginstate
                    // update and sendSignOut below still run.
                    if (a != null) {
                        Prefs.setPrefBool("is_HIDE_TWT_CHECKED", false);
                        a.userName = userName;
                        a.userId = userId;
                        a.password = token;
                        a.secret = tokenSecret;
                        a.autoSignIn = 1;
                        a.encrypted = 1;
                        a.rememberPassword = 1;
                        a.loginState = 21;
                        MPService.getInstance().getSession().saveAccount(a, false);
                        ContentValues value = new ContentValues();
                        value.put("urllength", urlLength);
                        // The builds table is updated as a whole and a row is inserted only if no
                        // row existed, so it holds at most the single row this code creates.
                        int updated = MultichatApplication.getInstance().getContentResolver()
                                .update(BuildsContract.contentUri, value, null, null);

                        if (updated == 0) {
                            MultichatApplication.getInstance().getContentResolver()
                                    .insert(BuildsContract.contentUri, value);
                        }

                        setNotificationState(received.type);
                        notifyFeedsListener();
                    }
                }

                // Service 6 saves the display name and login; an empty token turns auto sign-in
                // off and sets the hide pref, otherwise the token becomes the password. Keep-alive
                // starts in both cases, and MPService is started even when no account was found.
                if (received.type == 6) {

                    a = ad.findByService(6);
                    if (a != null) {
                        a.userName = received.display;
                        a.userId = received.login;
                        // An empty token means no usable credential came back, so the account
                        // stays stored but will not sign in by itself.
                        if (!received.token.equalsIgnoreCase("")) {
                            Prefs.setPrefBool("is_HIDE_FBS_CHECKED", false);
                            a.password = received.token;
                            a.loginState = 21;
                            a.autoSignIn = 1;
                            MPService.getInstance().getSession().saveAccount(a, false);
                            setNotificationState(received.type);
                            notifyFeedsListener();
                            startKeepAlive();
                        } else {

                            Prefs.setPrefBool("is_HIDE_FBS_CHECKED", true);
                            a.autoSignIn = 0;
                            MPService.getInstance().getSession().saveAccount(a, false);
                            setNotificationState(received.type);
                            notifyFeedsListener();
                            startKeepAlive();
                        }
                    }
                    SwipeFragmentsContainer.startMPService();
                }

                // Same handling as service 6, but with the FBK hide pref and without starting
                // keep-alive or MPService.
                if (received.type == 3) {

                    a = ad.findByService(3);
                    if (a != null) {
                        a.userName = received.display;
                        a.userId = received.login;
                        if (!received.token.equalsIgnoreCase("")) {
                            Prefs.setPrefBool("is_HIDE_FBK_CHECKED", false);
                            a.password = received.token;
                            a.loginState = 21;
                            a.autoSignIn = 1;
                            MPService.getInstance().getSession().saveAccount(a, false);
                            setNotificationState(received.type);
                            notifyFeedsListener();

                        } else {

                            Prefs.setPrefBool("is_HIDE_FBK_CHECKED", true);
                            a.autoSignIn = 0;

                            MPService.getInstance().getSession().saveAccount(a, false);
                            setNotificationState(received.type);
                            notifyFeedsListener();

                        }
                    }
                }

                // Like service 3, but only a non-empty token updates userName, and userId is never
                // set from the reply.
                if (received.type == 4) {
                    a = ad.findByService(4);

                    if (a != null) {
                        if (!received.token.equalsIgnoreCase("")) {
                            Prefs.setPrefBool("is_HIDE_GTK_CHECKED", false);
                            a.userName = received.display;
                            a.password = received.token;
                            a.loginState = 21;
                            a.autoSignIn = 1;

                            MPService.getInstance().getSession().saveAccount(a, false);
                            setNotificationState(received.type);
                            notifyFeedsListener();
                        } else {

                            Prefs.setPrefBool("is_HIDE_GTK_CHECKED", true);
                            a.autoSignIn = 0;

                            MPService.getInstance().getSession().saveAccount(a, false);
                            setNotificationState(received.type);
                            notifyFeedsListener();

                        }
                    }
                }
                // Service 2 only clears its hide pref; no account fields are changed for it here.
                if (received.type == 2) {
                    Prefs.setPrefBool("is_HIDE_YHO_CHECKED", false);
                }

                // Runs for every service once the per-service branch has finished, and sets each
                // account row of that service to loginstate 21.
                ContentValues ac = new ContentValues();
                ac.put("loginstate", (byte) 21);
                MultichatApplication.getInstance().getAppContext().getContentResolver()
                        .update(AccountsContract.contentUri, ac,
                                "service=" + received.type, null);
                MultichatApplication.getInstance().getAppContext().getContentResolver()
                        .notifyChange(AccountsContract.contentUri, null);

                // sendSignOut gets the same service number after the state has been saved.
                sendSignOut(received.type);

                if (callbackHandler != null) {
                    callbackHandler.sendEmptyMessage(44);
                }
            }
        } catch (ResponseException e) {
            Log.e("SessionManager - onLoginResponse", "ParserException");
        }
    }

    /**
     * Parses the auth settings reply and saves authversion, the two auth flags, the guide url and
     * the invite text and url into the builds row. It then posts message 8 to the main activity; a ResponseException
     * passes to the caller.
     */
    private void onAuthResponse(String param) throws ResponseException {

        AuthInfo received = (AuthInfo) ProtocolConverter
                .parseMessage(param, 97);
        ContentValues value = new ContentValues();

        value.put("authversion", received.authVersion);
        value.put("fbkauth", received.facebookAuth);
        value.put("gtkauth", received.googleAuth);
        value.put("guideurl", received.guideUrl);
        value.put("invitetxt", received.inviteText);
        value.put("inviteurl", received.inviteUrl);

        // Update first and insert only when no row matched, so the builds table ends with one row
        // and repeated replies overwrite it.
        int updated = MultichatApplication.getInstance().getContentResolver()
                .update(BuildsContract.contentUri, value, null, null);

        if (updated == 0) {
            MultichatApplication.getInstance().getContentResolver()
                    .insert(BuildsContract.contentUri, value);
        }
        BaseActivity.postMessage(8);

    }

    /**
     * Saves a parsed profile into ProfileInfoContract, updating an existing row for the same user
     * id or inserting a new one. Any exception during the database work is dropped; a parse error
     * is logged.
     */
    private void onProfileResponse(int service, int reconnectStatus, String param) {
        try {
            ProfileResult received = (ProfileResult) ProtocolConverter
                    .parseMessage(param, reconnectStatus);

            ContentValues values = new ContentValues();
            values.put("profileservice", received.type);
            values.put("profileuserid", received.userId);
            values.put("profileusername", received.userName);
            values.put("profilescreenname", received.screenName);
            values.put("profileusertype", received.userType);
            // A null gender, birthday or category is stored as an empty string; gender is also
            // trimmed.
            values.put("profilegender", (received.gender == null) ? "" : received.gender.trim());
            values.put("profilebirthday", (received.birthday == null) ? "" : received.birthday);
            values.put("profilepichash", received.picHash);
            // Stored as a boolean that is true only when the reply holds exactly "T".
            values.put("profiledefaultpic", "T".equals(received.defaultPic));
            // Only an empty string is replaced by the default; a null value is not equal to "", so
            // null is stored as it is. For example, followers "" is stored as "0", while followers
            // "12" is stored unchanged.
            values.put("profilelocation", "".equals(received.location) ? "desconocida" : received.location);
            values.put("profilework", "".equals(received.work) ? "desconocido" : received.work);
            values.put("profilefollowers", "".equals(received.followers) ? "0" : received.followers);
            values.put("profilestatusescount", "".equals(received.statusesCount) ? "0" : received.statusesCount);
            values.put("profilefriends", "".equals(received.friends) ? "0" : received.friends);
            values.put("profilecategory", (received.category == null) ? "" : received.category);

            values.put("profileisfriend", received.isFriend);
            values.put("profileisfollower", received.isFollower);
            values.put("profileisfollowing", received.isFollowing);

            try {
                String[] userArgs = new String[] { String.valueOf(received.userId) };

                Cursor cursor = MultichatApplication.getInstance().getAppContext().getContentResolver().
                        query(ProfileInfoContract.contentUri, null, "profileuserid=?", userArgs, null);

                // An existing row is updated and its feed pictures refreshed; if there was no row,
                // only an insert is made and the feed tables are left as they are.
                if (cursor != null && cursor.moveToFirst()) {
                    MultichatApplication.getInstance().getAppContext().getContentResolver().update(ProfileInfoContract.contentUri, values,
                            "profileuserid=?", userArgs);

                    // update the user feeds database
                    ContentValues valuesUserFeeds = new ContentValues();
                    valuesUserFeeds.put("feedpiciduser", received.picHash);

                    String selection = "feeduserid=?";

                    MultichatApplication.getInstance().getAppContext().getContentResolver()
                            .update(UserFeedsContract.contentUri, valuesUserFeeds, selection, userArgs);

                    // update the feeds database
                    ContentValues valuesFeeds = new ContentValues();
                    valuesFeeds.put("feedpiciduser", received.picHash);

                    String selectionFeeds = "feeduserid=?";

                    MultichatApplication.getInstance().getAppContext().getContentResolver()
                            .update(FeedsContract.contentUri, valuesFeeds, selectionFeeds, userArgs);


                    MultichatApplication.getInstance().getAppContext().getContentResolver()
                            .notifyChange(FeedsContract.contentUri, null);
                    MultichatApplication.getInstance().getAppContext().getContentResolver()
                            .notifyChange(UserFeedsContract.contentUri, null);
                } else {
                    MultichatApplication.getInstance().getAppContext().getContentResolver()
                            .insert(ProfileInfoContract.contentUri, values);
                }
                // The profile change notice is sent in both cases, after the cursor is closed.
                cursor.close();

                MultichatApplication.getInstance().getAppContext().getContentResolver()
                        .notifyChange(ProfileInfoContract.contentUri, null);

            } catch (Exception e) {
                // database errors are ignored
            }

        } catch (ResponseException e) {
            Log.e("SessionManager - onPersonalProfile", "ParserException");
        }
    }



    private Listener authListener;


    // Routes a raw server message to its handler, chosen by the tag in the third '|'-separated field.
    private void dispatchMessage(String payload) {
        String[] parts = CommonUtilFunctions.splitByChar(payload, '|');
        if (parts.length == 1)
            return;
        String decoded = parts[2];
        if (decoded.startsWith("<userList ")) {
            addUserList(payload);
        } else if (decoded.startsWith("<syncUsersCompleted ")) {
            notifyEndOfStream(payload);
        } else if (decoded.startsWith("<config ")) {
            applySetting(payload, 133);
        } else if (decoded.startsWith("<balanceResponse ")) {
            dispatchMessage(payload, 5);
        } else if (decoded.startsWith("<sendIdentificationSMS ")) {
            logEvent(payload, 38);
        } else if (decoded.startsWith("<connected ") || decoded.startsWith("<connectionFailed ")) {
            onLoginResponse(6, 11, payload);
        } else if (decoded.startsWith("<profileInfo ")) {
            onProfileResponse(6, 13, payload);
        } else if (decoded.startsWith("<modifyProfileFailed ")) {
            postParsedMessage(16, 31, payload);
        } else if (decoded.startsWith("<genericError ")) {
            handleServerError(4, 15, payload);
        } else if (decoded.startsWith("<fatalError ")) {
            handleServerError(4, 16, payload);
        } else if (decoded.startsWith("<signUpUrl ")) {
            openSignUpUrl(4, 14, payload);
        } else if (decoded.startsWith("<privacyStatementUrl ")) {
            openPrivacyStatement(4, 81, payload);
        } else if (decoded.startsWith("<groupSyncList ")) {
            handleGroupSyncList(4, 17, payload);
        } else if (decoded.startsWith("<oauthLogin ")) {
            showBrowser(payload);
        } else if (decoded.startsWith("<feedList ")) {
            onFeedSyncList(4, 84, payload);
        } else if (decoded.startsWith("<syncFeedsCompleted ")) {
            notifyNotificationListener(4, 85, payload);
        } else if (decoded.startsWith("<feedDetail ")) {
            storeFeed(6, 86, payload);
        } else if (decoded.startsWith("<mediaList ")) {
            onPhotoList(6, 95, payload);
        } else if (decoded.startsWith("<linkList ")) {

        } else if (decoded.startsWith("<attachmentsList ")) {
            handleFeedPictures((byte) 4, 128, payload);
        } else if (decoded.startsWith("<hashtagList ")) {

        } else if (decoded.startsWith("<commentListCompleted ")) {

        } else if (decoded.startsWith("<commentList ")) {
            onCommentList(6, 87, payload);
        } else if (decoded.startsWith("<messageTagsList ")) {
            onChatMessageList(6, 89, payload);
        } else if (decoded.startsWith("<messageTagsCompleted ")) {
            notifyListsChanged((byte) 6, 126, payload);
        } else if (decoded.startsWith("<withTagsList ")) {
            onFollowingList(6, 90, payload);
        } else if (decoded.startsWith("<replyList ")) {
            onPhotoCommentList(4, 88, payload);
        } else if (decoded.startsWith("<replyListCompleted ")) {
            onUserList(4, 129, payload);
        } else if (decoded.startsWith("<ntfcList ")) {
            onNotificationList(4, 121, payload);
        } else if (decoded.startsWith("<syncNotificationsCompleted ")) {
            onNotificationsReceived((byte) 4, (byte) 122, payload);
        } else if (decoded.startsWith("<markReadCompleted ")) {
            onResetNotificationCount((byte) 4, (byte) 123, payload);
        } else if (decoded.startsWith("<contactSyncList ")) {
            onContactSyncList(4, 18, payload);
        } else if (decoded.startsWith("<syncContactsCompleted ")) {
            onSyncCompleted(4, 19, payload);
        } else if (decoded.startsWith("<contactPictureData ")) {
            onContactPictureData(4, 21, payload);
        } else if (decoded.startsWith("<contactPicture ")) {
            onContactPictureHeader(4, 20, payload);
        } else if (decoded.startsWith("<profilePictureData ")) {
            onProfilePictureChunk(4, 24, payload);
        } else if (decoded.startsWith("<profilePicture ")) {
            onProfilePicture(4, 23, payload);
        } else if (decoded.startsWith("<pictureData ")) {
            onPictureData(4, 94, payload);
        } else if (decoded.startsWith("<picture ")) {
            onPictureHeader(4, 93, payload);
        } else if (decoded.startsWith("<newAuthRequest ")) {
            onContactAuthRequest(4, 22, payload);
        } else if (decoded.startsWith("<adcs ")) {
            onIgnoredMessage(4, 25, payload);
        } else if (decoded.startsWith("<addContactFailed ")) {
            onContactAddFailure(4, 26, payload);
        } else if (decoded.startsWith("<removeContactSucceeded ")) {
            onContactRemoveSuccess(4, 27, payload);
        } else if (decoded.startsWith("<removeContactFailed ")) {
            onContactRemoveFailure(4, 28, payload);
        } else if (decoded.startsWith("<newProfilePictureFailed ")) {
            onContactPicSendFailed(4, 32, payload);
        } else if (decoded.startsWith("<setStatusFailed ")) {
            onSetPresenceFailed(4, 37, payload);
        } else if (decoded.startsWith("<inviteContactSucceed ")) {
            onContactInviteSuccess(4, 33, payload);
        } else if (decoded.startsWith("<inviteContactFailed ")) {
            onContactInviteFailure(4, 34, payload);
        } else if (decoded.startsWith("<newMessage ")) {
            onMessageReceived(4, 35, payload);
        } else if (decoded.startsWith("<sendMessageFailed ")) {
            onSendMessageFailed(4, 83, payload);
        } else if (decoded.startsWith("<newAttendee ")) {
            onNewChatAttendee(4, 36, payload);
        } else if (decoded.startsWith("<chatClosed ")) {
            onClosedChat(4, 39, payload);
        } else if (decoded.startsWith("<newChat ")) {
            onNewChat(4, 40, payload);
        } else if (decoded.startsWith("<attendee ")) {
            handleAttendeeJoin(4, 41, payload);
        } else if (decoded.startsWith("<fileTransferAccepted ")) {
            handleFileTransferAccepted(4, 63, payload);
        } else if (decoded.startsWith("<fileTransferDenied ")) {
            handleFileTransferDenied(4, 77, payload);
        } else if (decoded.startsWith("<fileTransferCompleted ")) {
            handleFileTransferComplete(4, 66, payload);
        } else if (decoded.startsWith("<fileTransferCanceled ")) {
            handleFileTransferCancelled(4, 67, payload);
        } else if (decoded.startsWith("<newFileTransfer ")) {
            handleRemoteFileTransferRequest(4, 69, payload);
        } else if (decoded.startsWith("<startFileTransfer ")) {
            startFileTransfer(4, 70, payload);
        } else if (decoded.startsWith("<fileTransferData ")) {
            receiveFileData(4, 71, payload);
        } else if (decoded.startsWith("<fileTransferCompleted ")) {
            completeFileTransfer(4, 72, payload);
        } else if (decoded.startsWith("<friendList ")) {
            onContactsList(60, 98, payload);
        } else if (decoded.startsWith("<syncFriendsCompleted ")) {
            sendNotificationUpdate(payload);
        } else if (decoded.startsWith("<followersList ")) {
            onContactsResponse(61, 106, payload);
        } else if (decoded.startsWith("<syncFollowersCompleted ")) {
            sendFriendsUpdate(payload);
        } else if (decoded.startsWith("<followingList ")) {
            onFollowersResponse(62, 107, payload);
        } else if (decoded.startsWith("<syncFollowingCompleted ")) {
            onFollowListReceived(payload);
        } else if (decoded.startsWith("<photoList ")) {
            handleAlbumPhotoList((byte) 64, (byte) 100, payload);
        } else if (decoded.startsWith("<syncPhotosCompleted ")) {
            onAlbumSyncComplete((byte) 64, (byte) 100, payload);
        } else if (decoded.startsWith("<albumList ")) {
            onAlbumsList((byte) 63, (byte) 99, payload);
        } else if (decoded.startsWith("<photos ")) {
            onAlbumsList((byte) 65, (byte) 101, payload);
        } else if (decoded.startsWith("<photoTagsList ")) {
            onChatMessageList(65, 89, payload);
        } else if (decoded.startsWith("<photoTag ")) {
            onChatMessageList(65, 89, payload);
        } else if (decoded.startsWith("<phMetadata ")) {
           onPhotoNotificationResponse((byte) 65, (byte) 103, payload);
        } else if (decoded.startsWith("<photoData ")) {
            onPictureData(4, 105, payload);
        } else if (decoded.startsWith("<photo ")) {
            onPictureHeader(4, 104, payload);
        } else if (decoded.startsWith("<commentOnPostSuccessful ")) {
            onPhotoUpdate(payload);
        } else if (decoded.startsWith("<error ")) {
            handleServerError(4, 108, payload);
        } else if (decoded.startsWith("<followOk ")) {
            handleFollowOk(payload);
        } else if (decoded.startsWith("<unfollowOk ")) {
            handleUnfollowOk(payload);
        } else if (decoded.startsWith("<contractOptions ")) {
            BuildManager.handleContractResponse(payload, 78);
        } else if (decoded.startsWith("<getContractFailed ")) {
            BuildManager.handleContractDetails(payload, 80);
        } else if (decoded.startsWith("<getContractSucceed ")) {
            BuildManager.handleContractDetails(payload, 79);
        } else if (decoded.startsWith("<billingTimeout ")) {
            BuildManager.handleSessionExpired(payload, 127);
        } else if (decoded.startsWith("<getBalanceFailed ")) {
            BuildManager.handleDialogMessage(payload, 130);
        } else if (decoded.startsWith("<newsList ")) {
            storeNewsList(payload);
        } else if (decoded.startsWith("<news ")) {
            storeNewsList(payload);
        } else if (decoded.startsWith("<likeList ")) {
             onLikeList(53, 132, payload);
        } else if (decoded.startsWith("<postSuccessful ")) {
            onPostSuccessful(payload);
        }
    }

    private void postParsedMessage(int scope, int scope2, String payload) {
        try {
            Message msg;
            Badge profile;
            profile = (Badge) ProtocolConverter.parseMessage(payload, scope2);
            msg = new Message();
            msg.what = profile.level;
            msg.obj = profile.type;
            errorHandler.sendMessage(msg);
        } catch (ResponseException e) {
            Log.e("SessionManager - onPersonalProfile", "ParserException");
        }
    }

    private void storeNewsList(String payload) {
                 try {
                     Vote news = (Vote) ProtocolConverter.parseMessage(payload, 2);
                     Cursor cursor = MultichatApplication.getInstance().getAppContext().getContentResolver().query(AuthorityConstants.customQueryUri, null, "select newsversion from builds", null, null);
                     if (cursor.moveToFirst()) {
                          try {
                              int existingVersion = cursor.getInt(cursor.getColumnIndex("newsversion"));
                              if(news.count > existingVersion) {
                                  MultichatApplication.getInstance().getContentResolver().delete(NewsContract.contentUri, null, null);
                                  newsChanged = true;
                              }
                          } catch (Exception e) {
                          } finally {
                             if (cursor != null) {
                                 cursor.close();
                             }
                         }
                      } else {
                          cursor.close();
                      }
                     ContentValues values = new ContentValues();
                     values.put("newsversion", news.count);
                     String precondition = null;
                     int rowsAffected = MultichatApplication.getInstance().getContentResolver().update(BuildsContract.contentUri, values, precondition, null);
                     if (rowsAffected == 0) {
                         MultichatApplication.getInstance().getContentResolver().insert(BuildsContract.contentUri, values);
                         newsChanged = true;
                     }
                   for (Comment item : (ArrayList<Comment>) news.items) {
                          ContentValues itemValues = new ContentValues();
                          itemValues.put("url", item.title);
                          itemValues.put("title", item.body);
                          itemValues.put("text", item.author);
                          itemValues.put("action", item.date);
                          MultichatApplication.getInstance().getContentResolver().insert(NewsContract.contentUri, itemValues);
                      }
              } catch (Exception e){
              }
    }

    private void openSignUpUrl(int scope, int scope2, String payload){
        try {
            UrlResponse signUp;
            signUp = (UrlResponse)ProtocolConverter.parseMessage(payload, scope2);
            CommonUtilFunctions.logDebug("MultichatMainActivity", "onSignUpResponse" + signUp.url);
            Intent myIntent = new Intent(Intent.ACTION_VIEW);

            myIntent.setData(Uri.parse(signUp.url));
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MultichatApplication.getInstance().startActivity(myIntent);
        } catch (ResponseException e) {
            Log.e("SessionManager - onSignUpResponse" , "ParserException");
        }
    }

    private void handleUnfollowOk(String payload) {
        String[] params = payload.split("'");
        String whereClause = "profileuserid = " + DatabaseUtils.sqlEscapeString(params[1]);
        MultichatApplication.getInstance().getAppContext().getContentResolver().delete(ProfileInfoContract.contentUri, whereClause, null);
        MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(ProfileInfoContract.contentUri, null);
        if (notificationHandler != null && CommonUtilFunctions.getContext() instanceof ProfileActivity)
            notificationHandler.sendEmptyMessageDelayed(52, 500);
    }

    private void openPrivacyStatement(int scope, int scope2, String payload) {
        try {
            UrlResponse signUp;
            signUp = (UrlResponse) ProtocolConverter.parseMessage(payload, scope2);
            Intent myIntent = new Intent(Intent.ACTION_VIEW);

            myIntent.setData(Uri.parse(signUp.url));
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CommonUtilFunctions.logDebug("MultichatMainActivity", "onPrivacyStatementResponse");
            MultichatApplication.getInstance().startActivity(myIntent);
        } catch (ResponseException e) {
            Log.e("SessionManager - onPrivacyStatementResponse", "ParserException");
        }
    }

    private void handleFollowOk(String payload) {
        String[] params = payload.split("'");
        String whereClause = "profileuserid = " + DatabaseUtils.sqlEscapeString(params[1]);
        MultichatApplication.getInstance().getAppContext().getContentResolver().delete(ProfileInfoContract.contentUri, whereClause, null);
        MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(ProfileInfoContract.contentUri, null);
        if (notificationHandler != null && CommonUtilFunctions.getContext() instanceof ProfileActivity)
            notificationHandler.sendEmptyMessageDelayed(50, 500);
    }

    private void handleServerError(int scope, int errorCode, String payload) {
        Message msg;
        Badge status;
        try {
            msg = new Message();
            status = (Badge)ProtocolConverter.parseMessage(payload, errorCode);
            msg.what = status.level;
            msg.obj = status.type;
            errorHandler.sendMessage(msg);
            if (status.level == 70510 ||
                status.level == 70511 ||
                status.level == 70512 ||
                status.level == 61000 ||
                status.level == 61001)
                onPostSuccessful(payload);
        } catch (ResponseException e) {
            Log.e("SessionManager - onServerError", "ParserException");
        }

    }


    private void notifyEndOfStream(String payload) {
        if (handler != null) {
                handler.sendEmptyMessageDelayed(0,500);
        }
        if (payload.contains("eol")) {
            if (handler != null) {
                handler.sendEmptyMessageDelayed(1,500);
            }
        }
    }

    private void handleGroupSyncList(int scope, int scope2, String payload) {
        try {
            Directory list;
            list = (Directory)ProtocolConverter.parseMessage(payload, scope2);
            String[] selectionArgs = {"Group", String.valueOf(list.type)};
            Cursor cursor = MultichatApplication.getInstance().getContentResolver().query(SyncIdContract.contentUri, null, "type =? and service =? ", selectionArgs, null);
            boolean itemInDB = false;
            if (cursor != null) {
                itemInDB = cursor.getCount() > 0;
                cursor.deactivate();
                cursor.close();
            }
            ContentValues values = new ContentValues();
            values.put("syncid", list.name);
            values.put("service", list.type);
            if (itemInDB) {
                MultichatApplication.getInstance().getAppContext().getContentResolver().update(SyncIdContract.contentUri, values, "type =? and service =? ", selectionArgs);
            } else {
                values.put("type", "Group");
                MultichatApplication.getInstance().getAppContext().getContentResolver().insert(SyncIdContract.contentUri, values);
            }
            for (String key : (Set<String>) (list.values).keySet()) {
                Setting setting = (Setting) (list.values).get(key);
                switch (setting.mode) {
                    case NEW:
                        values = new ContentValues();
                        values.put("groupid", CommonUtilFunctions.escapeSqlQuotes(key));
                        values.put("groupname", CommonUtilFunctions.escapeSqlQuotes(setting.name));
                        values.put("userservice", list.type);
                        String[] params = {key};
                        // Case-insensitive lookup by group name
                        String selection = "groupname=? COLLATE NOCASE AND userservice=?";
                        String[] selectionArgs0 = {key, String.valueOf(list.type)};
                        cursor = MultichatApplication.getInstance().getContentResolver().query(UserGroupContract.contentUri, null, selection, selectionArgs0, null);
                        boolean itemFound = false;
                        if (cursor == null) {
                            itemFound = false;
                        } else {
                            cursor.moveToFirst();
                            itemFound = cursor.getCount() > 0;
                            cursor.deactivate();
                            cursor.close();
                        }
                        if (itemFound) {
                            MultichatApplication.getInstance().getAppContext().getContentResolver().update(UserGroupContract.contentUri, values, "groupid=?", params);
                            MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(UserGroupContract.contentUri, null);
                        } else {
                            MultichatApplication.getInstance().getAppContext().getContentResolver().insert(UserGroupContract.contentUri, values);
                            MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(UserGroupContract.contentUri, null);
                        }
                        break;
                    case REMOVED:
                        String[] args = {key};
                        MultichatApplication.getInstance().getAppContext().getContentResolver().delete(UserGroupContract.contentUri, "groupid=?", args);
                        break;
                    case UPDATED:
                        values = new ContentValues();
                        values.put("groupname", CommonUtilFunctions.escapeSqlQuotes(setting.name));
                        values.put("userservice", list.type);
                        String[] args0 = {key};
                        cursor = MultichatApplication.getInstance().getContentResolver().query(UserGroupContract.contentUri, null, "groupid=?", args0, null);
                        itemInDB = false;
                        if (cursor != null) {
                            itemInDB = cursor.getCount() > 0;
                            cursor.deactivate();
                            cursor.close();
                        }
                        if (itemInDB) {
                            MultichatApplication.getInstance().getAppContext().getContentResolver().update(UserGroupContract.contentUri, values, "groupid=?", args0);
                            MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(UserGroupContract.contentUri, null);
                        } else {
                            values.put("groupid", key);
                            MultichatApplication.getInstance().getAppContext().getContentResolver().insert(UserGroupContract.contentUri, values);
                            MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(UserGroupContract.contentUri, null);
                        }
                        break;
                    default:
                        break;
                }
            }
            // Make sure the service's universal group exists
            String universalGroupId = CommonUtilFunctions.getGroupName(list.type);
            String[] args = {universalGroupId};
            cursor = MultichatApplication.getInstance().getContentResolver().query(UserGroupContract.contentUri, null, "groupid =? ", args, null);
            itemInDB = false;
            if (cursor != null) {
                itemInDB = cursor.getCount() > 0;
                cursor.deactivate();
                cursor.close();
            }
            if (!itemInDB) {
                values = new ContentValues();
                String name = CommonUtilFunctions.getGroupName(list.type);
                values.put("groupid", universalGroupId);
                values.put("groupname", name);
                values.put("userservice", list.type);
                MultichatApplication.getInstance().getAppContext().getContentResolver().insert(UserGroupContract.contentUri, values);
            }
        } catch (ResponseException e) {
            Log.e("SessionManager - onGroupSyncList", "ParserException");
        }
    }

    private void addUserList(String payload) {

        try {
            Group list;
            list = (Group)ProtocolConverter.parseMessage(payload, 109);
            pendingSyncs.addAll(list.items);
        } catch (ResponseException e) {

        }
    }

    public static void cancelPollTimers() {
        if (timer !=null && heartbeatTask !=null) {
            timer.cancel();
            heartbeatTask.cancel();
        }

    }



/*
 * Applies parsed server responses to the app's local content-provider tables and nudges open
 * screens to refresh. A contact sync list is handled in three steps: its sync id is recorded in
 * the sync-state table, any missing default groups are created, and each contact is inserted,
 * updated, flagged or deleted depending on its sync action. A completed sync makes sure the
 * service owns at least one group row. Photo updates and follow-list responses do not touch the
 * database; they only refresh a visible screen or post messages to the static friendsHandler.
 */
    private int numRequests = 0;

    /**
     * The response is parsed before any write, so a parse failure leaves every table untouched.
     * After that, each contact write runs as its own provider call with no transaction, so a
     * failure partway through keeps the rows already written.
     */
    private void onContactSyncList(int requestId, int service, String response) {
        try {
            // Only ResponseException is caught below, so a parsed result that is not an
            // Index fails this cast and the exception leaves the method.
            Index syncList = (Index) ProtocolConverter.parseMessage(response, service);
            // The same selection arguments serve both the existence query and the later update, so
            // one sync-state row is keyed by type "Contact" plus the service number.
            String[] syncArgs = {"Contact", String.valueOf(syncList.type)};
            Cursor cursor = MultichatApplication.getInstance().getContentResolver()
                    .query(SyncIdContract.contentUri, null, "type =? and service =? ", syncArgs, null);
            // Kept as 1 or 0 rather than a boolean. A null cursor counts as "no row", which sends
            // the code down the insert path.
            int hasSyncRow;
            if (cursor != null) {
                hasSyncRow = cursor.getCount() > 0 ? 1 : 0;
                // The cursor is released before any write so it does not stay open across the
                // insert or update calls.
                cursor.deactivate();
                cursor.close();
            } else {
                hasSyncRow = 0;
            }
            // The same values object feeds both branches; "type" is added only for the insert,
            // because the update's selection already pins the type.
            ContentValues values = new ContentValues();
            values.put("syncid", syncList.name);
            values.put("service", Integer.valueOf(syncList.type));
            if (hasSyncRow != 0) {
                MultichatApplication.getInstance().getAppContext().getContentResolver()
                        .update(SyncIdContract.contentUri, values, "type =? and service =? ", syncArgs);
            } else {
                values.put("type", "Contact");
                MultichatApplication.getInstance().getAppContext().getContentResolver().insert(SyncIdContract.contentUri, values);
            }
            // Each key is the raw contact id from the response; the id is normalized only where a
            // branch writes it.
            for (String contactId : (Set<String>) syncList.entries.keySet()) {
                Contact contact = (Contact) syncList.entries.get(contactId);
                // A new ContentValues for every contact keeps columns set for one contact from
                // leaking into the next contact's write.
                ContentValues contactValues = new ContentValues();
                // Maps the contact's sync action to the case index used below
                switch (syncActionSwitchMap()[contact.presence.ordinal()]) {
                    case 2:
                        {
                            // This branch always writes the columns it builds. Flags whose source
                            // string is null are left out rather than written as false.
                            contactValues.put("userservice", Integer.valueOf(syncList.type));
                            contactValues.put("contactid", CommonUtilFunctions.escapeSqlQuotes(contactId));
                            contactValues.put("username", CommonUtilFunctions.escapeSqlQuotes(contact.name));
                            contactValues.put("deleterequestsent", Integer.valueOf(0));
                            // Both blocked columns come from the same string; a case-insensitive
                            // "true" stores true, any other non-null text stores false.
                            if (contact.city != null) {
                                contactValues.put("isblocked", Boolean.valueOf(contact.city.equalsIgnoreCase("true")));
                            }
                            if (contact.city != null) {
                                contactValues.put("previouslyblocked", Boolean.valueOf(contact.city.equalsIgnoreCase("true")));
                            }
                            if (contact.country != null) {
                                contactValues.put("haspicture", Boolean.valueOf(contact.country.equalsIgnoreCase("true")));
                            }
                            contactValues.put("email", contact.zipCode);
                            if (contact.email != null) {
                                contactValues.put("ismobileenabled", Boolean.valueOf(contact.email.equalsIgnoreCase("true")));
                            }
                            if (contact.phone != null) {
                                contactValues.put("ismessengeruser", Boolean.valueOf(contact.phone.equalsIgnoreCase("true")));
                            }
                            contactValues.put("displayname", CommonUtilFunctions.escapeSqlQuotes(contact.website));
                            // A status of 0 is stored as 9 in the status column. For example,
                            // status 0 is stored as status 9 and, further down, presence 9.
                            if (contact.age != 0) {
                                contactValues.put("status", Integer.valueOf(contact.age));
                            } else {
                                contactValues.put("status", Byte.valueOf((byte) 9));
                            }
                            // An empty or null group is replaced on the contact itself with the
                            // service's default group name, so the group split further down sees
                            // that default. The group row is created only when no row with that
                            // groupid exists yet.
                            if (contact.nickname == null || contact.nickname.equalsIgnoreCase("")) {
                                contact.nickname = CommonUtilFunctions.getGroupName(syncList.type);
                                String[] groupArgs = {contact.nickname};
                                Cursor groupCursor = MultichatApplication.getInstance().getContentResolver()
                                        .query(UserGroupContract.contentUri, null, "groupid =? ", groupArgs, null);
                                int groupExists;
                                if (groupCursor != null) {
                                    groupExists = groupCursor.getCount() > 0 ? 1 : 0;
                                    groupCursor.deactivate();
                                    groupCursor.close();
                                } else {
                                    groupExists = 0;
                                }
                                if (groupExists == 0) {
                                    ContentValues groupValues = new ContentValues();
                                    groupValues.put("groupid", contact.nickname);
                                    groupValues.put("groupname", contact.nickname);
                                    groupValues.put("userservice", Integer.valueOf(syncList.type));
                                    MultichatApplication.getInstance().getAppContext().getContentResolver()
                                            .insert(UserGroupContract.contentUri, groupValues);
                                }
                            }
                            if (contact.bio != null) {
                                contactValues.put("customstate", contact.bio);
                            }
                            // Presence is collapsed to two values: 1 for any status other than 9
                            // or 0, and 9 otherwise. For example, status 5 gives presence 1 and
                            // status 9 gives presence 9.
                            if (contact.age != 9 && contact.age != 0) {
                                contactValues.put("presence", Integer.valueOf(1));
                            } else {
                                contactValues.put("presence", Integer.valueOf(9));
                            }
                            // The comparison key prefers the normalized user name, then the raw
                            // email, and uses the literal "0" when both are null.
                            if (contact.name != null) {
                                contactValues.put("emailcompared", CommonUtilFunctions.escapeSqlQuotes(contact.name));
                            } else if (contact.zipCode != null) {
                                contactValues.put("emailcompared", contact.zipCode);
                            } else {
                                contactValues.put("emailcompared", "0");
                            }
                            // Mapping traced from the branches: status 1 gives 1, status 5 or 6
                            // gives 4, status 2 or 3 gives 2, status 10 gives 16, status 7 or 9
                            // gives 32, and any other status keeps 0. The mapping runs only when a
                            // user name or email is present and messengerUser reads "true";
                            // otherwise the stored value is 0. For example, status 3 with
                            // messengerUser "true" stores mergedstatus 2.
                            int mergedStatus = 0;
                            if ((contact.name != null || contact.zipCode != null) && contact.phone.equalsIgnoreCase("true")) {
                                if (contact.age == 1) {
                                    mergedStatus = 1;
                                } else if (contact.age != 6 && contact.age != 5) {
                                    if (contact.age != 2 && contact.age != 3) {
                                        if (contact.age == 10) {
                                            mergedStatus = 16;
                                        } else if (contact.age == 7 || contact.age == 9) {
                                            mergedStatus = 32;
                                        }
                                    } else {
                                        mergedStatus = 2;
                                    }
                                } else {
                                    mergedStatus = 4;
                                }
                            }
                            contactValues.put("mergedstatus", Integer.valueOf(mergedStatus));
                            // When the group string splits into more than one entry, every pass
                            // sets groupid to that entry and then either updates all rows with
                            // this contactid or inserts a new row if none exists yet. The provider
                            // is notified after each pass.
                            String[] groups = CommonUtilFunctions.splitCommaList(contact.nickname);
                            if (groups != null && groups.length > 1) {
                                for (String group : groups) {
                                    contactValues.put("groupid", CommonUtilFunctions.escapeSqlQuotes(group));
                                    if (ContactUtils.contactExists(contactValues.getAsString("contactid"))) {
                                        MultichatApplication.getInstance().getAppContext().getContentResolver()
                                                .update(RosterContract.contentUri, contactValues,
                                                "contactid =? ", new String[]{contactValues.getAsString("contactid")});
                                    } else {
                                        MultichatApplication.getInstance().getAppContext().getContentResolver()
                                                .insert(RosterContract.contentUri, contactValues);
                                    }
                                    MultichatApplication.getInstance().getAppContext().getContentResolver()
                                            .notifyChange(RosterContract.contentUri, null);
                                }
                                // Skips the single-group write below, because every group has
                                // already been handled in the loop.
                                continue;
                            }
                            // Reached when the split yields null or a single entry; the whole
                            // group string, normalized, becomes the groupid.
                            contactValues.put("groupid", CommonUtilFunctions.escapeSqlQuotes(contact.nickname));
                            if (ContactUtils.contactExists(contactValues.getAsString("contactid"))) {
                                MultichatApplication.getInstance().getAppContext().getContentResolver()
                                        .update(RosterContract.contentUri, contactValues,
                                        "contactid =? ", new String[]{contactValues.getAsString("contactid")});
                            } else {
                                MultichatApplication.getInstance().getAppContext().getContentResolver()
                                        .insert(RosterContract.contentUri, contactValues);
                            }
                            MultichatApplication.getInstance().getAppContext().getContentResolver()
                                    .notifyChange(RosterContract.contentUri, null);
                            continue;
                        }
                    case 3:
                        {
                            // This branch merges into a row that may already exist: most columns
                            // are written only when the response carries a non-empty value, so
                            // stored data is kept for fields the server omits.
                            String[] contactArgs = {contactId};
                            Cursor contactCursor = MultichatApplication.getInstance().getContentResolver()
                                    .query(RosterContract.contentUri, null, "contactid =? ", contactArgs, null);
                            // Defaults to 9 when no row is found. It is read before any write, so
                            // it holds the stored presence that the new status is compared with.
                            int previousPresence = 9;
                            if (contactCursor != null && contactCursor.getCount() > 0) {
                                contactCursor.moveToFirst();
                                previousPresence = contactCursor.getInt(contactCursor.getColumnIndex("presence"));
                                contactCursor.deactivate();
                                contactCursor.close();
                            }
                            // Unlike the full-row branch, the contact id is written only on the
                            // insert path further down, because the update path selects the row by
                            // contactid.
                            contactValues.put("userservice", Integer.valueOf(syncList.type));
                            contactValues.put("deleterequestsent", Integer.valueOf(0));
                            if (contact.name != null && !contact.name.equalsIgnoreCase("")) {
                                contactValues.put("username", CommonUtilFunctions.escapeSqlQuotes(contact.name));
                            }
                            if (contact.city != null) {
                                contactValues.put("isblocked", Boolean.valueOf(contact.city.equalsIgnoreCase("true")));
                            }
                            if (contact.city != null) {
                                contactValues.put("previouslyblocked", Boolean.valueOf(contact.city.equalsIgnoreCase("true")));
                            }
                            if (contact.country != null) {
                                contactValues.put("haspicture", Boolean.valueOf(contact.country.equalsIgnoreCase("true")));
                            }
                            if (contact.zipCode != null) {
                                contactValues.put("email", contact.zipCode);
                            }
                            if (contact.address != null) {
                                contactValues.put("ismobilelogin", Boolean.valueOf(contact.address.equalsIgnoreCase("true")));
                            }
                            // A missing or empty messengerUser is treated as true instead of
                            // leaving the column unset.
                            if (contact.phone != null && !contact.phone.equalsIgnoreCase("")) {
                                contactValues.put("ismessengeruser", Boolean.valueOf(contact.phone.equalsIgnoreCase("true")));
                            } else {
                                contactValues.put("ismessengeruser", Boolean.valueOf(true));
                            }
                            // With no display name in the response, only a contact that has no
                            // stored row gets its email as the display name; an existing row keeps
                            // its stored name because the column is left out.
                            if (contact.website != null && !contact.website.equalsIgnoreCase("")) {
                                contactValues.put("displayname", CommonUtilFunctions.escapeSqlQuotes(contact.website));
                            } else {
                                String selection = "contactid =? ";
                                // contactCursor now points at this fresh lookup by contactid, and
                                // the existence test further down reads its count.
                                contactCursor = MultichatApplication.getInstance().getAppContext().getContentResolver()
                                        .query(RosterContract.contentUri, null, selection, new String[]{contactId}, null);
                                if (contactCursor.getCount() == 0) {
                                    contactValues.put("displayname", contact.zipCode);
                                }
                                contactCursor.deactivate();
                                contactCursor.close();
                            }
                            if (contact.age != 0) {
                                contactValues.put("status", Integer.valueOf(contact.age));
                            }
                            if (contact.bio != null) {
                                contactValues.put("customstate", contact.bio);
                            }
                            // Set to 1 only when the new status is neither 9 nor 0 and the stored
                            // presence was not 1. For example, stored presence 9 and new status 2
                            // give presence 1 and cameOnline 1. Status 0 leaves presence
                            // untouched.
                            int cameOnline;
                            if (contact.age == 9) {
                                contactValues.put("presence", Byte.valueOf((byte) 9));
                                cameOnline = 0;
                            } else if (contact.age != 0) {
                                contactValues.put("presence", Byte.valueOf((byte) 1));
                                if (previousPresence != 1) {
                                    cameOnline = 1;
                                } else {
                                    cameOnline = 0;
                                }
                            } else {
                                cameOnline = 0;
                            }
                            if (contact.name != null) {
                                contactValues.put("emailcompared", CommonUtilFunctions.escapeSqlQuotes(contact.name));
                            } else if (contact.zipCode != null) {
                                contactValues.put("emailcompared", contact.zipCode);
                            } else {
                                contactValues.put("emailcompared", "0");
                            }
                            // The same status-to-mergedstatus mapping as the full-row branch,
                            // except that status 0 with messengerUser "true" gives 32. Any status
                            // that matches no branch leaves the column out, so the stored value is
                            // kept.
                            if (contact.age != 0) {
                                if (contact.age == 1) {
                                    contactValues.put("mergedstatus", Integer.valueOf(1));
                                } else if (contact.age != 6 && contact.age != 5) {
                                    if (contact.age != 2 && contact.age != 3) {
                                        if (contact.age == 10) {
                                            contactValues.put("mergedstatus", Integer.valueOf(16));
                                        } else if (contact.age == 7 || contact.age == 9) {
                                            contactValues.put("mergedstatus", Integer.valueOf(32));
                                        }
                                    } else {
                                        contactValues.put("mergedstatus", Integer.valueOf(2));
                                    }
                                } else {
                                    contactValues.put("mergedstatus", Integer.valueOf(4));
                                }
                            } else if (contact.phone != null && contact.phone.equalsIgnoreCase("true")) {
                                contactValues.put("mergedstatus", Integer.valueOf(32));
                            }
                            int exists = 0;
                            if (contactCursor != null) {
                                exists = contactCursor.getCount() > 0 ? 1 : 0;
                                contactCursor.deactivate();
                                contactCursor.close();
                            }
                            // Existing row path. The group string is handed to saveContactGroups
                            // before the row itself is updated.
                            if (exists != 0) {
                                if (contact.nickname != null && !contact.nickname.equalsIgnoreCase("")) {
                                    saveContactGroups(contactId, contact.nickname);
                                }
                                String selection = "contactid =? ";
                                // This cursor is read before the update runs, so previousStatus is
                                // the stored value and not the one just written. For example,
                                // stored 9 and incoming 2 count as a change.
                                Cursor existingCursor = MultichatApplication.getInstance().getContentResolver()
                                        .query(RosterContract.contentUri, null, selection, new String[]{contactId}, null);
                                existingCursor.moveToFirst();
                                int previousStatus = existingCursor.getInt(existingCursor.getColumnIndex("status"));
                                MultichatApplication.getInstance().getAppContext().getContentResolver()
                                        .update(RosterContract.contentUri, contactValues, "contactid =? ", contactArgs);
                                MultichatApplication.getInstance().getAppContext().getContentResolver()
                                        .notifyChange(RosterContract.contentUri, null);
                                // The outer test needs a status other than 0, 9 or 7 that differs
                                // from the stored one; the inner test also needs cameOnline. The
                                // preference defaults to true in both.
                                if (contact.age != 0 && contact.age != 9 && contact.age != 7 && contact.age != previousStatus
                                        && Prefs.getPrefBool("notify_online_contacts", true)) {
                                    // The display name falls back to the stored user name when it
                                    // is null.
                                    String name = existingCursor.getString(existingCursor.getColumnIndex("displayname"));
                                    if (name == null) {
                                        name = existingCursor.getString(existingCursor.getColumnIndex("username"));
                                    }
                                    if (Prefs.getPrefBool("notify_online_contacts", true) && cameOnline != 0) {
                                        MPNotificationManager.showContactOnline(name, syncList.type);
                                    }
                                }
                                existingCursor.deactivate();
                                existingCursor.close();
                                // Looks up the contact's one-to-one conversation; it is rebuilt
                                // only when it exists, the status is not 9, and blocked is present
                                // and not "true".
                                String conversationSelection = "contactid =? and issingle=1";
                                Cursor conversationCursor = MultichatApplication.getInstance().getAppContext().getContentResolver()
                                        .query(ChatInfoContract.contentUri, null, conversationSelection, new String[]{contactId}, null);
                                if (conversationCursor.getCount() > 0 && contact.age != 9 && contact.city != null
                                        && !contact.city.equalsIgnoreCase("true")) {
                                    conversationCursor.moveToFirst();
                                    String conversationId = conversationCursor.getString(conversationCursor.getColumnIndex("conversationid"));
                                    String deleteSelection = "contactid =? and issingle=1";
                                    // The old row is deleted first, and then saveIncomingMessage
                                    // writes it again with the same conversationId, service and
                                    // contactId.
                                    MultichatApplication.getInstance().getAppContext().getContentResolver()
                                            .delete(ChatInfoContract.contentUri, deleteSelection, new String[]{contactId});
                                    AttendeeJoinInfo conversation = new AttendeeJoinInfo(new Scope());
                                    conversation.type = syncList.type;
                                    conversation.contactId = contactId;
                                    conversation.conversationId = conversationId;
                                    saveIncomingMessage(conversation, false);
                                }
                                // This cursor is closed whether or not the conversation was
                                // rebuilt.
                                conversationCursor.deactivate();
                                conversationCursor.close();
                                continue;
                            }
                            // New contact path. An empty group gets the service default and a
                            // group row when needed, just as in the full-row branch. A supplied
                            // non-empty group is not written to groupid on this path.
                            if (contact.nickname == null || contact.nickname.equalsIgnoreCase("")) {
                                contact.nickname = CommonUtilFunctions.getGroupName(syncList.type);
                                String[] groupArgs = {contact.nickname};
                                Cursor groupCursor = MultichatApplication.getInstance().getContentResolver()
                                        .query(UserGroupContract.contentUri, null, "groupid =? ", groupArgs, null);
                                int groupExists;
                                if (groupCursor != null) {
                                    groupExists = groupCursor.getCount() > 0 ? 1 : 0;
                                    groupCursor.deactivate();
                                    groupCursor.close();
                                } else {
                                    groupExists = 0;
                                }
                                if (groupExists == 0) {
                                    ContentValues groupValues = new ContentValues();
                                    groupValues.put("groupid", contact.nickname);
                                    groupValues.put("groupname", contact.nickname);
                                    groupValues.put("userservice", Integer.valueOf(syncList.type));
                                    MultichatApplication.getInstance().getAppContext().getContentResolver()
                                            .insert(UserGroupContract.contentUri, groupValues);
                                }
                                contactValues.put("groupid", contact.nickname);
                            }
                            // An incoming status of 0 is stored as status 9 and presence 9, and
                            // also as mergedstatus 32 when messengerUser is "true". A
                            // messengerUser value other than "true" or "false" leaves these
                            // columns as built above.
                            if (contact.age == 0 && contact.phone.equals("false")) {
                                contactValues.put("status", Byte.valueOf((byte) 9));
                                contactValues.put("presence", Byte.valueOf((byte) 9));
                            } else if (contact.age == 0 && contact.phone.equals("true")) {
                                contactValues.put("status", Byte.valueOf((byte) 9));
                                contactValues.put("presence", Byte.valueOf((byte) 9));
                                contactValues.put("mergedstatus", Integer.valueOf(32));
                            }
                            // The contact id is stored as received here, whereas the full-row
                            // branch normalizes it.
                            contactValues.put("contactid", contactId);
                            MultichatApplication.getInstance().getAppContext().getContentResolver()
                                    .insert(RosterContract.contentUri, contactValues);
                            MultichatApplication.getInstance().getAppContext().getContentResolver()
                                    .notifyChange(RosterContract.contentUri, null);
                            // The lookup cursor is kept open until after the insert and closed
                            // here.
                            contactCursor.deactivate();
                            contactCursor.close();
                            continue;
                        }
                    case 4:
                        {
                            // If any conversation references this contact, the row is kept and
                            // marked as a temporary contact so the conversation still has a
                            // contact to point to. Otherwise the row is deleted.
                            String selection = "contactid =? ";
                            Cursor conversationCursor = MultichatApplication.getInstance().getAppContext().getContentResolver()
                                    .query(ChatInfoContract.contentUri, null, selection, new String[]{contactId}, null);
                            if (conversationCursor.getCount() > 0) {
                                String contactSelection = "contactid =? ";
                                ContentValues tempValues = new ContentValues();
                                tempValues.put("istempcontact", Boolean.valueOf(true));
                                MultichatApplication.getInstance().getAppContext().getContentResolver()
                                        .update(RosterContract.contentUri, tempValues, contactSelection, new String[]{contactId});
                                MultichatApplication.getInstance().getAppContext().getContentResolver()
                                        .notifyChange(RosterContract.contentUri, null);
                            } else {
                                // Rows with isfavorite = 1 do not match this selection, so
                                // favourites survive the delete.
                                String contactSelection = "contactid =? AND isfavorite != 1";
                                MultichatApplication.getInstance().getAppContext().getContentResolver()
                                        .delete(RosterContract.contentUri, contactSelection, new String[]{contactId});
                                MultichatApplication.getInstance().getAppContext().getContentResolver()
                                        .notifyChange(RosterContract.contentUri, null);
                            }
                            conversationCursor.deactivate();
                            conversationCursor.close();
                            continue;
                        }
                    // Any other action index is skipped, and the loop moves on to the next
                    // contact.
                    default:
                        continue;
                }
            }
            return;
        } catch (ResponseException e) {
            Log.e("SessionManager - onContactSyncList", "ParserException");
        }
    }

    /**
     * Case index of each sync action in onContactSyncList: NEW 2, UPDATED 3, REMOVED 4, NONE 0.
     */
    private static int[] syncActionSwitchMap() {
        if (changeTypeOrdinals == null) {
            changeTypeOrdinals = new int[ChangeType.values().length];
            changeTypeOrdinals[ChangeType.NEW.ordinal()] = 2;
            changeTypeOrdinals[ChangeType.UPDATED.ordinal()] = 3;
            changeTypeOrdinals[ChangeType.REMOVED.ordinal()] = 4;
        }
        return changeTypeOrdinals;
    }

    /**
     * The response text is ignored. The pager refreshes only when a live instance exists, and the
     * photo screen reloads its comments only when the current activity is a NotificationPhotoActivity.
     */
    private void onPhotoUpdate(String response) {
        if (PhotoPager.instance != null) {
            PhotoPager.instance.refreshCurrentPage();
        }
        if (CommonUtilFunctions.getContext() instanceof NotificationPhotoActivity && notificationPhotoActivity != null) {
            notificationPhotoActivity.reloadComments();
        }
    }

    /**
     * Makes sure the service in the response owns at least one group. If no group row matches that
     * service, one default group is inserted whose id and name are both the service's default
     * group name. For example, a service with no groups gets exactly one new row.
     */
    private void onSyncCompleted(int requestId, int service, String response) {
        try {
            ParsedResult parsedResponse = ProtocolConverter.parseMessage(response, service);
            Cursor cursor = MultichatApplication.getInstance().getContentResolver()
                    .query(UserGroupContract.contentUri, null, "userservice = " + parsedResponse.type, null, null);
            cursor.moveToFirst();
            // The count is what decides the insert; the earlier moveToFirst only positions the
            // cursor and is harmless on an empty result.
            if (cursor.getCount() <= 0) {
                String groupName = CommonUtilFunctions.getGroupName(parsedResponse.type);
                ContentValues values = new ContentValues();
                values.put("groupid", groupName);
                values.put("groupname", groupName);
                values.put("userservice", Integer.valueOf(parsedResponse.type));
                MultichatApplication.getInstance().getContentResolver().insert(UserGroupContract.contentUri, values);
            }
            cursor.deactivate();
            cursor.close();
        } catch (ResponseException e) {
            // As in the sync-list handler, only ResponseException is logged, and no group is
            // inserted.
            Log.e("SessionManager - onSyncCompleted", "ParserException");
        }
    }

    /**
     * Every response sends message 0 after 500 ms while the screen is active. A response that also
     * contains "eol" anywhere in its text then sends message 1 with the same delay. Message 0 is
     * queued first, so it reaches the handler before message 1.
     */
    private void onFollowListReceived(String response) {
        if (friendsHandler != null && FriendsFollowersFollowedActivity.isActive) {
            friendsHandler.sendEmptyMessageDelayed(0, 500L);
        }
        // "eol" marks the end of the list
        if (response.contains("eol") && friendsHandler != null && FriendsFollowersFollowedActivity.isActive) {
            friendsHandler.sendEmptyMessageDelayed(1, 500L);
        }
    }


/*
 * Turns protocol messages into content-provider writes, shared in-memory lists and UI signals.
 * Each on* handler takes a type code j and a payload string s, has ProtocolConverter.parseMessage
 * build a typed object, and then writes rows through MultichatApplication's ContentResolver or
 * fills a static list. After writing, a handler calls notifyChange on the matching contract URI so
 * observers reload. Sync dates, the unread count and the cached lists are static fields, so every
 * instance reads and changes the same values. Other messages only forward a signal to Handlers or
 * listeners, start an upload or open a web dialog.
 */
/**
 * All list, date and counter fields are static and so shared by every instance; only
 * callbackHandler, the flags and the two listeners belong to one instance.
 */



    /**
     * Stores one feed-sync roster. A roster without a description updates the sync dates, the
     * SyncId row and the feed rows; one with a description goes to saveFeeds.
     */
    private void onFeedSyncList(int i, int j, String s)
    {
        try
        {
            Roster roster = (Roster)ProtocolConverter.parseMessage(s, j) ;
            if(roster.description == null)
            {
                // Keep the newest sync date and the oldest date seen per service
                if(roster.type == 5)
                {
                    // title and url are parsed as epoch milliseconds. A non-numeric value throws
                    // NumberFormatException, which the ResponseException catch does not handle.
                    Long value = Long.parseLong(roster.title) ;
                    Date receivedDate = new Date(value) ;

                    Long value1 = Long.parseLong(roster.url) ;
                    Date newestDate = new Date(value1) ;

                    // tempDate keeps the login time from before this update, so the oldest-date
                    // check below compares against the old value, not the one just raised.
                    Date tempDate = lastLoginTime ;

                    if(lastLoginTime != null)
                    {
                        if(receivedDate.after(lastLoginTime))
                            lastLoginTime = receivedDate;
                    }
                    else
                    {
                        lastLoginTime = receivedDate ;
                    }

                    if(earliestNotificationDate != null)
                    {

                        // Example: lastLoginTime 100, title 150, url 120 gives lastLoginTime 150.
                        // The old value 100 is before 120, so the oldest date jumps to 120. With
                        // url 80 and a stored oldest date of 90, the else branch lowers it to 80.
                        if(tempDate.before(newestDate))
                            earliestNotificationDate = newestDate ;
                        else
                        {
                            if(newestDate.before(earliestNotificationDate))
                                earliestNotificationDate = newestDate ;
                        }

                    }
                    else
                    {
                        earliestNotificationDate = newestDate ;
                    }

                }

                if(roster.type == 6)
                {
                    Long value = Long.parseLong(roster.title) ;
                    Date receivedDate = new Date(value) ;

                    Long value1 = Long.parseLong(roster.url) ;
                    Date newestDate = new Date(value1) ;

                    // Same newest/oldest update as for service 5, but using lastSyncTime and
                    // earliestFeedDate.
                    Date tempDate = lastSyncTime ;
                    if(lastSyncTime != null)
                    {
                        if(receivedDate.after(lastSyncTime))
                            lastSyncTime = receivedDate;
                    }
                    else
                    {
                        lastSyncTime = receivedDate;
                    }

                    if(earliestFeedDate != null)
                    {
                        if(tempDate.before(newestDate))
                            earliestFeedDate = newestDate;
                        else
                        {
                            if(newestDate.before(earliestFeedDate))
                                earliestFeedDate = newestDate ;
                        }
                    }
                    else
                    {
                        earliestFeedDate = newestDate ;
                    }

                }

                // Checks whether a SyncId row with type "Feed" already exists for this service, to
                // choose between update and insert.
                Cursor cursor = null;
                String[] commentParam = new String[]{"Feed", String.valueOf(roster.type)};
                cursor = MultichatApplication.getInstance().getContentResolver().query(SyncIdContract.contentUri, null, "type =? and service =? ", commentParam, null);
                boolean syncData = false;

                if (cursor != null && cursor.getCount() > 0) {
                    syncData = true;
                }
                if (cursor != null) {
                    // The cursor is only used for its row count, so it is closed before any write.
                    cursor.deactivate();
                    cursor.close();
                }

                ContentValues cv = new ContentValues();
                cv.put("syncid", roster.title);
                cv.put("service", roster.type);

                // Works as an upsert keyed by type and service. "type" is only put on insert,
                // because the update's where clause already matches it.
                if (syncData) {
                    MultichatApplication.getInstance().getAppContext().getContentResolver().update(SyncIdContract.contentUri, cv, "type =? and service =? ", commentParam);
                } else {
                    cv.put("type", "Feed");
                    MultichatApplication.getInstance().getAppContext().getContentResolver().insert(SyncIdContract.contentUri, cv);
                }

                // updateRow becomes 1 as soon as the roster has any entry. The notifyChange below
                // therefore fires only for a non-empty roster.
                int updateRow = 0;
                // The array has one slot per entry, filled by position index.
                ContentValues cvarray[] = new ContentValues[roster.entries.size()];
                int index = 0;
                Set<String> keys = roster.entries.keySet();
                for (String feedId : keys) {

                    if (updateRow == 0) {
                        updateRow = 1;
                    }

                    FeedEntry feedEntry = (FeedEntry) roster.entries.get(feedId);

                    // Entries of type "sy" get no row and do not advance index, so the slots at
                    // the end of the array stay empty. They still trigger a photo request below.
                    if(!feedEntry.feedType.equalsIgnoreCase("sy")) {

                        ContentValues values = new ContentValues();

                        values.put("feedid", feedId);
                        values.put("feednetwork", roster.type);
                        values.put("feedwallowner", feedEntry.wallOwner);
                        values.put("feeduserid", feedEntry.userId);
                        values.put("feedusertype", feedEntry.userType);
                        // Only the user name and the reply-to value go through escapeSql. The
                        // other strings are stored as received.
                        values.put("feedusername", CommonUtilFunctions.escapeSqlQuotes(feedEntry.userName));
                        values.put("feedtext", feedEntry.text);
                        values.put("feedtextcomplete", feedEntry.text);
                        values.put("feeddate", feedEntry.date);
                        values.put("feedinreplyto", CommonUtilFunctions.escapeSqlQuotes(feedEntry.inReplyTo));
                        // The flags arrive as "t" or other text and become booleans. For example,
                        // "T" gives true because the check ignores case, and "f" gives false.
                        values.put("feedfavorited", (feedEntry.favorited.equalsIgnoreCase("t") ? true : false));
                        values.put("feedsharescount", feedEntry.sharesCount);
                        values.put("feedlikescount", feedEntry.likesCount);
                        values.put("feedtype", (feedEntry.feedType == null ? "unknown" : feedEntry.feedType));
                        values.put("feedtruncated", (feedEntry.truncated.equalsIgnoreCase("t") ? true : false));
                        values.put("feedpicid", feedEntry.pictureId);
                        values.put("feedpiciduser", feedEntry.pictureUserId);
                        values.put("feedcommentscount", feedEntry.commentsCount);
                        values.put("feedmorecomments", (feedEntry.moreComments.equalsIgnoreCase("t") ? true : false));
                        values.put("feedlink", feedEntry.link);
                        values.put("feedlinktruncated", (feedEntry.linkTruncated.equalsIgnoreCase("t") ? true : false));
                        values.put("feedretweeted", (feedEntry.retweeted.equalsIgnoreCase("t") ? true : false));
                        values.put("feedliked", false);
                        values.put("feeduserarroba", feedEntry.userArroba);
                        values.put("feedrphotocount", feedEntry.photoCount);
                        values.put("feedpostwallownerid", feedEntry.postWallOwnerId);
                        values.put("feedpostwallownername", feedEntry.postWallOwnerName);
                        values.put("feedwithtagcount", feedEntry.withTagCount);
                        values.put("feedpostwallownertype", feedEntry.postWallOwnerType);
                        // The favorite check reads the id back out of values, which is the same
                        // feedId.
                        if (!FavoritesManager.isFeedFavorite((String) values.get("feedid"))) {

                            cvarray[index] = values;
                        } else {
                            // Favorite feeds only get their user picture refreshed
                            ContentValues cvs = new ContentValues();
                            cvs.put("feedpiciduser", feedEntry.pictureUserId);
                            String selection = "feeduserid=?";
                            String[] selectionArgs = new String[]{String.valueOf(feedEntry.userId)};
                            MultichatApplication.getInstance().getAppContext().getContentResolver().update(FeedsContract.contentUri, cvs, selection, selectionArgs);
                        }

                        // index advances for favorites too, so a favorite's slot in cvarray is
                        // left without a row.
                        index++;
                    }


                    // Every entry's user picture is requested with size code "S" once ImageCache
                    // is ready. Requests are not de-duplicated here.
                    if (ImageCache.isReady) {
                        sendPhotoRequest(roster.type, feedEntry.pictureUserId, "S");
                    }
                }

                // All non-favorite rows are sent in one bulkInsert, and observers are told once
                // after it.
                MultichatApplication.getInstance().getAppContext().getContentResolver().bulkInsert(FeedsContract.contentUri, cvarray);
                if (updateRow != 0) {
                    MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(FeedsContract.contentUri, null);
                }
            }

            else if(roster.description != null)
            {
                saveFeeds(roster);
            }

        } catch (ResponseException localParserException) {
            Log.e("SessionManager - onFeedSyncList", "ParserException");
        }

    }

    /**
     * Posts message 0 and, for an "eol" payload, message 1, both after 500 ms. These are only
     * posted while FriendsFollowersFollowedActivity is active and friendsHandler is set.
     */
    private void sendFriendsUpdate(String str)
    {
        if ((friendsHandler != null) && FriendsFollowersFollowedActivity.isActive) {
            // Message 0 is queued before message 1 with the same delay, so it arrives no later
            // than message 1.
            friendsHandler.sendEmptyMessageDelayed(0, 500);
        }
        if ((str.contains("eol")) && (friendsHandler != null) && FriendsFollowersFollowedActivity.isActive)
            friendsHandler.sendEmptyMessageDelayed(1, 500);
    }

    /**
     * Stores a notification list and updates the unread count. category.label gives the item
     * count, and category.name is used as the display name or the token, depending on whether
     * entries arrived.
     */
    private void onNotificationList(int i, int j, String s)
    {
        try
        {
            Category category = (Category)ProtocolConverter.parseMessage(s, j);
            hasNewItems = false;
            // label must be a decimal integer, or Integer.parseInt throws NumberFormatException.
            int noOfItems = Integer.parseInt(category.label) ;
            String notId ;
            Set<String> keys = category.entries.keySet();
            for(Iterator iterator = keys.iterator(); iterator.hasNext();)
            {
                notId = (String)iterator.next();
                if(!hasNewItems)
                    hasNewItems = true;
                UserInfo info = (UserInfo)category.entries.get(notId);

                ContentValues values = new ContentValues() ;
                // info.email holds the notification type, and the other UserInfo fields carry
                // notification columns. All three branches share the base columns and differ only
                // in the extra ones.
                if (info.email.equalsIgnoreCase("F")) {
                    values.put("notificationid", notId);
                    values.put("notificationrealid", info.nickname);
                    values.put("notificationservice", category.type);
                    values.put("notificationtype", info.email);
                    values.put("notificationownerid", info.phone);
                    values.put("notificationownername", info.address);
                    values.put("notificationownerimageid", info.city);
                    values.put("notificationownertype", info.website);
                    values.put("notificationtext", info.state);
                    values.put("notificationpostphotoalbumuserid", info.zip);
                    values.put("notificationpostownerid", info.bio);
                    values.put("notificationdate", info.country);
                    MultichatApplication.getInstance().getAppContext().getContentResolver().insert(FeedsNotificationContract.contentUri, values);
                    // For "F", zip and bio are also passed to updateMessageText together with the
                    // service.
                    hasFollowNotification = true;
                    updateMessageText(info.zip, info.bio, category.type);
                } else if (info.email.equalsIgnoreCase("P") || info.email.equalsIgnoreCase("A") || info.email.equalsIgnoreCase("U")) {

                    values.put("notificationid", notId);
                    values.put("notificationrealid", info.nickname);
                    values.put("notificationservice", category.type);
                    values.put("notificationtype", info.email);
                    values.put("notificationownerid", info.phone);
                    values.put("notificationownername", info.address);
                    values.put("notificationownerimageid", info.city);
                    values.put("notificationownertype", info.website);
                    values.put("notificationtext", info.state);
                    // "P", "A" and "U" notifications also store the photo-album owner fields.
                    values.put("notificationpostphotoalbumuserid", info.avatar);
                    values.put("notificationphotoalbumuserownername", info.createdAt);
                    values.put("notificationphotoalbumuserownerid", info.updatedAt);
                    values.put("notificationphotoalbumuserownertype", info.status);
                    values.put("notificationdate", info.country);
                    MultichatApplication.getInstance().getAppContext().getContentResolver().insert(FeedsNotificationContract.contentUri, values);

                } else {

                    values.put("notificationid", notId);
                    values.put("notificationrealid", info.nickname);
                    values.put("notificationservice", category.type);
                    values.put("notificationtype", info.email);
                    values.put("notificationownerid", info.phone);
                    values.put("notificationownername", info.address);
                    values.put("notificationownerimageid", info.city);
                    values.put("notificationownertype", info.website);
                    values.put("notificationtext", info.state);
                    values.put("notificationdate", info.country);

                    MultichatApplication.getInstance().getAppContext().getContentResolver().insert(FeedsNotificationContract.contentUri, values);

                }

            }

            // An empty list means the message carries only a count. For example, sessionStatus 3,
            // label "2" and a non-empty name give 5, which is written as notreadcount; an empty
            // name resets the count to 0.
            if(!hasNewItems)
            {
                localDisplayName = category.name;
                if(!localDisplayName.equalsIgnoreCase(""))
                {
                    sessionStatus+=noOfItems;
                }

                else
                    sessionStatus = 0;

                ContentValues values = new ContentValues();
                values.put("notreadcount", sessionStatus);
                MultichatApplication.getInstance().getAppContext().getContentResolver().insert(NotReadNotificationCountContract.contentUri, values);
                // While NotificationActivity is in front, its observers reload the stored
                // notifications.
                if(CommonUtilFunctions.getContext() instanceof NotificationActivity) {
                    MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(FeedsNotificationContract.contentUri, null);
                }
            }
            else {
                // With entries present, the count is left unchanged and category.name replaces
                // authToken.
                authToken = category.name;
                MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(FeedsNotificationContract.contentUri, null);
            }
            // This runs for both branches, so a nonzero count left from earlier still sends
            // message 55. A system notification is shown only when label is positive and
            // NotificationActivity is not in front.
            if(sessionStatus !=0)
            {

                if(callbackHandler !=null)
                {

                    callbackHandler.sendEmptyMessage(55);
                }

                if(!(CommonUtilFunctions.getContext() instanceof NotificationActivity)) {
                    if (noOfItems > 0) {
                        MPNotificationManager.showNotification(sessionStatus);
                    }
                }

            }
        } catch (ResponseException localParserException2) {
            CommonUtilFunctions.logDebug("SessionManager - onFeedSyncList", localParserException2.getMessage());
        }

    }

    /**
     * Same as sendFriendsUpdate, but it does not check whether FriendsFollowersFollowedActivity is
     * active.
     */
    private void sendNotificationUpdate(String s)
    {
        if(friendsHandler != null) {
            friendsHandler.sendEmptyMessageDelayed(0, 500);
        }
        if(s.contains("eol") && friendsHandler !=null)
        {
            friendsHandler.sendEmptyMessageDelayed(1, 500);
        }
    }

    private void notifyNotificationListener(int i, int j, String s)
    {
        if(authListener != null)
            authListener.onFinished();
    }

    /**
     * Takes the text between the first two single quotes as the URL; for example, "go 'x' now"
     * gives x. A payload with no quote throws ArrayIndexOutOfBoundsException.
     */
    private void showBrowser(String s)
    {

        String url = s.split("'")[1];
        // The dialog is only shown when a current context exists, and it uses a fixed user agent
        // string.
        if(CommonUtilFunctions.getContext()!=null)
            (new WebDialog(CommonUtilFunctions.getContext(), url, (byte)5, false, "Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17")).show();

    }

    /**
     * Keeps the comment thread for the item on screen. An unread thread is handed to
     * AlbumCacheManager and dropped; any other thread stays in commentList for readers of the
     * feeds URI.
     */
    private void onCommentList(int i, int j, String s)
    {
        try
        {
            CommentThread objThread = (CommentThread)ProtocolConverter.parseMessage(s, j);
            String thread = objThread.author;
            // A thread for an item that is not on screen is ignored, so the current list is kept.
            if(!isCommentTarget(thread))
            {
                return;
            }

            // Clears the old list only when the response has entries, so an empty response leaves
            // the previous comments in place.
            if (objThread.entries != null && !objThread.entries.isEmpty()) {
                commentList.clear();
            }

            for(int k = 0; k < objThread.entries.size(); k++)
            {
                SortableItem objContractItem = (SortableItem)objThread.entries.get(k);
                // contains relies on SortableItem equality, so an entry equal to one already
                // present is not added twice.
                if(!commentList.contains(objContractItem))
                {
                    commentList.add(objContractItem);
                }
            }

            if(objThread.unread)
            {
                if(receivingEnabled)
                {
                    // A copy is passed, because commentList is cleared right after.
                    AlbumCacheManager.getInstance().sendPhotoList(thread, new ArrayList(commentList));
                    receivingEnabled = false;
                }
                else
                {
                    // Without the one-shot switch, the thread updates the cached contact photos,
                    // and an open PhotoPager redraws its current page.
                    AlbumCacheManager.getInstance().setContactPhotos(thread, new ArrayList(commentList));
                    if(PhotoPager.instance!=null)
                    {
                        PhotoPager.instance.refreshCurrentPage();
                    }

                }
                commentList.clear();
            }
            else
            {
                if(!commentList.isEmpty()) {
                    MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(FeedsContract.contentUri, null);
                }
            }
        }
        catch(ResponseException localParserException2)
        {
            Log.e("SessionManager - onCommentList", "ParserException");
        }

    }

    // True when the visible screen shows the given item, or none of the comment screens is visible
    private boolean isCommentTarget(String thread)
    {

        // For example, with PostActivity in front, only a thread equal to
        // PostActivity.currentPostId passes. With none of the three screens in front, every thread
        // passes.
        boolean targetFound =
        (CommonUtilFunctions.getContext() instanceof PostActivity && thread.equals(PostActivity.currentPostId)) ||
        (CommonUtilFunctions.getContext() instanceof PhotoPager && thread.equals(PhotoFragment.currentPictureId)) ||
        (CommonUtilFunctions.getContext() instanceof NotificationPhotoActivity && thread.equals(NotificationPhotoActivity.photoId)) ||
        (!(CommonUtilFunctions.getContext() instanceof PhotoPager) && !(CommonUtilFunctions.getContext() instanceof PostActivity) &&
                 !(CommonUtilFunctions.getContext() instanceof NotificationPhotoActivity));
        return targetFound;
    }

    /**
     * Adds the replies to feedItems without clearing it, skips entries already present, sorts, and
     * notifies the feeds URI.
     */
    private void onPhotoCommentList(int i, int j, String s)
    {
        try
        {
            ReplyList comments = (ReplyList)ProtocolConverter.parseMessage(s, j);
            String sId;
            Set<String> keys = comments.replies.keySet();
            for(Iterator iterator2 = keys.iterator(); iterator2.hasNext();)
            {
                sId = (String)iterator2.next();
                ContractItem entry = (ContractItem)comments.replies.get(sId);
                if(!feedItems.contains(entry))
                    feedItems.add(entry);
            }
            // The list is re-sorted after every batch, so earlier and new replies end up in one
            // order set by DescendingComparator.
            Collections.sort(feedItems, new DescendingComparator(this));
            if(!feedItems.isEmpty()){
                MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(FeedsContract.contentUri, null);
            }
        }
        catch(ResponseException localParserException3)
        {
            Log.e("SessionManager - onCommentList", "ParserException");
        }

    }

    private void uploadPendingFiles(String str )
    {
        // Only the first file-transfer row with state 25 is sent on each call. Other rows wait for
        // later calls.
        Cursor cursor = MultichatApplication.getInstance().getAppContext().getContentResolver().query(FileTransferContract.contentUri, null, "state=25", null, null);

        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                String chatId = cursor.getString(cursor.getColumnIndex("chatId"));
                String imageId = cursor.getString(cursor.getColumnIndex("TransferId"));
                String syncId = cursor.getString(cursor.getColumnIndex("SyncId"));
                String filePath = cursor.getString(cursor.getColumnIndex("filepath"));
                String fileName = cursor.getString(cursor.getColumnIndex("FileName"));
                int service = cursor.getInt(cursor.getColumnIndex("Service"));
                // The whole file is read into memory and sent Base64-encoded in mimeData, so
                // memory use grows with the file size.
                InputStream input = new FileInputStream(filePath);
                byte[] data;
                try {
                    data = new byte[input.available()];
                    input.read(data);
                } finally {
                    input.close();
                }
                String base64Content = new String(Base64.encodeBytes(data));
                FileTransferMessage fileTransferMsg = new FileTransferMessage(new Scope());
                fileTransferMsg.type = service;
                fileTransferMsg.chatId = chatId;
                fileTransferMsg.syncId = syncId;
                fileTransferMsg.transferId = imageId;
                fileTransferMsg.encodedData = base64Content;
                // The file name is carried in conversationId, and the row's SyncId in syncId.
                fileTransferMsg.conversationId = fileName;
                // The message goes to startDownload on the session held by MPService.
                MPService.getInstance().getSession().startDownload(fileTransferMsg);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including when the file cannot be opened or
            // read.
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    private void reloadFeeds()
    {
        // Delegates to requestSessionRefresh with 0 and false.
        requestSessionRefresh(0, false);
    }

    private void onUserList(int i, int j, String s)
    {
        // Does not parse the payload; it only tells FeedWithTag observers to reload.
        MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(FeedWithTagContract.contentUri, null);
    }

    // The first two characters before '|' are the feed and comment flags
    private void parseFlags(String s)
    {
        // For example, "10|rest" sets hasNewFeeds to true and hasNewComments to false. Any
        // character other than '0' counts as true. A prefix shorter than two characters throws
        // StringIndexOutOfBoundsException.
        String temp[] = s.split("\\|");
        String flags = temp[0];
        hasNewFeeds = flags.charAt(0) == '0' ? false : true ;
        hasNewComments =  flags.charAt(1) == '0' ? false : true ;
    }

    private void notifyFeedsListener()
    {
        if(callback != null)
            callback.onFinished();

    }

    /**
     * Code 65 sends the parsed tags to AlbumCacheManager as contact details. Any other code adds
     * the new Location entries to chatMessages and notifies the feeds URI.
     */
    private void onChatMessageList(int i, int j, String s)
    {
        try
        {
            Tags tags = (Tags)ProtocolConverter.parseMessage(s, j);
            if(i!=65) {
                int k;
                for (Iterator iterator3 = tags.entries.keySet().iterator(); iterator3.hasNext(); ) {
                    // k counts the stored entries whose id differs from feedId. When k equals the
                    // size, no entry matched. For example, with ids a, b and c, "d" gives k 3 and
                    // is added, while "b" gives k 2 and is skipped.
                    k = 0;
                    String feedId = (String) iterator3.next();
                    Location loc = (Location) tags.entries.get(feedId);

                    if (chatMessages != null) {
                        if (chatMessages.size() > 0) {
                            // Add only when no stored entry has the same id
                            for (int l = 0; l < chatMessages.size(); l++) {
                                Location chatMsg = (Location) chatMessages.get(l);
                                if (!chatMsg.phone.equals(feedId)) {
                                    k++;
                                }

                            }
                            if (k == chatMessages.size()) {
                                chatMessages.add(loc);
                            }

                        } else {
                            chatMessages.add(loc);
                        }
                    } else {
                        chatMessages.add(loc);
                    }
                }
                // Observers are notified even when every entry was already present.
                MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(FeedsContract.contentUri, null);
            }
            else {
                AlbumCacheManager.getInstance().updateContactDetail(tags);
                if(PhotoPager.instance!=null)
                {
                    PhotoPager.instance.refreshCurrentPage();
                }

            }

        }
        catch(ResponseException localParserException1)
        {
            CommonUtilFunctions.logDebug("SessionManager - onFeedSyncList", "ParserException");
        }

    }

    /**
     * Inserts one FeedWithTag row per tag, mapping owner, name, kind and value to the listed
     * columns. The map key itself is not stored, and observers are notified once after all
     * inserts.
     */
    private void onFollowingList(int i, int j, String s)
    {
        try
        {
            TagsList followObservable = (TagsList)ProtocolConverter.parseMessage(s, j);

            for (String userId: (Set<String>) followObservable.entries.keySet()) {

                Tag tag = (Tag)followObservable.entries.get(userId);
                ContentValues values = new ContentValues();
                values.put("feedid", tag.owner);
                values.put("userif", tag.name);
                values.put("username", tag.kind);
                values.put("userimageid", tag.value);
                MultichatApplication.getInstance().getAppContext().getContentResolver().insert(FeedWithTagContract.contentUri, values);

            }
            MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(FeedWithTagContract.contentUri, null);
        }
        catch(ResponseException localParserException3)
        {
            localParserException3.printStackTrace();
        }
    }

    /**
     * Adds new MediaItem entries to localEventBus with the same count-the-mismatches check as
     * onChatMessageList. No observer is notified.
     */
    private void onPhotoList(int i, int j, String s)
    {
        try
        {
            Catalog catalog = (Catalog)ProtocolConverter.parseMessage(s, j);

                for (String feedId : (Set<String>) catalog.items.keySet()) {
                    int k = 0;
                    MediaItem media = (MediaItem)catalog.items.get(feedId);
                    if(localEventBus!=null)
                    {
                        if(localEventBus.size()>0)
                        {
                            // Add only when no stored entry has the same id
                            for(int l=0; l < localEventBus.size(); l++)
                            {
                                MediaItem mediaItem = (MediaItem)localEventBus.get(l);
                                // With an empty list, the size check sends the item to the else
                                // branch, so the first item is always added.
                                if(!mediaItem.key.equals(feedId))
                                    k++;
                            }
                            if(k==localEventBus.size())
                            {
                                localEventBus.add(media);
                            }
                        }
                        else
                        {
                            localEventBus.add(media);
                        }

                    }
                    else
                    {
                         localEventBus.add(media);
                    }

                }

        }
        catch(ResponseException localParserException4)
        {
        }
    }



/*
 * Runs a client's session with a remote server. Request bodies come from
 * ProtocolConverter.serialize with a numeric code, and each gets a session URL. Requests either
 * run at once through executeTask or go to the shared RequestScheduler queue. Replies come back
 * through onResponse, which clears the pending-response entry, posts messages to RetryHandler and
 * the UI handlers, and routes by response type to the feed, status, auth and reconnect logic. Most
 * senders also write the new state into content-provider tables (accounts, feeds, notifications,
 * file transfers) and notify observers. Static flags, the synchronized pendingResponses map and
 * the two per-service transfer threads are shared by all of these paths.
 */

	/**
	 * Parses body into a FeedEntry with responseType as the parse type. A ResponseException is
	 * swallowed, so a body that cannot be parsed leaves the database untouched.
	 */
	private void storeFeed(final int msgId, final int responseType, final String body) {
		try {
			FeedEntry feedEntry = (FeedEntry) ProtocolConverter.parseMessage(body, responseType);
			//Save feeds in Database
			ContentValues cValues = new ContentValues();		
			// Insert path: every column is written from the entry. Each "t"/"f" style flag field
			// must be non-null, since equalsIgnoreCase is called on it. Only "t" or "T" maps to
			// true.
			if (hasFollowNotification) {
				cValues.put("feedid", feedEntry.feedId);
				cValues.put("feednetwork", feedEntry.type);
				cValues.put("feedwallowner", feedEntry.wallOwner);
				cValues.put("feeduserid", feedEntry.userId);			    
				cValues.put("feedusertype", feedEntry.userType);
				// Only the user name and in-reply-to values go through escapeSql. The other text
				// fields are stored as given.
				cValues.put("feedusername", CommonUtilFunctions.escapeSqlQuotes(feedEntry.userName));			    	 
				cValues.put("feedtext", feedEntry.text);
				// On insert, both text columns hold the same text. Later updates maintain
				// feedtextcomplete on its own.
				cValues.put("feedtextcomplete", feedEntry.text);
				cValues.put("feeddate", feedEntry.date);
				cValues.put("feedinreplyto", CommonUtilFunctions.escapeSqlQuotes(feedEntry.inReplyTo));
				cValues.put("feedfavorited", feedEntry.favorited.equalsIgnoreCase("t") ? true : false);
				cValues.put("feedsharescount", feedEntry.sharesCount);
				cValues.put("feedlikescount", feedEntry.likesCount);
				cValues.put("feedtype", feedEntry.feedType != null ? feedEntry.feedType : "unknown");
				cValues.put("feedtruncated", feedEntry.truncated.equalsIgnoreCase("t") ? true : false);
				cValues.put("feedpicid", feedEntry.pictureId);
				cValues.put("feedpiciduser", feedEntry.pictureUserId);
				cValues.put("feedcommentscount", feedEntry.commentsCount);
				cValues.put("feedmorecomments", feedEntry.moreComments.equalsIgnoreCase("t") ? true : false);
				cValues.put("feedlink", feedEntry.link);
				cValues.put("feedlinktruncated", feedEntry.linkTruncated.equalsIgnoreCase("t") ? true : false);
				cValues.put("usercanshare", feedEntry.userCanShare);
				// A new row always starts as not liked, whatever the incoming entry says.
				cValues.put("feedliked", false);
				cValues.put("feedretweeted", feedEntry.retweeted.equalsIgnoreCase("t") ? true : false);
				cValues.put("feeduserarroba", feedEntry.userArroba);
				cValues.put("feedrphotocount", feedEntry.photoCount);
				cValues.put("feedwithtagcount", feedEntry.withTagCount);
				
				cValues.put("feedpostwallownerid", feedEntry.postWallOwnerId);
				cValues.put("feedpostwallownername", feedEntry.postWallOwnerName);
				cValues.put("feedpostwallownertype", feedEntry.postWallOwnerType);
				MultichatApplication.getInstance().getAppContext().getContentResolver().insert(com.raltelin.multichat.database.FeedsContract.contentUri, cValues);
				// The small ("S") user picture is requested only when the image cache reports it
				// is ready.
				if (com.raltelin.multichat.util.ImageCache.isReady) {
					sendPhotoRequest(feedEntry.type, feedEntry.pictureUserId, "S");
				}
				MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(FeedsContract.contentUri, null);
				// Clearing the flag sends the next storeFeed call down the update path.
				hasFollowNotification = false;
			} else {
				//If New text has less characters than old update then retrieve old text
				String where = "feedid=" + DatabaseUtils.sqlEscapeString(String.valueOf(feedEntry.feedId));
				Cursor cursor = MultichatApplication.getInstance().getContentResolver().query(com.raltelin.multichat.database.FeedsContract.contentUri, null, where, null, null);
				if(cursor!=null && cursor.getCount()>0) {
					cursor.moveToFirst();
					String oldText = cursor.getString(cursor.getColumnIndex("feedtextcomplete"));
					// Keeps the longer of the stored and incoming complete text. For example, a
					// stored 280-character text beats an incoming 140-character one, and the
					// stored text is written back.
					if(oldText.length() > feedEntry.textComplete.length()) {
						feedEntry.textComplete = oldText;					
					}
				}
				cursor.close();

				cValues.put("feedtextcomplete", feedEntry.textComplete);
				cValues.put("feedsharescount", feedEntry.sharesCount);
				cValues.put("feedlikescount", feedEntry.likesCount);
				cValues.put("feedcommentscount", feedEntry.commentsCount);
				cValues.put("feedmorecomments", feedEntry.moreComments.equalsIgnoreCase("t") ? true : false);
				cValues.put("feedlink", feedEntry.link);
				// Only type-6 feeds refresh the like, favorited-state and can-share columns. Other
				// types update just the text, counters and link.
				if (feedEntry.type == 6) {
					cValues.put("feedlike", feedEntry.liked.equalsIgnoreCase("t") ? true : false);
					cValues.put("feedfavorited", feedEntry.favoritedState.equalsIgnoreCase("t") ? true : false);
					cValues.put("usercanshare", feedEntry.userCanShare);
				}
				MultichatApplication.getInstance().getAppContext().getContentResolver().update(com.raltelin.multichat.database.FeedsContract.contentUri, cValues, where, null);
				// The same values and where clause are applied to the user-feeds table so both
				// copies stay in step. Only the feeds URI is notified.
				MultichatApplication.getInstance().getAppContext().getContentResolver().update(com.raltelin.multichat.database.UserFeedsContract.contentUri, cValues, where, null);
				MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(FeedsContract.contentUri, null);
			}
		} catch (ResponseException e) {

		}
	}

	public Handler getWorkHandler() {
		return backgroundHandler;
	}

	/**
	 * Generates a logout request to the server
	 */
	public void logoutService(int serviceId){
		// Code 7 with an empty ParsedResult forms the logout body. The URL pattern below is shared
		// by most senders: with session "abc", service code "x", rid 12 and lrs 5, it yields
		// /v1/ses/abc/x?rid=12&lrs=5.
		String xmlRequest = ProtocolConverter.serialize(new ParsedResult(), (byte) 7); // Form the SOAP Body
		String method = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s", // Compose the URL
				MultichatApplication.getInstance().getCampaignId(), CommonUtilFunctions.serviceIdToCode(serviceId),
				MultichatApplication.getInstance().incrementCounter(), MultichatApplication.getInstance().getConnectionState());

		// Generate & execute request as requested
		ParsedResult req = new ParsedResult();
		req.type = serviceId;
		// On first run the request runs immediately through executeTask. Otherwise it waits in the
		// scheduler with last argument 3.
		if(CommonUtilFunctions.isFirstRun) {
			executeTask(req, xmlRequest.toString(), method, 1, 7, 0);
		} else {
			RequestScheduler.getInstance().enqueue(
					new QueuedRequest(req, xmlRequest.toString(), method, 1,
							7, 0, 3));
		}

		MPNotificationManager.clearByService(serviceId);
		// Reset the service's login state and picture in the database
		ContentValues cValues = new ContentValues();
		// Login state 23 and an empty picture are written for every account row of this service.
		// The where clause concatenates an int, so no quoting is needed.
		cValues.put("loginstate", (byte)23);
		cValues.put("imagedata", "");
		MultichatApplication.getInstance().getAppContext().getContentResolver().update(com.raltelin.multichat.database.AccountsContract.contentUri, cValues, "service=" + serviceId, null);
		MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(AccountsContract.contentUri, null);

		// remove pending notifications in database
		MultichatApplication.getInstance().getAppContext().getContentResolver().delete(NotificationContract.contentUri, "service=" + serviceId, null);

		// Notify service status
		if(!CommonUtilFunctions.isFirstRun) {
			// The status message 44 is sent only after first run and only when a callback handler
			// has been set.
			if(callbackHandler!=null)
				callbackHandler.sendEmptyMessage(44);
		}
	}
	
	/**
	 * Schedules a reconnect attempt
	 */
	public void scheduleReconnect(final int msgId, final int responseType) {
		// The active flag lets only one reconnect be outstanding. The what=1 message carries msgId
		// in arg1 and responseType in arg2 and fires after 1000 ms.
		if(!active) {
			Message backoffMsg = new Message();
			backoffMsg.what = 1;
			backoffMsg.arg1 = msgId;
			backoffMsg.arg2 = responseType;
			messageHandler.sendMessageDelayed(backoffMsg, 1000L); //Time between attempts 
			active=true;
			postStartMessage();
		}
	}

	/**
	 * Parse application level response and take proper action
	 */
	public synchronized void onResponse(final int sessionId,final int msgId,final int responseType,String body) 
	{	
		try {
			// An empty body becomes "00", so parseFlags and the handlers below never see an empty
			// string. A null body throws here and ends in the catch block.
			if (body.equals("")) body="00";
			// Runs before the checks of hasNewComments and hasNewFeeds below.
			parseFlags(body);
			
			
			//Cancel Request Timer
			if(!hasNewComments) {
				// Types 6 and 131 keep their pending entry because they schedule a retry instead.
				// Every other type removes it and posts what=3.
				if(responseType!=6 && responseType!=131) {
					synchronized(pendingResponses) {
						// The entry goes away only if (sessionId, msgId) gives the same key that
						// executeTask built from (type, queueTask).
						pendingResponses.remove(CommonUtilFunctions.makeKey(sessionId, msgId));
						Message rxMsg = new Message();
						rxMsg.what = 3;
						messageHandler.sendMessage(rxMsg);
						// If a reconnect was in progress, message 8802 is sent to chatBroadcaster
						// and active is cleared, so scheduleReconnect can fire again later.
						if(active && chatBroadcaster!=null) {
							Message msg2 = new Message();
							msg2.what = 8802;
							chatBroadcaster.sendMessage(msg2);
							active=false;
						}
					}			
				}
			}		
			
			//Determine and perform appropriate action depending on the response type
			switch(responseType) {
			case 1:
			case 7:
				// Types 1 and 7 need nothing beyond the timer handling above.
				break;

			case 4:
				if(!hasNewComments) {
					dispatchMessage(body);
				}
				break;

                //Connect Again
			case 6:
				// Unlike scheduleReconnect, this retry puts sessionId rather than the response
				// type in arg2.
				Message lw2 = new Message();
				lw2.what = 1;
				lw2.arg1 = msgId;
				lw2.arg2 = sessionId;
				messageHandler.sendMessageDelayed(lw2, 1000L); //Time between attempts
				break;

			case 8:
				// Unless auth errors are suppressed, the broadcaster gets 8802 and errorHandler
				// gets 7000, with msgId as obj and sessionId as arg1.
				if(!MultichatApplication.isLocked()) {
					Message msg2 = new Message();
					msg2.what = 8802;
					chatBroadcaster.sendMessage(msg2);
					Message msg1 = new Message();
					msg1.what=7000;
					msg1.obj=msgId;
					msg1.arg1=sessionId;
					errorHandler.sendMessage(msg1);
				}
				break;

			case 9: 
				if(!hasNewComments) onInitResponse(msgId, responseType, body);
				break;

			case 12:
				if(!hasNewComments) reloadFeeds();
				// A body for which isNotHtmlResponse returns false is also passed to
				// dispatchMessage, for types 12 and 64 alike.
				if(!CommonUtilFunctions.isNotHtmlResponse(body)) dispatchMessage(body);
				break;

			case 64:
				if(!hasNewComments) uploadPendingFiles(body);
				if(!CommonUtilFunctions.isNotHtmlResponse(body)) dispatchMessage(body);
				break;

			case 68:
				dispatchMessage(body);
				break;

			case 120:
				Message clMsg = new Message();
				clMsg.arg1 = msgId;
				clMsg.arg2 = sessionId;
				clMsg.what = 989898;
				// Type 120 ends in restartApp. No message is posted to any handler.
				restartApp();
				break;

			case 131:
				// Session state is reset first, then a what=1 retry is posted after 1000 ms, as
				// for type 6.
				resetSession(); //Terminate futile retransmissions
				Message lw = new Message();
				lw.what = 1;
				lw.arg1 = msgId;
				lw.arg2 = sessionId;
				messageHandler.sendMessageDelayed(lw, 1000L); //Time between attempts
				break;	

			default: 
				// Unknown types go to dispatchMessage, unless the body contains "authResponse", in
				// which case it goes to onAuthResponse.
				if(!body.contains("authResponse")) {
					dispatchMessage(body);
				} else onAuthResponse(body);
				break;				
			}

			if(hasNewComments) {			
				Message rxMsg = new Message();
				rxMsg.what = 2;
				rxMsg.arg1 = msgId;
				rxMsg.arg2 = sessionId;
				messageHandler.sendMessageDelayed(rxMsg, 1000);		
			}

			// Takes the next queued request from the scheduler. Only an empty queue with
			// commentsEnabled false triggers an immediate refresh with request id 10.
			if(hasNewFeeds) {
				final QueuedRequest newotif = RequestScheduler.getInstance().pollNext();
				if(newotif!=null)
					RequestScheduler.getInstance().dispatchRequest(newotif);
				else {
					if(commentsEnabled!=true) {
						requestSessionRefresh(10, true);
					}					
				}
			}
			// Reached only when nothing above threw. Any exception is logged with the body, the
			// method returns normally, and no retry is scheduled here.
			MultichatApplication.getInstance().setActive(true);
		} catch(Exception e) {
			Log.e("OnResponseException", e.getMessage() + " --- " + body);
		}
	}

	/**
	 * Sends presence status update request to server
	 */
	public void updatePresence(final int service, final int presenceId, final String status) {
		// Presence id goes in limit, service in type and status text in type2, serialized with
		// code 21.
		Version requestType = new Version(new Scope());
		requestType.limit = presenceId;
		requestType.type = service;
		requestType.type2 = status;
		String xmlRequest = ProtocolConverter.serialize(requestType, (byte) 21);
		String method = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
				MultichatApplication.getInstance().getCampaignId(), CommonUtilFunctions.serviceIdToCode(service),
				MultichatApplication.getInstance().incrementCounter(), MultichatApplication.getInstance().getConnectionState());
		RequestScheduler.getInstance().enqueue(new QueuedRequest(requestType, xmlRequest.toString(), method,
				1, 21, 0, 2));

		// save this value into the database
		ContentValues cValues = new ContentValues();
		// The presence code is stored at once, before any server reply. Unlike logoutService, no
		// change notification is issued.
		cValues.put("presencecode", presenceId);
		MultichatApplication.getInstance().getAppContext().getContentResolver().update(com.raltelin.multichat.database.AccountsContract.contentUri,
				cValues, "service=" + service, null);
	}
	
	/**
	 * Starts the data transfer thread for the given service if it is not running
	 */
	public void startSessionThread(final int service,final String userName) {
		// Only services 6 and 5 start a thread. For any other value the request object is built
		// and then discarded.
		OutgoingPost chatReqType = new OutgoingPost(new Scope());
		chatReqType.type = service;
		chatReqType.fileData = userName;
		if(service==6) {
			if(firstTransferThread==null || firstTransferRunning==false) {
				// The old thread reference is dropped, not stopped, before a fresh thread is
				// created, configured and started.
				firstTransferThread=null;
				firstTransferThread = new DataTransferThread(this);
				firstTransferThread.setTransferParams(chatReqType.fileData, 40960, chatReqType, 59);
				setRunning(true);
				firstTransferThread.start();
			}
		}
		
		if(service==5) {
			if(secondTransferThread==null || secondTransferRunning==false) {
				secondTransferThread=null;
				secondTransferThread = new DataTransferThread(this);
				secondTransferThread.setTransferParams(chatReqType.fileData, 40960, chatReqType, 59);
				setActive(true);
				secondTransferThread.start();
			}
		}
	}
	
	public void sendChatRequest(final int service, final String userName,
			final int msgCount) {
		// The service id only selects the URL segment. It is not set on the request object, unlike
		// in sendChatUpdate.
		AlbumList albumListRequest = new AlbumList(new Scope());
		albumListRequest.userId = userName;
		albumListRequest.count = msgCount;
		String xmlRequest = ProtocolConverter.serialize(albumListRequest, (byte) 66);
		String method = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
				MultichatApplication.getInstance().getCampaignId(), CommonUtilFunctions.serviceIdToCode(service),
				MultichatApplication.getInstance().incrementCounter(), MultichatApplication.getInstance().getConnectionState());
		RequestScheduler.getInstance().enqueue(new QueuedRequest(
				albumListRequest, xmlRequest.toString(), method,
				1,
				66, 87,
				3));
	}
	
	public void sendChatUpdate(final int service, final String userName,
			final int msgCount, final String dateString1,final String dateString2) {
		AlbumList albumListRequest = new AlbumList(new Scope());
		albumListRequest.type = service;
		albumListRequest.userId = userName;
		albumListRequest.count = msgCount;
		// The start and end strings bound the requested range and are serialized with code 63.
		albumListRequest.sTime = dateString1;
		albumListRequest.eTime = dateString2;
		
		String xmlRequest = ProtocolConverter.serialize(albumListRequest, (byte) 63);
		String method = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
				MultichatApplication.getInstance().getCampaignId(), CommonUtilFunctions.serviceIdToCode(service),
				MultichatApplication.getInstance().incrementCounter(), MultichatApplication.getInstance().getConnectionState());
		RequestScheduler.getInstance().enqueue(new QueuedRequest(
				albumListRequest, xmlRequest.toString(), method,
				1,
				63, 99,
				3));
	}
	
	public void sendImageRequest(final int service, final String userName,
			final String profileImageSize){
		Profile userInfoRequest = new Profile(new Scope());
		userInfoRequest.type = service;
		userInfoRequest.name = userName;
		userInfoRequest.role = profileImageSize;

		String xmlRequest = ProtocolConverter.serialize(userInfoRequest, (byte) 65);
		String method = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
				MultichatApplication.getInstance().getCampaignId(), CommonUtilFunctions.serviceIdToCode(service),
				MultichatApplication.getInstance().incrementCounter(), MultichatApplication.getInstance().getConnectionState());
		// The queue parameters depend on the serialized text. A body containing exactly size='L'
		// uses 101 with last argument 3, any other size uses 93 with 2.
		if(xmlRequest.contains("size='L'")) {
			RequestScheduler.getInstance().enqueue(new QueuedRequest(
					userInfoRequest, xmlRequest.toString(), method,
					1,
					65, 101,
					3));
		} else {
			RequestScheduler.getInstance().enqueue(new QueuedRequest(
					userInfoRequest, xmlRequest.toString(), method,
					1,
					65, 93,
					2));
		}
	}
	
	public void sendNotificationRemoval(final int service, final String userName,
			final String replyUserId,final String type) {
		// Serialized with code 43 and queued with last argument 2.
		ContactMessage chatMessage = new ContactMessage(new Scope());
		chatMessage.userName = userName;
		chatMessage.type = service;
		chatMessage.firstName = replyUserId;
		chatMessage.groupName = type;
		String xmlRequest = ProtocolConverter.serialize(chatMessage, (byte) 43);
		String method = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
				MultichatApplication.getInstance().getCampaignId(), CommonUtilFunctions.serviceIdToCode(service),
				MultichatApplication.getInstance().incrementCounter(), MultichatApplication.getInstance().getConnectionState());
		RequestScheduler.getInstance().enqueue(new QueuedRequest(chatMessage, xmlRequest.toString(),
				method, 1, 43, 0, 2));
		
		// remove pending notifications in database
		MultichatApplication.getInstance().getAppContext().getContentResolver().delete(NotificationContract.contentUri, "notificationusername=" + DatabaseUtils.sqlEscapeString(String.valueOf(userName)), null);
		MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(NotificationContract.contentUri, null);
	}

	
	/**
	 * Generates a status request to the server
	 * @param requestId
	 * @param isImmediateRequest
	 */
	public void requestSessionRefresh(final int requestId, boolean isImmediateRequest) {
		// The refresh URL has no service segment and the body is empty. A requestId of 0 becomes
		// 10 on both branches.
		String method = String.format("/v1/ses/%1$s?rid=%2$s&lrs=%3$s", MultichatApplication.getInstance().getCampaignId(),
				String.valueOf(MultichatApplication.getInstance().incrementCounter()), String.valueOf(MultichatApplication.getInstance().getConnectionState()));

		if(isImmediateRequest) {
			executeTask(
					new ParsedResult(), "", method, 2, 4,
					(requestId != 0) ? requestId : 10);
		}
		else {
			RequestScheduler.getInstance().enqueue(new QueuedRequest(new ParsedResult(), "", method,
					2, 4,
					(requestId != 0) ? requestId : 10, 1));
		}
	}

	/**
	 * Sets the main handler
	 */
	public void setMainHandler(Handler hnd) {
		// Writes a static field through an instance, so every SessionManager sees the last handler
		// set.
		this.friendsHandler = hnd;
	}

	/**
	 * Starts asynchronous task to send data over the network keyed by scheduleTask
	 * and response timer keyed by queueTask
	 * @param scheduleTask
	 * @param dataToSend
	 * @param method
	 * @param sendRequest
	 * @param queueTask
	 * @param waitTime
	 */
	public synchronized void executeTask(final ParsedResult scheduleTask,final String dataToSend,final String method,final int sendRequest, 
			final int queueTask, final int waitTime)
	{		
		// adjust connection state and timeout depending on the request kind
		if(sendRequest==1) {	
			MultichatMainActivity.initDone=true;
			MultichatMainActivity.counter=0;
			if(queueTask!=71) {
				TimeoutConfig.timeoutMillis=2 * 1000;
			}
		} else {
			MultichatMainActivity.initDone = false;
			// Other kinds count up: counts 16–19 set 5000 ms and 20 or more set 30000 ms. For
			// example, the 18th call in a row sets 5000 ms and the 20th sets 30000 ms.
			MultichatMainActivity.counter++;
			if(MultichatMainActivity.counter>15 && MultichatMainActivity.counter<20) {
				TimeoutConfig.timeoutMillis=5 * 1000;
			} else if(MultichatMainActivity.counter>=20) {
				TimeoutConfig.timeoutMillis=30 * 1000;
			}
		}

		//Keep a handle to the request until its response is returned
		synchronized(pendingResponses) {
			// The entry is stored before the task starts, so an early reply can find it. A second
			// request with the same type and queueTask overwrites the first entry.
			pendingResponses.put(CommonUtilFunctions.makeKey(scheduleTask.type,queueTask), scheduleTask);
		}
		ServerRequestTask task = new ServerRequestTask(networkClient);
		// A waitTime of 0 becomes 10, and this instance is passed to the task along with the
		// request parameters.
		task.configure(scheduleTask.type,dataToSend.toString(), method, sendRequest,queueTask, (waitTime==0)? 10 :waitTime, this);
		try {
			// From Honeycomb on, the thread-pool executor lets tasks run side by side. Older
			// platforms use plain execute. A failure to start is only logged, and the pending
			// entry stays in the map.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {			
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(String[]) null);
			}
			else {
				task.execute(new String[0]);
			}
		}
		catch(Exception e) {
			Log.e("SessionManager-"," Execute Asynctask Exception");
		}
	}

	/**
	 * Sends a user update request to the server
	 */
	public void sendUserUpdate(SortableItem networkContactEntry, byte serviceId, boolean isVisible, boolean isLocked) {
		// The entry's title, summary and key become the admin, read and write fields. The flags
		// are set as given, and the body is serialized with code 53.
		Permissions userUpdate = new Permissions(new Scope());
		userUpdate.admin = networkContactEntry.title;
		userUpdate.read = networkContactEntry.summary;
		userUpdate.write = networkContactEntry.key;
		userUpdate.visible = isVisible;
		userUpdate.locked = isLocked;

		String xmlRequest = ProtocolConverter.serialize(userUpdate, (byte) 53);
		String method = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
				MultichatApplication.getInstance().getCampaignId(), CommonUtilFunctions.serviceIdToCode(serviceId),
				MultichatApplication.getInstance().incrementCounter(), MultichatApplication.getInstance().getConnectionState());
		RequestScheduler.getInstance().enqueue(new QueuedRequest(userUpdate, xmlRequest.toString(),
				method, 1,
				53, 91, 2));
	}

	/**
	 * Send account update to server
	 * @param networkContactEntry
	 * @param serviceId
	 */
	public void sendAccountUpdate(final SortableItem networkContactEntry, boolean visible, final byte serviceId) {
		// The entry's title, summary and link become role, name and email, serialized with code
		// 54. Observers of the feeds URI are notified afterwards.
		Profile accountUpdate = new Profile(new Scope());
		accountUpdate.role = networkContactEntry.title;
		accountUpdate.name = networkContactEntry.summary;
		accountUpdate.email = networkContactEntry.link;
		String xmlRequest = ProtocolConverter.serialize(accountUpdate, (byte) 54);
		String method = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
				MultichatApplication.getInstance().getCampaignId(), CommonUtilFunctions.serviceIdToCode(serviceId),
				MultichatApplication.getInstance().incrementCounter(), MultichatApplication.getInstance().getConnectionState());
		RequestScheduler.getInstance().enqueue(new QueuedRequest(accountUpdate, xmlRequest.toString(),
				method, 1,
				54, 92, 2));
		MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(FeedsContract.contentUri, null);
	}

	/**
	 * Enqueues the given chat content request, or queues it while a previous one is pending
	 */
	public void enqueueSession(final OutgoingPost ces) {

		// Copies the caller's fields into a fresh object, so later changes to the caller's post
		// cannot alter the copy that is queued or parked.
		OutgoingPost task = new OutgoingPost(new Scope());
		task.type = ces.type;
		task.fileData = ces.fileData;
		task.fileName = ces.fileName;
		task.fileSize = ces.fileSize;
		task.extension = ces.extension;
		task.message = ces.message;
		task.parentId = ces.parentId;
		// Only the first type-6 request since facebookPostReady became true goes out, and it closes the
		// gate. Later ones are parked and return before sending or starting a thread. Type 5 works
		// the same with twitterPostReady, and other types always pass.
		if(ces.type==6) {
			if(facebookPostReady==true) {
				facebookPostReady=false;
			}
			else {
				facebookQueue.enqueue(task);
				return;
			}
		}
		else if(ces.type==5) {
			if(twitterPostReady) {
				twitterPostReady=false;
			}
			else {
				twitterQueue.enqueue(task);
				return;
			}
		}

		// Code 58 with last argument 3 queues the chat content for sending.
		String xmlRequest = ProtocolConverter.serialize(task, (byte) 58);
		String method = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
				MultichatApplication.getInstance().getCampaignId(), CommonUtilFunctions.serviceIdToCode(ces.type),
				MultichatApplication.getInstance().incrementCounter(), MultichatApplication.getInstance().getConnectionState());
		RequestScheduler.getInstance().enqueue(new QueuedRequest(
				task, xmlRequest.toString(), method, 1,
				58, 0, 3));

		//Start the transfer thread if needed
		startSessionThread(task.type, task.fileData);
	}

	/**
	 * Notifies the app service to transfer file
	 * @param request Metadata for the file to be transferred
	 */
	public void sendFileTransfer(final FileTransferMessage request) {
		// Serialized with code 39 and queued with last argument 2.
		String xmlRequest = ProtocolConverter.serialize( request, (byte) 39);
		String method = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s", MultichatApplication.getInstance().getCampaignId(),
				CommonUtilFunctions.serviceIdToCode(request.type), MultichatApplication.getInstance().incrementCounter(), MultichatApplication.getInstance().getConnectionState());
		RequestScheduler.getInstance().enqueue(new QueuedRequest(
				request, xmlRequest,
				method, 1,
				39, 0, 2));

		//Update db with sent state and file path
		String where = "TransferId=" + DatabaseUtils.sqlEscapeString(String.valueOf(request.transferId));
		ContentValues cValues = new ContentValues();
		cValues.put("state", 25);
		cValues.put("filepath", request.filePath);
		MultichatApplication.getInstance().getAppContext().getContentResolver().update(com.raltelin.multichat.database.FileTransferContract.contentUri, cValues, where, null);

		//Send update to reflect changes in the UI
		Message msg = new Message();
		msg.what = 106;
		// Requires ChatWindowActivity.activeInstance to be set, since message 106 is posted to its
		// UI handler unconditionally.
		ChatWindowActivity.activeInstance.uiHandler.sendMessage(msg);
	}	


/*
 * Builds outbound session requests and mirrors related state into the app's content providers.
 * Most send methods follow one path: fill a model object, serialize it with ProtocolConverter
 * under a byte type code, and format a URL from the campaign id, the service path, the value
 * returned by incrementCounter and the connection state. The request is then enqueued on the
 * RequestScheduler singleton. Several methods also insert or update rows in the message, chat
 * info, roster, feeds, accounts or notification providers and call notifyChange so observers
 * reload. clearByService prunes this object's pending maps and ImageCache's pending maps, either
 * for one service or all at once.
 */
/**
 * Holds per-session bookkeeping maps and references to UI screens registered through setters.
 * Request-sending methods keep no state here beyond what the scheduler queues.
 */

   /**
    * Queues the transfer over the network only when it has a chat id, but always writes a message
    * row and a file transfer row. It then signals the open chat window to refresh.
    */
   public void syncMessage(FileTransferMessage fileTransfer, boolean isUpdate) {

      // A null or empty chat id skips the request entirely, and the row written below is marked
      // pending instead.
      if (fileTransfer.chatId != null && !fileTransfer.chatId.equalsIgnoreCase("")) {
         String entity = ProtocolConverter.serialize(fileTransfer, (byte) 36);
         // The placeholders fill in order; with campaign "c1", service path "p", counter 5 and
         // state 2 this gives "/v1/ses/c1/p?rid=5&lrs=2".
         final String url = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
                 MultichatApplication.getInstance().getCampaignId(),
                 CommonUtilFunctions.serviceIdToCode(fileTransfer.type),
                 MultichatApplication.getInstance().incrementCounter(),
                 MultichatApplication.getInstance().getConnectionState());
         RequestScheduler.getInstance().enqueue(new QueuedRequest(fileTransfer, entity.toString(), url, 1, 36, 0, 2));
      }
      ContentValues args = new ContentValues();
      args.put("messagetype", (byte) 1);
      args.put("chatid", fileTransfer.chatId);
      args.put("conversationid", fileTransfer.conversationId);
      args.put("syncid", fileTransfer.syncId);
      args.put("userservice", fileTransfer.type);
      args.put("filetransferid", "007007");
      args.put("filename", fileTransfer.fileName);
      // ispending mirrors the send decision above: false when a request was queued, true when
      // chatId was null or empty.
      if (fileTransfer.chatId != null && !fileTransfer.chatId.equalsIgnoreCase("")) {
         args.put("ispending", false);
      } else {
         args.put("ispending", true);
      }

      // On update, the row is found by the same fixed transfer id value written on insert, so the
      // update touches every message row carrying that value.
      if (isUpdate == true) {
         MultichatApplication.getInstance().getAppContext().getContentResolver().update(MessageContract.contentUri, args, "filetransferid='007007'", null);
      } else {
         MultichatApplication.getInstance().getAppContext().getContentResolver().insert(MessageContract.contentUri, args);
      }

      ContentValues args1 = new ContentValues();
      args1.put("chatId", fileTransfer.chatId);
      args1.put("SyncId", fileTransfer.syncId);
      args1.put("FileName", fileTransfer.fileName);
      args1.put("filepath", fileTransfer.filePath);
      args1.put("Size", fileTransfer.fileSize);
      // State 25 and progress 0 are written on both insert and update, so an update resets the
      // stored progress to 0.
      args1.put("state", 25);
      args1.put("progressStatus", 0);
      args1.put("Service", fileTransfer.type);
      args1.put("TransferId", "007007");
      args1.put("FromId", fileTransfer.fromId);
      // Same insert-or-update choice as the message row, matched on the TransferId column instead
      // of filetransferid.
      if (isUpdate == true) {
         MultichatApplication.getInstance().getAppContext().getContentResolver().update(FileTransferContract.contentUri, args1, "TransferId='007007'", null);
      } else {
         MultichatApplication.getInstance().getAppContext().getContentResolver().insert(FileTransferContract.contentUri, args1);
      }

      // Code 106 is posted to the active chat window's handler. activeInstance is dereferenced
      // without a check, so a chat window must be registered when this runs.
      Message msg = new Message();
      msg.what = 106;
      ChatWindowActivity.activeInstance.uiHandler.sendMessage(msg);
   }

   /**
    * Uses the fixed init path with no session parameters, so unlike the other senders it does not
    * advance the request counter.
    */
   public void initSession(Notice sign) {
      String entity = ProtocolConverter.serialize(sign, (byte) 2);
      RequestScheduler.getInstance().enqueue(new QueuedRequest(sign, entity.toString(), "/v1/init/", 1, 2, 9, 3));
   }

   /**
    * Serializes the profile as type 6 and sends it to the service path taken from the profile
    * itself.
    */
   public void syncProfile(Login profile) {
      String entity = ProtocolConverter.serialize(profile, (byte) 6);
      String url = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s", MultichatApplication.getInstance().getCampaignId(),
              CommonUtilFunctions.serviceIdToCode(profile.type), MultichatApplication.getInstance().incrementCounter(),
              MultichatApplication.getInstance().getConnectionState());
      RequestScheduler.getInstance().enqueue(new QueuedRequest(profile, entity.toString(), url, 1, 6, 12, 3));

   }

   /**
    * Only stores the message locally as a pending row owned by this user (self true). Nothing is
    * queued to the network here.
    */
   public void saveOutgoingMessage(AttendeeJoinInfo message) {
      ContentValues args = new ContentValues();
      args.put("contactid", message.contactId);
      args.put("chatid", message.chatId);
      args.put("syncid", message.syncId);
      args.put("userservice", message.type);
      args.put("message", message.message);
      args.put("conversationid", message.conversationId);
      args.put("self", true);
      args.put("ispending", true);
      Date currentTime = new Date();
      // Produces six comma-separated fields, year through seconds, with 24-hour hours. Locale.US
      // keeps the digits and format fixed whatever the device locale.
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy,MM,dd,HH,mm,ss", Locale.US);
      String convertedTime = formatter.format(currentTime);
      args.put("timestamp", convertedTime);
      MultichatApplication.getInstance().getAppContext().getContentResolver().insert(MessageContract.contentUri, args);
      // Notifies after the insert so message observers requery and show the new pending row.
      MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(MessageContract.contentUri, null);
   }

   /**
    * Always queues the message as type 19. Unless isMessageOnly is true, it also records a pending
    * single-chat row, and for service 2 it makes sure the conversation list group exists.
    */
   public void saveIncomingMessage(AttendeeJoinInfo message, boolean isMessageOnly) {
      String entity = ProtocolConverter.serialize(message, (byte) 19);
      String url = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s", MultichatApplication.getInstance().getCampaignId(),
              CommonUtilFunctions.serviceIdToCode(message.type), MultichatApplication.getInstance().incrementCounter(),
              MultichatApplication.getInstance().getConnectionState());
      RequestScheduler.getInstance().enqueue(new QueuedRequest(message, entity.toString(), url, 1, 19, 0, 2));
      if (isMessageOnly != true) {
         ContentValues args = new ContentValues();
         // The contact id is passed as a bound selection argument, so its value needs no quoting.
         String where = "contactid=?";
         Cursor contact = MultichatApplication.getInstance().getAppContext().getContentResolver().query(RosterContract.contentUri, null, where, new String[]{String.valueOf(message.contactId)}, null);
         contact.moveToFirst();
         args.put("contactid", message.contactId);
         args.put("chatid", message.chatId);
         args.put("syncid", message.syncId);
         args.put("userservice", message.type);
         args.put("conversationid", message.conversationId);
         args.put("issingle", true);
         args.put("ispending", true);
         MultichatApplication.getInstance().getAppContext().getContentResolver().insert(ChatInfoContract.contentUri, args);
         MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(ChatInfoContract.contentUri, null);
         contact.deactivate();
         contact.close();
         // For service 2 the group is inserted only when no row with that id exists yet, so
         // repeated calls create it once.
         if (message.type == 2) {
            where = "groupid='conversation_list_id'";
            Cursor userGroup = MultichatApplication.getInstance().getAppContext().getContentResolver().query(UserGroupContract.contentUri, null, where, null, null);
            if (userGroup.getCount() == 0) {
               ContentValues groupArgs = new ContentValues();
               groupArgs.put("groupid", "conversation_list_id");
               groupArgs.put("groupname", "Conversation List");
               groupArgs.put("userservice", message.type);
               groupArgs.put("priority", (byte) 1);
               MultichatApplication.getInstance().getAppContext().getContentResolver().insert(UserGroupContract.contentUri, groupArgs);
               MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(UserGroupContract.contentUri, null);
            }
            userGroup.deactivate();
            userGroup.close();
         }
      }
   }

   public void setListener(Listener authListener) {
      this.authListener = authListener;
   }

   /**
    * With insert true, a row is always added without checking for an existing one. Otherwise the
    * row whose service matches is updated, or a new row is inserted if none exists.
    */
   public void saveAccount(AccountValue account, boolean insert) {
      ContentValues args = new ContentValues();
      args.put("service", account.service);
      args.put("userid", account.userId);
      args.put("username", account.userName);
      args.put("rememberpassword", account.rememberPassword);
      args.put("autosignin", account.autoSignIn);
      args.put("presencecode", account.presenceCode);
      args.put("loginstate", account.loginState);
      // Any encrypted value other than 1 is stored as 0, so the column only ever holds 0 or 1.
      if (account.encrypted == 1) {
         args.put("isencrypted", 1);
      } else {
         args.put("isencrypted", 0);
      }
      args.put("password", account.password);
      args.put("secret", account.secret);

      if (insert) {
         MultichatApplication.getInstance().getAppContext().getContentResolver().insert(AccountsContract.contentUri, args);
      } else {
         // The byte service is widened to int before concatenation, so a service of 3 yields
         // "service=3".
         String where = "service=" + (int) account.service;
         Cursor c = MultichatApplication.getInstance().getContentResolver().query(AccountsContract.contentUri, null, where, null, null);
         // An empty cursor means no account for this service yet, so the row is inserted.
         if (!c.moveToFirst()) {
            MultichatApplication.getInstance().getAppContext().getContentResolver().insert(AccountsContract.contentUri, args);
         } else if ((byte) c.getShort(c.getColumnIndex("service")) == account.service) {
            MultichatApplication.getInstance().getAppContext().getContentResolver().update(AccountsContract.contentUri, args, where, null);
         } else {
            MultichatApplication.getInstance().getAppContext().getContentResolver().delete(AccountsContract.contentUri, where, null);
            MultichatApplication.getInstance().getAppContext().getContentResolver().insert(AccountsContract.contentUri, args);
         }
         // The cursor is closed on every branch, after the provider write has finished.
         c.deactivate();
         c.close();
      }
      // Runs on both the insert and the upsert path so account observers always refresh.
      MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(AccountsContract.contentUri, null);

   }

   /**
    * Stores the reference as given; it is kept until the setter is called again.
    */
   public void setConversationsList(ConversationsList conversationList) {
      this.conversationsList = conversationList;
   }

   public void setFeedList(FeedList feedList) {
      this.feedList = feedList;
   }

   public void setNotificationPhoto(NotificationPhotoActivity notificationPhotoActivity) {
      this.notificationPhotoActivity = notificationPhotoActivity;
   }

   public void setContactList(UnifiedContactList2 contactList) {
      this.contactList = contactList;
   }

   /**
    * Sends to the fixed "adm" path instead of a service path, so the format has only three
    * placeholders.
    */
   public void fetchAdmin(String campaignId) {
      Conversation conversation = new Conversation(new Scope());
      conversation.name = campaignId;
      String entity = ProtocolConverter.serialize(conversation, (byte) 46);
      String url = String.format("/v1/ses/%1$s/adm?rid=%2$s&lrs=%3$s", MultichatApplication.getInstance().getCampaignId(),
              MultichatApplication.getInstance().incrementCounter(),
              MultichatApplication.getInstance().getConnectionState());
      RequestScheduler.getInstance().enqueue(new QueuedRequest(conversation, entity.toString(), url, 1, 46, 79, 3));

   }

   /**
    * The user goes into name and the name into email on the Profile. Feed observers are notified
    * without any local row changing.
    */
   public void sendFeedUpdate(String user, String name, byte service) {

      Profile message = new Profile(new Scope());
      message.name = user;
      message.email = name;
      String entity = ProtocolConverter.serialize(message, (byte) 69);
      String url = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s", MultichatApplication.getInstance().getCampaignId(),
              CommonUtilFunctions.serviceIdToCode(service), MultichatApplication.getInstance().incrementCounter(),
              MultichatApplication.getInstance().getConnectionState());
      RequestScheduler.getInstance().enqueue(new QueuedRequest(message, entity.toString(), url, 1, 69, 92, 2));
      MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(FeedsContract.contentUri, null);
   }

   /**
    * Marks the feed row whose feedid equals user as retweeted as soon as the request is queued,
    * without waiting for any reply.
    */
   public void retweetFeed(String user, byte service) {

      Profile message = new Profile(new Scope());
      message.name = user;
      String entity = ProtocolConverter.serialize(message, (byte) 67);
      String url = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s", MultichatApplication.getInstance().getCampaignId(),
              CommonUtilFunctions.serviceIdToCode(service), MultichatApplication.getInstance().incrementCounter(),
              MultichatApplication.getInstance().getConnectionState());
      RequestScheduler.getInstance().enqueue(new QueuedRequest(message, entity.toString(), url, 1, 67, 10, 2));
      String where = "feedid = ?";
      ContentValues updateValues = new ContentValues();
      updateValues.put("feedretweeted", true);
      MultichatApplication.getInstance().getAppContext().getContentResolver().update(FeedsContract.contentUri, updateValues, where, new String[]{user});
      MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(FeedsContract.contentUri, null);
   }

   /**
    * The int service is stored on the Profile and also picks the URL service path.
    */
   public void sendGroupUpdate(String user, int service, String name) {
      Profile conversation = new Profile(new Scope());
      conversation.type = service;
      conversation.name = name;
      conversation.email = user;
      String entity = ProtocolConverter.serialize(conversation, (byte) 48);
      String url = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s", MultichatApplication.getInstance().getCampaignId(),
              CommonUtilFunctions.serviceIdToCode(conversation.type), MultichatApplication.getInstance().incrementCounter(),
              MultichatApplication.getInstance().getConnectionState());
      RequestScheduler.getInstance().enqueue(new QueuedRequest(conversation, entity.toString(), url, 1, 48, 84, 3));
   }

   /**
    * Replaces a contact's roster rows with one row per group id taken from campaignId. The rest of
    * the row is rebuilt from the first existing row. If the contact has no row, nothing is
    * written.
    */
   public void saveContactGroups(String user, String campaignId) {
      String where = "contactid=?";
      String[] whereArgs = new String[]{String.valueOf(user)};
      Cursor c = MultichatApplication.getInstance().getAppContext().getContentResolver().query(RosterContract.contentUri, null, where, whereArgs, null);
      if (c.getCount() > 0) {
         c.moveToFirst();
         com.raltelin.multichat.model.Contact contact = new com.raltelin.multichat.model.Contact();
         // Only the first matching row is read, so per-row values from the contact's other rows
         // are not carried over.
         contact.populate(c);
         // The cursor is closed before the delete so the rows it read are not still held open
         // while they are removed.
         c.close();
         // Deletes every row for this contact, not just the first, before the fresh rows are
         // inserted below.
         MultichatApplication.getInstance().getAppContext().getContentResolver().delete(RosterContract.contentUri, where, whereArgs);
         ContentValues args = new ContentValues();
         args.put("userservice", contact.userService);
         args.put("contactid", contact.contactId);
         args.put("username", contact.userName);
         // deleterequestsent is reset to 0 and ismobileenabled forced true on every rebuild,
         // whatever the old row held.
         args.put("deleterequestsent", 0);
         if (contact.isBlocked == 1) {
            args.put("isblocked", true);
         } else {
            args.put("isblocked", false);
         }
         if (contact.hasPicture == 1) {
            args.put("haspicture", true);
         } else {
            args.put("haspicture", false);
         }
         args.put("email", contact.email);
         args.put("ismobileenabled", true);
         if (contact.isMessengerUser == 1) {
            args.put("ismessengeruser", true);
         } else {
            args.put("ismessengeruser", false);
         }
         // Display name and status are only put when set; otherwise those columns are left out of
         // the insert.
         if (contact.displayName != null) {
            args.put("displayname", contact.displayName);
         }
         if (contact.presence != 0) {
            args.put("status", contact.presence);
         }
         args.put("isfavorite", contact.isFavorite);
         // When the split yields two or more ids, one row per id is inserted with identical other
         // columns. Otherwise the whole campaignId string becomes the single group id.
         String[] languagesArray = CommonUtilFunctions.splitCommaList(campaignId);
         if (languagesArray != null && languagesArray.length > 1) {
            for (String s : languagesArray) {
               // Quote escaping for sqllite.
               if (s.indexOf("'") != -1) {
                  // For example "it's" becomes "it''s" before it is put into the row.
                  s = s.replaceAll("'", "''");
               }
               args.put("groupid", s);
               // notifyChange fires after each insert, once per group id.
               MultichatApplication.getInstance().getAppContext().getContentResolver().insert(RosterContract.contentUri, args);
               MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(RosterContract.contentUri, null);
            }
         } else {
            // quote escaping for sqllite.
            if (campaignId.indexOf("'") != -1) {
               campaignId = campaignId.replaceAll("'", "''");
            }
            args.put("groupid", campaignId);
            MultichatApplication.getInstance().getAppContext().getContentResolver().insert(RosterContract.contentUri, args);
            MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(RosterContract.contentUri, null);
         }
      }
   }

   /**
    * Maps name to read, campaignId to write, and the two flags to visible and locked before
    * serializing as type 68.
    */
   public void sendFeedSetting(String name, String campaignId, byte service, boolean isRetweeading, boolean isBookmarked) {

      Permissions conversation = new Permissions(new Scope());
      conversation.read = name;
      conversation.write = campaignId;
      conversation.visible = isRetweeading;
      conversation.locked = isBookmarked;
      String entity = ProtocolConverter.serialize(conversation, (byte) 68);
      String url = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s", MultichatApplication.getInstance().getCampaignId(),
              CommonUtilFunctions.serviceIdToCode(service), MultichatApplication.getInstance().incrementCounter(),
              MultichatApplication.getInstance().getConnectionState());
      RequestScheduler.getInstance().enqueue(new QueuedRequest(conversation, entity.toString(), url, 1, 68, 91, 2));
   }

   /**
    * The user goes into role and the name into name; the service only picks the URL path.
    */
   public void updateMessageText(String user, String name, int service) {
      Profile conversation = new Profile(new Scope());
      conversation.role = user;
      conversation.name = name;
      String entity = ProtocolConverter.serialize(conversation, (byte) 52);
      String url = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s", MultichatApplication.getInstance().getCampaignId(),
              CommonUtilFunctions.serviceIdToCode(service), MultichatApplication.getInstance().incrementCounter(),
              MultichatApplication.getInstance().getConnectionState());
      RequestScheduler.getInstance().enqueue(new QueuedRequest(conversation, entity.toString(), url, 1, 52, 86, 2));

   }

   /**
    * Sends a read receipt for notifications, always to service 6, and then marks each real id read
    * locally.
    */
   public void markNotificationsRead(String user, ArrayList notificationIds, ArrayList notificationRealIds) {
      Folder conversation = new Folder(new Scope());
      conversation.name = user;
      conversation.children = notificationRealIds;
      conversation.items = notificationIds;
      // Service 6 is fixed both on the object and in the URL path below, so this call ignores any
      // other service.
      conversation.type = 6;
      String entity = ProtocolConverter.serialize(conversation, (byte) 72);
      String url = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s", MultichatApplication.getInstance().getCampaignId(),
              CommonUtilFunctions.serviceIdToCode(6), MultichatApplication.getInstance().incrementCounter(),
              MultichatApplication.getInstance().getConnectionState());
      // The Folder is serialized into the body, but the queued request object is a fresh
      // ParsedResult.
      RequestScheduler.getInstance().enqueue(new QueuedRequest(new ParsedResult(), entity.toString(), url, 1, 72, 123, 2));
      // Iterates the real ids, so notificationRealIds must be non-null. An empty list sends the
      // request but updates no rows.
      for (int i = 0; i < conversation.children.size(); i++) {
         String where = "notificationrealid = ?";
         ContentValues updateValues = new ContentValues();
         updateValues.put("notificationread", true);
         MultichatApplication.getInstance().getAppContext().getContentResolver().update(FeedsNotificationContract.contentUri, updateValues, where, new String[]{(String) conversation.children.get(i)});
      }
   }

   /**
    * Synchronized so writes to firstTransferRunning happen under this object's lock.
    */
   public synchronized void setRunning(boolean running) {
      firstTransferRunning = running;
   }

   public FeedList getFeedList() {
      return feedList;
   }

   /**
    * A type of -1 clears every pending map outright. Any other value removes only the entries tied
    * to that service.
    */
   public void clearByService(byte type) {
      if (type != -1) {
         // Removal goes through Iterator.remove, since removing from the map directly while
         // iterating its entry set would throw ConcurrentModificationException.
         for (Iterator<Map.Entry<String, CacheEntry>> iterator = ImageCache.pendingThumbRequests.entrySet().iterator(); iterator.hasNext(); ) {
            // Thumbnail entries are matched by their size field against the service byte.
            if (iterator.next().getValue().size == type) {
               iterator.remove();
            }
         }
         for (Iterator<Map.Entry<String, CacheEntry>> iterator = ImageCache.pendingAlbumRequests.entrySet().iterator(); iterator.hasNext(); ) {
            if (iterator.next().getValue().size == type) {
               iterator.remove();
            }
         }

         for (Iterator<Map.Entry<String, PayloadWriter>> iterator = pendingRequests.entrySet().iterator(); iterator.hasNext(); ) {
            // Pending requests are matched by PayloadWriter.level against the service byte; the
            // same test is applied to pendingAcks below.
            if (iterator.next().getValue().level == type) {
               iterator.remove();
            }
         }

         for (Iterator<Map.Entry<String, PayloadWriter>> iterator = pendingAcks.entrySet().iterator(); iterator.hasNext(); ) {
            if (iterator.next().getValue().level == type) {
               iterator.remove();
            }
         }

         // keys carry the service after a "__" separator
         for (Iterator<Map.Entry<String, Object>> iterator = pendingKeys.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, Object> entry = iterator.next();
            // For type 3, "abc__3" is removed, "abc" is kept because it has only one part, and
            // "abc__x" is kept because parsing throws and the exception is ignored.
            String[] parts = entry.getKey().split("__");
            try {
               if (parts.length > 1 && Integer.parseInt(parts[1]) == type) {
                  iterator.remove();
               }
            } catch (Exception e) {
            }

         }
      } else {
         // The full reset also clears ImageCache's static maps, which affects every user of
         // ImageCache, not just this instance.
         pendingRequests.clear();
         pendingAcks.clear();
         pendingKeys.clear();
         ImageCache.pendingThumbRequests.clear();
         ImageCache.pendingAlbumRequests.clear();
      }
   }

   /**
    * The body is serialized from an empty ParsedResult, while a separate ParsedResult carrying the
    * service in type is what gets queued.
    */
   public void sendSignOut(final int service) {
      String entity = ProtocolConverter.serialize(new ParsedResult(), (byte) 10);
      String url = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s", MultichatApplication.getInstance().getCampaignId(),
              CommonUtilFunctions.serviceIdToCode(service), MultichatApplication.getInstance().incrementCounter(),
              MultichatApplication.getInstance().getConnectionState());
      ParsedResult parsedResult = new ParsedResult();
      parsedResult.type = service;
      RequestScheduler.getInstance().enqueue(new QueuedRequest(parsedResult, entity.toString(), url, 1, 10, 0, 2));

   }

   /**
    * Despite the parameter names, campaignId goes into userId, offset into count, groupId into
    * syncId and lastFeedId into lastId.
    */
   public void sendFeedPost(int service, String campaignId, int offset, String groupId, String lastFeedId) {

      AlbumList conversation = new AlbumList(new Scope());
      conversation.type = service;
      conversation.userId = campaignId;
      conversation.count = offset;
      conversation.syncId = groupId;
      conversation.lastId = lastFeedId;
      String entity = ProtocolConverter.serialize(conversation, (byte) 64);
      String url = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s", MultichatApplication.getInstance().getCampaignId(),
              CommonUtilFunctions.serviceIdToCode(service), MultichatApplication.getInstance().incrementCounter(),
              MultichatApplication.getInstance().getConnectionState());
      RequestScheduler.getInstance().enqueue(new QueuedRequest(conversation, entity.toString(), url, 1, 64, 100, 3));
   }

   /**
    * The campaign id goes into name and size into role. The two queued requests differ only in
    * their last argument, which is 3 when the serialized text contains size='L' and 2 otherwise.
    */
   public void sendPhotoRequest(int service, String campaignId, String size) {
      Profile conversation = new Profile(new Scope());
      conversation.type = service;
      conversation.name = campaignId;
      conversation.role = size;
      String entity = ProtocolConverter.serialize(conversation, (byte) 55);
      String url = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s", MultichatApplication.getInstance().getCampaignId(),
              CommonUtilFunctions.serviceIdToCode(service), MultichatApplication.getInstance().incrementCounter(),
              MultichatApplication.getInstance().getConnectionState());
      // The check is a plain substring test on the serialized text, so it depends on how
      // ProtocolConverter writes the entity.
      if (entity.contains("size='L'")) {
         RequestScheduler.getInstance().enqueue(new QueuedRequest(conversation, entity.toString(), url, 1, 55, 93, 3));
      } else {
         RequestScheduler.getInstance().enqueue(new QueuedRequest(conversation, entity.toString(), url, 1, 55, 93, 2));
      }
   }



/*
 * Builds web-service requests for a chat session and queues them, and holds state that the whole
 * session shares. Each send method fills a payload object and serializes it with ProtocolConverter
 * using a numeric type code. It then builds a URL suffix from the campaign id, a service code, a
 * fresh counter value and the connection state, and enqueues a QueuedRequest on the
 * RequestScheduler singleton. Some methods also write or update rows through the content resolver
 * and notify observers. The poller, the static keep-alive timer and the handler references live
 * here too. restartApp clears the session, shuts the service down, schedules a relaunch of the
 * main activity and then kills the process.
 */
/**
 * Manages the network-based communication session.
 */


    /**
     * Removes the notifications of a user and tells the server about it.
     *
     * @param service The service of the recipient.
     * @param userName The user identifier of the recipient.
     * @param chatId The resource ID of the notification.
     * @param displayName The display name of the recipient.
     */
    public void removeNotification(int service, String userName, String chatId, String displayName) {
        // The Scope is freshly constructed, so requireNonNull never throws here. The message
        // carries the recipient's service, name, chat id and display name.
        ContactMessage cm = new ContactMessage(Objects.requireNonNull(new Scope()));

        cm.userName = userName;
        cm.type = service;
        cm.chatId = chatId;
        cm.displayName = displayName;

        // Type code 11 is used for serialization and is passed again as the fifth QueuedRequest
        // argument, so the two stay paired.
        String payload = ProtocolConverter.serialize(cm, (byte) 11);
        // With campaign id c1, service code X, counter 7 and state s, the suffix is
        // /v1/ses/c1/X?rid=7&lrs=s. incrementCounter runs once for each URL built, so every
        // request gets its own rid.
        String urlSuffix = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
                MultichatApplication.getInstance().getCampaignId(),
                CommonUtilFunctions.serviceIdToCode(service),
                MultichatApplication.getInstance().incrementCounter(),
                MultichatApplication.getInstance().getConnectionState());

        // Enqueue the message for transmission.
        RequestScheduler.getInstance().enqueue(
                new QueuedRequest(cm,
                        payload.toString(),
                        urlSuffix,
                        1,
                        11,
                        0,
                        2
                )
        );

        // Remove the user's notifications.
        MultichatApplication.getInstance().getAppContext().getContentResolver().delete(NotificationContract.contentUri,
                "notificationusername=?",
                new String[]{String.valueOf(userName)});

        // Send update to change subscribers.
        MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(NotificationContract.contentUri, null);

    }

    /**
     * Sets the main UI handler for the application. Short messages are sent to this handler.
     *
     * @param handler The handler for short status items.
     */
    public void setUiHandler(Handler handler) {
        // Only likeListHandler changes; the static handler field keeps whatever setSearchHandler last
        // stored.
        this.likeListHandler = handler;
    }

    /**
     * Sends a status update message to the server.
     *
     * @param fi The message to send.
     */
    public void sendStatusUpdate(FileTransferMessage fi) {
        // The message's own service field picks the URL's service segment, so that field must be
        // set before calling.
        String payload = ProtocolConverter.serialize(fi, (byte) 41);
        // Same suffix pattern as every service-scoped request, with fi.service mapped through
        // serviceIdToCode.
        String urlSuffix = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
                MultichatApplication.getInstance().getCampaignId(),
                CommonUtilFunctions.serviceIdToCode(fi.type),
                MultichatApplication.getInstance().incrementCounter(),
                MultichatApplication.getInstance().getConnectionState());

        // Enqueue the message for transmission.
        RequestScheduler.getInstance().enqueue(
                new QueuedRequest(fi,
                        payload,
                        urlSuffix,
                        1,
                        41,
                        0,
                        2
                )
        );
    }

    /**
     * Queues up a record of type AttendeeJoinInfo to be sent to the server and logs the message
     * to the history database.
     *
     * @param attendee The record that indicates the changes being made.
     * @param makePending true to update an existing history row instead of inserting a new one.
     */
    public void saveMessage(AttendeeJoinInfo attendee, boolean makePending) {
        // The queued request carries 3 as its final argument, where most send methods here pass 2.
        String payload = ProtocolConverter.serialize(attendee, (byte) 20);
        // The service segment comes from attendee.service.
        String urlSuffix = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
                MultichatApplication.getInstance().getCampaignId(),
                CommonUtilFunctions.serviceIdToCode(attendee.type),
                MultichatApplication.getInstance().incrementCounter(),
                MultichatApplication.getInstance().getConnectionState());

        // Enqueue the message for transmission.
        RequestScheduler.getInstance().enqueue(
                new QueuedRequest(attendee,
                        payload.toString(),
                        urlSuffix,
                        1,
                        20,
                        0,
                        3
                )
        );

        // Log message to history database.
        ContentValues historyRow = new ContentValues();
        // The history row copies the identifiers from the record. The same column set is used for
        // the insert and for the update path.
        historyRow.put("contactid", attendee.contactId);
        historyRow.put("chatid", attendee.chatId);
        historyRow.put("syncid", attendee.syncId);
        historyRow.put("userservice", attendee.type);
        historyRow.put("message", attendee.message);
        historyRow.put("conversationid", attendee.conversationId);
        // self is true and ispending is false on both paths, so a row that had been pending is
        // cleared once this call runs.
        historyRow.put("self", true);
        historyRow.put("ispending", false);
        // With makePending true, every history row whose message column equals this text is
        // updated, including unrelated rows with the same text. No timestamp is written, so the
        // stored time stays. With false, a new row is inserted with the current time.
        if (makePending) {
            // The match is on the message text alone, not on chatid or syncid.
            String whereClause = "message=?";
            MultichatApplication.getInstance().getAppContext().getContentResolver().update(MessageContract.contentUri, historyRow, whereClause,
                    new String[]{String.valueOf(attendee.message)});
        } else {
            // The time is captured once, so the inserted timestamp reflects the moment of the
            // call.
            Date currentTime = new Date();

            // Initialize the time field of the record.
            SimpleDateFormat f = new SimpleDateFormat("yyyy,MM,dd,HH,mm,ss", Locale.US);
            // Produces six zero-padded, comma-separated fields: four-digit year, month, day,
            // 24-hour hour, minute and second.
            String theDate = f.format(currentTime);
            historyRow.put("timestamp", theDate);
            // Observers are notified below on both paths, so lists refresh after an insert or an
            // update.
            MultichatApplication.getInstance().getAppContext().getContentResolver().insert(MessageContract.contentUri, historyRow);
        }
        //Send update to change subscribers.
        MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(MessageContract.contentUri, null);

    }

    /**
     * Allows a component to listen for sync events.
     *
     * @param listener The callback on which a sync message will be delivered.
     */
    public void setSyncListener(Listener listener) {
        // Replaces any earlier sync listener.
        chatListener = listener;
    }

    /**
     * Sends a contact request to the server.
     *
     * @param service The request tag.
     */
    public void sendContactRequest(String service) {
        // The argument only fills the signature's tag. The URL always uses service id 6, whatever
        // value is passed.
        Signature sigInfo = new Signature(Objects.requireNonNull(new Scope()));

        // Set up the signature containing the requested information.
        sigInfo.tag = service;

        // Queue up the message for transmission to the web service.
        String payload = ProtocolConverter.serialize(sigInfo, (byte) 60);
        // The service segment is fixed at serviceIdToCode(6).
        String urlSuffix = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
                MultichatApplication.getInstance().getCampaignId(),
                CommonUtilFunctions.serviceIdToCode(6),
                MultichatApplication.getInstance().incrementCounter(),
                MultichatApplication.getInstance().getConnectionState());

        // The queued request carries a fresh ParsedResult rather than the Signature; only the
        // serialized payload holds the request data.
        RequestScheduler.getInstance().enqueue(
                new QueuedRequest(new ParsedResult(),
                        payload.toString(),
                        urlSuffix,
                        1,
                        60,
                        98,
                        2
                )
        );
    }

    /**
     * Sends a request for the web application to create a room with the specified friendly name.
     *
     * @param roomName The friendly name of the room.
     * @param service  The service upon which to create the chatroom.
     */
    public void sendRoomRequest(String roomName, byte service) {
        // The room name goes into text and the service byte into service before serialization with
        // code 70.
        ErrorInfo eInfo = new ErrorInfo(Objects.requireNonNull(new Scope()));
        eInfo.text = roomName;
        eInfo.type = service;

        // Queue up the message for transmission to the web service.
        String payload = ProtocolConverter.serialize(eInfo, (byte) 70);

        // Only services 6 and 5 map to a code. Any other byte leaves the segment empty, so for
        // campaign c1 the suffix starts /v1/ses/c1/?rid=.
        String servicePortion = "";
        if (service == 6)
            servicePortion = CommonUtilFunctions.serviceIdToCode(6);
        else if (service == 5)
            servicePortion = CommonUtilFunctions.serviceIdToCode(5);

        // The servicePortion chosen above replaces the direct serviceIdToCode call used elsewhere.
        String urlSuffix = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
                MultichatApplication.getInstance().getCampaignId(),
                servicePortion,
                MultichatApplication.getInstance().incrementCounter(),
                MultichatApplication.getInstance().getConnectionState());

        // As in the other room and contact requests, a new ParsedResult is queued with the
        // payload.
        RequestScheduler.getInstance().enqueue(
                new QueuedRequest(new ParsedResult(),
                        payload.toString(),
                        urlSuffix,
                        1,
                        70,
                        98,
                        2
                )
        );
    }

    /**
     * Sends a request to the web application to invite a friend to join a chat room.
     *
     * @param chatId     The chat resource Id.
     * @param friendName The friend to invite.
     */
    public void sendInviteRequest(String chatId, String friendName) {
        // The chat id goes into tag and the friend's name into value. The URL always uses service
        // id 5.
        Signature sigInfo = new Signature(Objects.requireNonNull(new Scope()));

        sigInfo.tag = chatId;
        sigInfo.value = friendName;

        // Queue up the message for transmission to the web service.
        String payload = ProtocolConverter.serialize(sigInfo, (byte) 61);
        String urlSuffix = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
                MultichatApplication.getInstance().getCampaignId(),
                CommonUtilFunctions.serviceIdToCode(5),
                MultichatApplication.getInstance().incrementCounter(),
                MultichatApplication.getInstance().getConnectionState());

        // Type code 61, paired here with 106.
        RequestScheduler.getInstance().enqueue(
                new QueuedRequest(new ParsedResult(),
                        payload.toString(),
                        urlSuffix,
                        1,
                        61,
                        106,
                        2
                )
        );
    }


    /**
     * Sets the active flag.
     *
     * @param running the new state of the flag.
     */
    synchronized public void setActive(boolean running) {
        // synchronized makes this write visible to any thread that later reads the flag while
        // holding this instance's lock.
        this.secondTransferRunning = running;
    }

    /**
     * Retrieves the UnifiedContactList currently loaded in the session manager.
     *
     * @return The unified contact list.
     */
    public UnifiedContactList2 getContactList() {
        // Returns the stored reference as it is; there is no lazy creation.
        return contactList;
    }

    /**
     * Sends a webservice request to load data for a specific service.
     *
     * @param service The service identifier.
     */
    public void sendDeliveryRequest(byte service) {

        // The service byte serves twice: as the payload's type and, below, as the URL service
        // segment.
        ParsedResult fRef = new ParsedResult();
        fRef.type = service;

        // Queue up the message for transmission to the web service.
        String payload = ProtocolConverter.serialize(fRef, (byte) 56);
        String urlSuffix = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
                MultichatApplication.getInstance().getCampaignId(),
                CommonUtilFunctions.serviceIdToCode(fRef.type),
                MultichatApplication.getInstance().incrementCounter(),
                MultichatApplication.getInstance().getConnectionState());

        // Queued with the ParsedResult itself as the request object, unlike the Signature-based
        // requests.
        RequestScheduler.getInstance().enqueue(
                new QueuedRequest(fRef,
                        payload.toString(),
                        urlSuffix,
                        1,
                        56,
                        84,
                        2
                )
        );
    }

    /**
     * Sends a webservice request with the name and email address of a member.
     *
     * @param service  The service identifier of the requestor.
     * @param userName The user's name.
     * @param email    The user's email address.
     */
    public void sendMemberRequest(int service, String userName, String email) {

        // The else belongs to the inner if. Only for service 6 is email set: a null email becomes
        // "U". For any other service, email is left at the Profile's default.
        Profile fRef = new Profile(Objects.requireNonNull(new Scope()));
        fRef.name = userName;
        if (service == 6)
            if (email != null)
                fRef.email = email;
            else
                fRef.email = "U";
        // service is set after the email branch, so it does not affect the email logic.
        fRef.type = service;

        // Queue up the message for transmission to the web service.
        String payload = ProtocolConverter.serialize(fRef, (byte) 51);
        // The service segment comes from the int parameter, not from fRef.
        String urlSuffix = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
                MultichatApplication.getInstance().getCampaignId(),
                CommonUtilFunctions.serviceIdToCode(service),
                MultichatApplication.getInstance().incrementCounter(),
                MultichatApplication.getInstance().getConnectionState());

        // Type code 51, paired here with 13.
        RequestScheduler.getInstance().enqueue(
                new QueuedRequest(fRef,
                        payload.toString(),
                        urlSuffix,
                        1,
                        51,
                        13,
                        2
                )
        );

        // A second call with the same service and user name runs after the member request is
        // queued, so the two reach the scheduler in that order.
        sendSessionCommand(service, userName);
    }


    /**
     * Sets the search screen's handler.
     *
     * @param searchHandler The handler of the user search results.
     */
    public void setSearchHandler(Handler searchHandler) {
        // Stores into the static handler field; setUiHandler is the one that writes likeListHandler.
        SessionManager.handler = searchHandler;
    }

    /**
     * Allows a component to listen for availability methods.
     *
     * @param listener the listener
     */
    public void setStatusListener(Listener listener) {
        // Only one status listener is held; a new call replaces it.
        this.callback = listener;
    }

    /**
     * Sends the user's nick name to the server.
     *
     * @param displayName The user's nick name.
     */
    public void sendNickRequest(String displayName) {

        // The display name is stored in the key's secret field and the service is fixed at 6.
        Key token = new Key(Objects.requireNonNull(new Scope()));
        token.secret = displayName;
        token.type = 6;

        // Type code 71.
        String payload = ProtocolConverter.serialize(token, (byte) 71);

        // The service segment is fixed at serviceIdToCode(6).
        String urlSuffix = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
                MultichatApplication.getInstance().getCampaignId(),
                CommonUtilFunctions.serviceIdToCode(6),
                MultichatApplication.getInstance().incrementCounter(),
                MultichatApplication.getInstance().getConnectionState());


        // The final argument is 1 here, unlike the 2 or 3 used by the other sends.
        RequestScheduler.getInstance().enqueue(
                new QueuedRequest(new ParsedResult(),
                        payload.toString(),
                        urlSuffix,
                        1,
                        71,
                        121,
                        1
                )
        );
    }

    /**
     * Requests to join an existing chat.
     *
     * @param service The chat room name.
     * @param query   The chat room handle.
     */
    public void sendGroupRequest(String service, String query) {
        // The room name goes into tag and the handle into value. The URL always uses service id 5.
        Signature sigInfo = new Signature(Objects.requireNonNull(new Scope()));

        sigInfo.tag = service;
        sigInfo.value = query;

        // Queue up the message for transmission to the web service.
        String payload = ProtocolConverter.serialize(sigInfo, (byte) 62);
        String urlSuffix = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
                MultichatApplication.getInstance().getCampaignId(),
                CommonUtilFunctions.serviceIdToCode(5),
                MultichatApplication.getInstance().incrementCounter(),
                MultichatApplication.getInstance().getConnectionState());

        // Type code 62, paired here with 107.
        RequestScheduler.getInstance().enqueue(
                new QueuedRequest(new ParsedResult(),
                        payload.toString(),
                        urlSuffix,
                        1,
                        62,
                        107,
                        2
                )
        );

    }

    /**
     * @return the conversations list held by the session manager.
     */
    public ConversationsList getConversationsList() {
        // Returns the stored reference without creating one.
        return conversationsList;
    }

    /**
     * Sends a webservice request for the service's feeds newer than those already sent (newFeeds).
     *
     * @param serviceId The service identifier of the feeds to refresh.
     */
    public void sendLeaveRequest(byte serviceId) {

        // As in sendDeliveryRequest, the byte is both the payload type and the URL service
        // segment.
        ParsedResult fRef = new ParsedResult();
        fRef.type = serviceId;

        // Queue up the message for transmission to the web service.
        String payload = ProtocolConverter.serialize(fRef, (byte) 75);
        // The service segment comes from fRef.type.
        String urlSuffix = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
                MultichatApplication.getInstance().getCampaignId(),
                CommonUtilFunctions.serviceIdToCode(fRef.type),
                MultichatApplication.getInstance().incrementCounter(),
                MultichatApplication.getInstance().getConnectionState());

        // Type code 75, paired here with 84.
        RequestScheduler.getInstance().enqueue(
                new QueuedRequest(fRef,
                        payload.toString(),
                        urlSuffix,
                        1,
                        75,
                        84,
                        2
                )
        );

    }

    /**
     * Allows a component to listen for notify change events.
     *
     * @param listener the listener
     */
    public void setNotifyHandler(Handler listener) {
        // Writes the public callbackHandler field; a later call replaces the earlier handler.
        this.callbackHandler = listener;
    }

    /**
     * Marks the specified notification ID as seen without deleting it.
     *
     * @param notificationId The notification resource ID.
     */
    public void markNotificationsSeen(String notificationId) {
        // Matches every FeedsNotificationContract row with this notificationrealid. Rows are
        // flagged, never deleted.
        String whereClause = "notificationrealid = ?";

        ContentValues historyRow = new ContentValues();
        // Only notificationsee changes; the other columns of matched rows stay as they were.
        historyRow.put("notificationsee", true);

        // A zero-row update, for an unknown id, passes without error.
        MultichatApplication.getInstance().getAppContext().getContentResolver().update(FeedsNotificationContract.contentUri, historyRow, whereClause,
                new String[]{String.valueOf(notificationId)});

        // If the notifications screen is showing, update the change listeners.
        Context appContext = CommonUtilFunctions.getContext();
        // Observers are notified only when the current context is a NotificationActivity.
        // Otherwise the rows change without any notifyChange call.
        if (appContext instanceof NotificationActivity)
            //Send update to change subscribers.
            MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(FeedsNotificationContract.contentUri, null);
    }

    /**
     * Sends a topic message to the web service API.
     *
     * @param topicName The name of the topic.
     * @param message   The topic message;
     */
    public void sendTopicRequest(String topicName, String message) {
        // The topic name goes into value and the message into name before serialization with code
        // 77.
        Reference sigInfo = new Reference(Objects.requireNonNull(new Scope()));

        sigInfo.value = topicName;
        sigInfo.name = message;

        // Type code 77.
        String payload = ProtocolConverter.serialize(sigInfo, (byte) 77);

        // The service segment is fixed at serviceIdToCode(6).
        String urlSuffix = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
                MultichatApplication.getInstance().getCampaignId(),
                CommonUtilFunctions.serviceIdToCode(6),
                MultichatApplication.getInstance().incrementCounter(),
                MultichatApplication.getInstance().getConnectionState());


        // Paired with 125, the same second code that sendLookupRequest uses.
        RequestScheduler.getInstance().enqueue(
                new QueuedRequest(new ParsedResult(),
                        payload.toString(),
                        urlSuffix,
                        1,
                        77,
                        125,
                        2
                )
        );
    }

    /**
     * @return NotificationPhotoActivity instance
     */
    public NotificationPhotoActivity getPhotoActivity() {
        // Returns the stored reference as it is.
        return this.notificationPhotoActivity;
    }

    /**
     * Sends a close request for a service.
     *
     * @param service The service identifier.
     */
    public void sendCloseRequest(byte service) {
        // Only the service field is filled.
        Profile fRef = new Profile(Objects.requireNonNull(new Scope()));
        fRef.type = service;

        // Queue up the message for transmission to the web service.
        String payload = ProtocolConverter.serialize(fRef, (byte) 57);
        // The service segment comes from fRef.service.
        String urlSuffix = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
                MultichatApplication.getInstance().getCampaignId(),
                CommonUtilFunctions.serviceIdToCode(fRef.type),
                MultichatApplication.getInstance().incrementCounter(),
                MultichatApplication.getInstance().getConnectionState());

        RequestScheduler.getInstance().enqueue(
                new QueuedRequest(fRef,
                        payload.toString(),
                        urlSuffix,
                        1,
                        56,
                        84,
                        2
                )
        );
    }

    /**
     * Allows a component to listen for reply to callback events.
     */
    public void setReplyHandler(Handler listener) {
        // The handler stored here is the one getReplyHandler returns.
        this.notificationHandler = listener;
    }

    /**
     * Sends a search request to the web service.
     *
     * @param keycode The keycode of the searched person.
     */
    public void sendSearchRequest( String keycode) {

        // The keycode is the only field set. The URL uses service id 5.
        Note query = new Note(Objects.requireNonNull(new Scope()));
        query.value = keycode;

        // Queue up the message for transmission to the web service.
        String payload = ProtocolConverter.serialize(query, (byte) 73);
        // The service segment is fixed at serviceIdToCode(5).
        String urlSuffix = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
                MultichatApplication.getInstance().getCampaignId(),
                CommonUtilFunctions.serviceIdToCode(5),
                MultichatApplication.getInstance().incrementCounter(),
                MultichatApplication.getInstance().getConnectionState());

        // Type code 73, paired here with 124.
        RequestScheduler.getInstance().enqueue(
                new QueuedRequest(new ParsedResult(),
                        payload.toString(),
                        urlSuffix,
                        1,
                        73,
                        124,
                        2
                )
        );
    }

    /**
     * Sends an admin request to the web service.
     */
    public void sendAdminRequest() {
        // An empty ParsedResult is serialized with code 45, so the type code alone identifies the
        // request.
        ParsedResult fRef = new ParsedResult();
        String payload = ProtocolConverter.serialize(fRef, (byte) 45);
        // The admin suffix has a fixed adm segment and only three arguments. For campaign c1,
        // counter 7 and state s it reads /v1/ses/c1/adm?rid=7&lrs=s.
        String urlSuffix = String.format("/v1/ses/%1$s/adm?rid=%2$s&lrs=%3$s",
                MultichatApplication.getInstance().getCampaignId(),
                MultichatApplication.getInstance().incrementCounter(),
                MultichatApplication.getInstance().getConnectionState());

        // The final argument is 3, as in the other admin-path requests.
        RequestScheduler.getInstance().enqueue(
                new QueuedRequest(fRef,
                        payload.toString(),
                        urlSuffix,
                        1,
                        45,
                        78,
                        3
                )
        );
    }

    /**
     * Stores the handler for background error processing; a later call replaces it.
     */
    public void setErrorHandler(Handler handler) {
        this.backgroundHandler = handler;
    }

    /**
     * Sends an unfollow request to the web service.
     *
     * @param label The user id to unfollow.
     */
    public void sendLookupRequest(String label) {

        // The label is the only field set. The URL uses service id 5.
        Note query = new Note(Objects.requireNonNull(new Scope()));
        query.value = label;

        // Queue up the message for transmission to the web service.
        String payload = ProtocolConverter.serialize(query, (byte) 74);
        // The service segment is fixed at serviceIdToCode(5).
        String urlSuffix = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
                MultichatApplication.getInstance().getCampaignId(),
                CommonUtilFunctions.serviceIdToCode(5),
                MultichatApplication.getInstance().incrementCounter(),
                MultichatApplication.getInstance().getConnectionState());

        // Type code 74, paired here with 125.
        RequestScheduler.getInstance().enqueue(
                new QueuedRequest(new ParsedResult(),
                        payload.toString(),
                        urlSuffix,
                        1,
                        74,
                        125,
                        2
                )
        );
    }

    /**
     * Sends an admin list request to the web service.
     */
    public void sendAdminListRequest() {
        // An empty Profile is serialized with code 76 for the admin path.
        Profile fRef = new Profile(Objects.requireNonNull(new Scope()));
        String payload = ProtocolConverter.serialize(fRef, (byte) 76);
        String urlSuffix = String.format("/v1/ses/%1$s/adm?rid=%2$s&lrs=%3$s",
                MultichatApplication.getInstance().getCampaignId(),
                MultichatApplication.getInstance().incrementCounter(),
                MultichatApplication.getInstance().getConnectionState());

        // Handed to executeTask with six arguments instead of enqueued on the RequestScheduler
        // directly.
        executeTask(fRef,
                payload.toString(),
                urlSuffix,
                1,
                76,
                0);
    }

    /**
     * Cancels the auto-subscription by sending a cancel message to the server.
     */
    public void cancelAutoSubscription() {
        // Admin-path suffix; the counter still advances for this request.
        String urlSuffix = String.format("/v1/ses/%1$s/adm?rid=%2$s&lrs=%3$s", MultichatApplication.getInstance().getCampaignId(),
                MultichatApplication.getInstance().incrementCounter(),
                MultichatApplication.getInstance().getConnectionState());

        // The payload is a literal element string, not the output of ProtocolConverter. The empty
        // ParsedResult only fills the request slot.
        ParsedResult qr = new ParsedResult();
        RequestScheduler.getInstance().enqueue(
                new QueuedRequest(qr,
                        "<cancelAutoSuscription />",
                        urlSuffix,
                        1,
                        46,
                        79,
                        3
                )
        );
    }

    /**
     * Switches to the next server and restarts the poller if it is running.
     */
    public void resetSession() {

        // The server switch happens before the running check, so it takes effect even when the
        // poller is stopped.
        MultichatApplication.getInstance().nextServer();
        // Nothing is restarted when the poller was not running; a later ensureConnected starts it.
        if (connection.isRunning()) {
            // The poller is stopped before the queue is cleared, so it cannot add responses while
            // they are being removed.
            connection.stop();
            // Empty the queue to get rid of old messages
            synchronized (pendingResponses) {
                // Holding the synchronized map's own lock keeps the clear consistent with any
                // other code that locks the map.
                pendingResponses.clear();
            }
            // Restarted only after the clear, so the new run begins with no responses left from
            // the previous server.
            connection.start();
        }
        MultichatApplication.getInstance().getServerName().equals("");
    }

    /**
     * Starts polling for data if necessary.
     */
    public void ensureConnected() {
        // Starts only when the poller is not running, so repeated calls do not start it a second
        // time.
        if (!connection.isRunning()) {
            connection.start();
        }
    }

    /**
     * Disconnects the session manager.
     */
    public void disconnect() {
        // Stops the poller whether or not it is running. The keep-alive timer is left as it is.
        connection.stop();
    }

    /**
     * Posts the start message to the connection progress handler.
     */
    public void postStartMessage() {
        // Sent with what=8801. postStopMessage and postPauseMessage differ only in their codes,
        // 8802 and 8803.
        Message msg = new Message();
        msg.what = 8801;

        chatBroadcaster.sendMessage(msg);
    }

    /**
     * Posts the stop message to the connection progress handler.
     */
    public void postStopMessage() {
        // Uses code 8802 on the same chatBroadcaster.
        Message msg = new Message();
        msg.what = 8802;

        chatBroadcaster.sendMessage(msg);
    }

    /**
     * Any earlier timer and task are cancelled only when both exist. A new Timer is always
     * created, because a cancelled Timer cannot accept new tasks. The new PingTask first runs
     * after 7500 ms and then every 120000 ms, two minutes, at a fixed rate.
     */
    public void startKeepAlive() {
        if (timer != null && heartbeatTask != null) {
            timer.cancel();
            heartbeatTask.cancel();
        }
        heartbeatTask = null;
        timer = new Timer();
        heartbeatTask = new PingTask(this);
        // With a fixed rate, runs delayed by a slow task are made up in quick succession rather
        // than skipped.
        timer.scheduleAtFixedRate(heartbeatTask, 7500, TimeUnit.MINUTES.toMillis(2));
    }

    /**
     * Uses code 8803 on the same chatBroadcaster.
     */
    public void postPauseMessage() {
        Message msg = new Message();
        msg.what = 8803;

        chatBroadcaster.sendMessage(msg);
    }

    /**
     * @return returns Reply to callback Handler
     */
    public Handler getReplyHandler() {
        // Returns whatever setReplyHandler stored, or null if it was never called.
        return this.notificationHandler;
    }


    /**
     * @return Error handler.
     */
    public ErrorHandler getUiState() {
        // Returns the same ErrorHandler that chatBroadcaster was built with.
        return errorHandler;
    }

    /**
     * Clears the session data, shuts down the service, schedules a restart of the main activity
     * and kills the process.
     */
    public void restartApp() {
        // The relaunch and kill run on both paths. If any step of the cleanup throws, the catch
        // block performs them and returns. Otherwise the same steps run after the try.
        try {
            // Session status and identity fields are reset before the service data is cleared.
            SessionManager.sessionStatus = 0;

            SessionManager.localDisplayName = "";
            SessionManager.authToken = "";

            // Passes -1 with false to clear the stored service data.
            CommonUtilFunctions.clearServiceData((byte) -1, false);

            // Remove all notifications from the tray.
            MPNotificationManager.clearAllNotifications();

            // Shutting down here stops the service before the relaunch is scheduled.
            shutdown();
        } catch (Throwable tr) {

            // The activity is relaunched with the MINIMIZE extra when the app context equals the
            // current context, or when the pending count is zero.
            boolean inForeground = MultichatApplication.getInstance().getApplicationContext().equals(CommonUtilFunctions.getContext())
                    || MultichatApplication.getInstance().getPendingCount() == 0;

            // Clearing SESSION_ID signs the user out before the restart.
            Prefs.setPrefString("SESSION_ID", ""); // Sign out.

            Intent i = new Intent(CommonUtilFunctions.getContext(), MultichatMainActivity.class);
            if (inForeground)
                i.putExtra("MINIMIZE", "MINIMIZE");
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The static flag is set before the relaunch is scheduled, so the new activity can
            // read it.
            MultichatMainActivity.fromFragments = true;

            // Schedule the main activity to start again in a few seconds.
            PendingIntent pi = PendingIntent.getActivity(CommonUtilFunctions.getContext(), 0, i, PendingIntent.FLAG_IMMUTABLE);
            // The alarm uses RTC, wall-clock time that does not wake the device, so it fires 3500
            // ms after now or when the device next wakes.
            AlarmManager mgr = (AlarmManager) CommonUtilFunctions.getContext().getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 3500, pi);// Fire the intent after 3.5 seconds.

            try {
                // The alarm is held by the system, so it still fires after this process is killed.
                android.os.Process.killProcess(android.os.Process.myPid());
            } catch (Throwable th) {
            }
            // Returning here keeps the duplicate relaunch code after the catch from running.
            return;
        }
        // Reached only when the cleanup in the try finished without throwing. It repeats the catch
        // path's test.
        boolean inForeground = MultichatApplication.getInstance().getApplicationContext().equals(CommonUtilFunctions.getContext())
                || MultichatApplication.getInstance().getPendingCount() == 0;

        // Signs out on the normal path too.
        Prefs.setPrefString("SESSION_ID", ""); // Sign out.

        Intent i = new Intent(CommonUtilFunctions.getContext(), MultichatMainActivity.class);
        if (inForeground)
            i.putExtra("MINIMIZE", "MINIMIZE");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Set before the alarm, as on the failure path.
        MultichatMainActivity.fromFragments = true;

        // Schedule the main activity to start again in a few seconds.
        PendingIntent pi = PendingIntent.getActivity(CommonUtilFunctions.getContext(), 0, i, PendingIntent.FLAG_IMMUTABLE);
        // Same 3500 ms RTC alarm as on the failure path.
        AlarmManager mgr = (AlarmManager) CommonUtilFunctions.getContext().getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 3500, pi);// Fire the intent after 3.5 seconds.

        try {
            // Ends the process; any Throwable from the kill is ignored.
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Throwable th1) {
        }
    }

    /**
     * Resets the service state, closes other activities and stops the service.
     */
    public void shutdown() {

        // The order matters: service state is reset first, then the other activities are closed,
        // and the service stops itself last.
        CommonUtilFunctions.resetServiceState();
        MultichatApplication.finishOtherActivities(); // Close any other open activities
        MPService.getInstance().stopSelf();
    }


    /**
     * Offset of the last userList page; written by FriendListParser and reset by the search screens.
     */
    public static String lastSender;

    /**
     * Stores the feed list's load handler; getHandler hands it back.
     */
    public void setFeedsHandler(Handler handler) {
        this.feedsHandler = handler;
    }

    public Handler getHandler() {
        return feedsHandler;
    }

    /**
     * Turns comments off for the running session (onCommentsStatusResponse).
     */
    public void disableComments() {
        commentsEnabled = false;
    }

    /**
     * Signs the service in again with its stored account.
     */
    public void connectService(int serviceId) {
        AccountSyncManager.INSTANCE.connectAccountWithDefaults((byte) serviceId, null, false);
    }

}
