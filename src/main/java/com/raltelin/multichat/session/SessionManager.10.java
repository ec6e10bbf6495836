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
package com.raltelin.multichat.session;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.raltelin.multichat.MPNotificationManager;
import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.MultichatMainActivity;
import com.raltelin.multichat.database.AccountsContract;
import com.raltelin.multichat.database.FeedsContract;
import com.raltelin.multichat.database.NotificationContract;
import com.raltelin.multichat.parser.ResponseException;
import com.raltelin.multichat.network.NetworkTaskOwner;
import com.raltelin.multichat.network.QueuedRequest;
import com.raltelin.multichat.network.RequestScheduler;
import com.raltelin.multichat.network.ServerRequestTask;
import com.raltelin.multichat.ui.ChatWindowActivity;
import com.raltelin.multichat.ui.ConnectionProgressHandler;
import com.raltelin.multichat.ui.ErrorHandler;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ObjectQueue;
import com.raltelin.multichat.util.TimeoutConfig;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionManager 
{
	/**
	 * Parks copies of type-5 OutgoingPost requests that enqueueSession receives while
	 * facebookPolling is false.
	 */
	private ObjectQueue contactStore = new ObjectQueue();
	/**
	 * Parks copies of type-6 OutgoingPost requests that enqueueSession receives while connected2
	 * is false.
	 */
	private ObjectQueue facebookQueue = new ObjectQueue();
	/**
	 * Gate for type-6 requests in enqueueSession: while true, the next request is sent and the
	 * gate closes. While false, requests wait in facebookQueue.
	 */
	private boolean connected2=true;
	/**
	 * The same gate as connected2, but for type-5 requests, which wait in contactStore.
	 */
	private boolean facebookPolling = true;
	private final NetworkTaskOwner networkClient = new NetworkTaskOwner();
	/**
	 * Maps makeKey(type, queueTask) to the ParsedResult sent by executeTask, and onResponse
	 * removes the entry. Compound steps also lock the map itself, not only the synchronized
	 * wrapper.
	 */
	Map pendingResponses = Collections.synchronizedMap(new HashMap());
	/**
	 * Read after the switch in onResponse: when true, the next request in RequestScheduler is
	 * dispatched, or a session refresh is issued if none is waiting.
	 */
	private boolean hasNewFeeds=false;
	/**
	 * Read in onResponse: when true, timer cancelling and most type handlers are skipped, and a
	 * delayed what=2 message is posted instead.
	 */
	private boolean hasNewComments=false;
	private int retryCount;
	/**
	 * Receives the delayed what=1 reconnect messages, what=2 after responses while hasNewComments
	 * is set, and what=3 when a pending request is answered.
	 */
	private RetryHandler messageHandler = new RetryHandler(this);
	private Handler backgroundHandler;
	ErrorHandler errorHandler = new ErrorHandler();
	/**
	 * Transfer thread for service 6, replaced by startSessionThread whenever it is null or active2
	 * is false.
	 */
	DataTransferThread chatHolder = null;
	/**
	 * Transfer thread for service 5, replaced whenever it is null or active3 is false.
	 */
	private DataTransferThread backupThread = null;
	boolean active2=false;
	private boolean active3=false;
	/**
	 * Guards scheduleReconnect so only one delayed reconnect is pending. onResponse clears it once
	 * a reply cancels a request timer.
	 */
	public boolean active=false;
	/**
	 * Chooses the branch in storeFeed: true inserts a full new feed row, false updates an existing
	 * one. The insert branch resets it to false.
	 */
	public static boolean hasFollowNotification = false;
	
	public static Handler handler2;
	public static Handler friendsHandler;
	public Handler callbackHandler;

	public static boolean commentsEnabled = false;
	public ConnectionProgressHandler chatBroadcaster = new ConnectionProgressHandler(errorHandler);

	public static List pendingItems = new ArrayList();

	public static HashMap chatsById2 =  new HashMap();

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
				cValues.put("feedusername", CommonUtilFunctions.escapeSql(feedEntry.userName));			    	 
				cValues.put("feedtext", feedEntry.text);
				// On insert, both text columns hold the same text. Later updates maintain
				// feedtextcomplete on its own.
				cValues.put("feedtextcomplete", feedEntry.text);
				cValues.put("feeddate", feedEntry.date);
				cValues.put("feedinreplyto", CommonUtilFunctions.escapeSql(feedEntry.inReplyTo));
				cValues.put("feedfavorited", feedEntry.favorited.equalsIgnoreCase("t") ? true : false);
				cValues.put("feedsharescount", feedEntry.sharesCount);
				cValues.put("feedlikescount", feedEntry.likesCount);
				cValues.put("feedtype", feedEntry.feedType != null ? feedEntry.feedType : "unknown");
				cValues.put("feedtruncated", feedEntry.truncated.equalsIgnoreCase("t") ? true : false);
				cValues.put("feedpicid", feedEntry.picId);
				cValues.put("feedpiciduser", feedEntry.picIdUser);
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
					sendPhotoRequest(feedEntry.type, "S", feedEntry.picIdUser);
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
				MultichatApplication.getInstance().getSessionId(), CommonUtilFunctions.serviceIdToCode(serviceId),
				MultichatApplication.getInstance().getRequestId(), MultichatApplication.getInstance().getLastResponseSequence());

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
					onSessionInitResponse(msgId, responseType, body);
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
				if(!MultichatApplication.isAuthErrorSuppressed()) {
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
				if(!hasNewComments) onServiceStatus(msgId, responseType, body);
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
			MultichatApplication.getInstance().setServerReachable(true);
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
		Version requestType = new Version(new ProtocolMessages());
		requestType.limit = presenceId;
		requestType.type = service;
		requestType.type2 = status;
		String xmlRequest = ProtocolConverter.serialize(requestType, (byte) 21);
		String method = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
				MultichatApplication.getInstance().getSessionId(), CommonUtilFunctions.serviceIdToCode(service),
				MultichatApplication.getInstance().getRequestId(), MultichatApplication.getInstance().getLastResponseSequence());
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
		OutgoingPost chatReqType = new OutgoingPost(new ProtocolMessages());
		chatReqType.type = service;
		chatReqType.userName = userName;
		if(service==6) {
			if(chatHolder==null || active2==false) {
				// The old thread reference is dropped, not stopped, before a fresh thread is
				// created, configured and started.
				chatHolder=null;
				chatHolder = new DataTransferThread(this);
				chatHolder.setTransferParams(chatReqType.userName, 40960, chatReqType, 59);
				chatHolder.start();
				setRunning(true);
			}
		}
		
		if(service==5) {
			if(backupThread==null || active3==false) {
				backupThread=null;
				backupThread = new DataTransferThread(this);
				backupThread.setTransferParams(chatReqType.userName, 40960, chatReqType, 59);
				backupThread.start();
				setActive(true);
			}
		}
	}
	
	public void sendChatRequest(final int service, final String userName,
			final int msgCount) {
		// The service id only selects the URL segment. It is not set on the request object, unlike
		// in sendChatUpdate.
		AlbumList albumListRequest = new AlbumList(new ProtocolMessages());
		albumListRequest.userId = userName;
		albumListRequest.count = msgCount;
		String xmlRequest = ProtocolConverter.serialize(albumListRequest, (byte) 66);
		String method = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
				MultichatApplication.getInstance().getSessionId(), CommonUtilFunctions.serviceIdToCode(service),
				MultichatApplication.getInstance().getRequestId(), MultichatApplication.getInstance().getLastResponseSequence());
		RequestScheduler.getInstance().enqueue(new QueuedRequest(
				albumListRequest, xmlRequest.toString(), method,
				1,
				66, 87,
				3));
	}
	
	public void sendChatUpdate(final int service, final String userName,
			final int msgCount, final String dateString1,final String dateString2) {
		AlbumList albumListRequest = new AlbumList(new ProtocolMessages());
		albumListRequest.type = service;
		albumListRequest.userId = userName;
		albumListRequest.count = msgCount;
		// The start and end strings bound the requested range and are serialized with code 63.
		albumListRequest.sTime = dateString1;
		albumListRequest.eTime = dateString2;
		
		String xmlRequest = ProtocolConverter.serialize(albumListRequest, (byte) 63);
		String method = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
				MultichatApplication.getInstance().getSessionId(), CommonUtilFunctions.serviceIdToCode(service),
				MultichatApplication.getInstance().getRequestId(), MultichatApplication.getInstance().getLastResponseSequence());
		RequestScheduler.getInstance().enqueue(new QueuedRequest(
				albumListRequest, xmlRequest.toString(), method,
				1,
				63, 99,
				3));
	}
	
	public void sendImageRequest(final int service, final String userName,
			final String profileImageSize){
		Profile userInfoRequest = new Profile(new ProtocolMessages());
		userInfoRequest.type = service;
		userInfoRequest.name = userName;
		userInfoRequest.role = profileImageSize;

		String xmlRequest = ProtocolConverter.serialize(userInfoRequest, (byte) 65);
		String method = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
				MultichatApplication.getInstance().getSessionId(), CommonUtilFunctions.serviceIdToCode(service),
				MultichatApplication.getInstance().getRequestId(), MultichatApplication.getInstance().getLastResponseSequence());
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
		ContactMessage chatMessage = new ContactMessage(new ProtocolMessages());
		chatMessage.userName = userName;
		chatMessage.type = service;
		chatMessage.replyUserId = replyUserId;
		chatMessage.notificationType = type;
		String xmlRequest = ProtocolConverter.serialize(chatMessage, (byte) 43);
		String method = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
				MultichatApplication.getInstance().getSessionId(), CommonUtilFunctions.serviceIdToCode(service),
				MultichatApplication.getInstance().getRequestId(), MultichatApplication.getInstance().getLastResponseSequence());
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
		String method = String.format("/v1/ses/%1$s?rid=%2$s&lrs=%3$s", MultichatApplication.getInstance().getSessionId(),
				String.valueOf(MultichatApplication.getInstance().getRequestId()), String.valueOf(MultichatApplication.getInstance().getLastResponseSequence()));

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
		Permissions userUpdate = new Permissions(new ProtocolMessages());
		userUpdate.admin = networkContactEntry.title;
		userUpdate.read = networkContactEntry.summary;
		userUpdate.write = networkContactEntry.key;
		userUpdate.visible = isVisible;
		userUpdate.locked = isLocked;

		String xmlRequest = ProtocolConverter.serialize(userUpdate, (byte) 53);
		String method = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
				MultichatApplication.getInstance().getSessionId(), CommonUtilFunctions.serviceIdToCode(serviceId),
				MultichatApplication.getInstance().getRequestId(), MultichatApplication.getInstance().getLastResponseSequence());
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
		Profile accountUpdate = new Profile(new ProtocolMessages());
		accountUpdate.role = networkContactEntry.title;
		accountUpdate.name = networkContactEntry.summary;
		accountUpdate.email = networkContactEntry.link;
		String xmlRequest = ProtocolConverter.serialize(accountUpdate, (byte) 54);
		String method = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
				MultichatApplication.getInstance().getSessionId(), CommonUtilFunctions.serviceIdToCode(serviceId),
				MultichatApplication.getInstance().getRequestId(), MultichatApplication.getInstance().getLastResponseSequence());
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
		OutgoingPost task = new OutgoingPost(new ProtocolMessages());
		task.type = ces.type;
		task.messageId = ces.messageId;
		task.sender = ces.sender;
		task.userName = ces.userName;
		task.text = ces.text;
		task.timestamp = ces.timestamp;
		task.chatId = ces.chatId;
		task.contentType = ces.contentType;
		// Only the first type-6 request since connected2 became true goes out, and it closes the
		// gate. Later ones are parked and return before sending or starting a thread. Type 5 works
		// the same with facebookPolling, and other types always pass.
		if(ces.type==6) {
			if(connected2==true) {
				connected2=false;
			}
			else {
				facebookQueue.enqueue(task);
				return;
			}
		}
		else if(ces.type==5) {
			if(facebookPolling) {
				facebookPolling=false;
			}
			else {
				contactStore.enqueue(task);
				return;
			}
		}

		// Code 58 with last argument 3 queues the chat content for sending.
		String xmlRequest = ProtocolConverter.serialize(task, (byte) 58);
		String method = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
				MultichatApplication.getInstance().getSessionId(), CommonUtilFunctions.serviceIdToCode(ces.type),
				MultichatApplication.getInstance().getRequestId(), MultichatApplication.getInstance().getLastResponseSequence());
		RequestScheduler.getInstance().enqueue(new QueuedRequest(
				task, xmlRequest.toString(), method, 1,
				58, 0, 3));

		//Start the transfer thread if needed
		startSessionThread(task.type, task.userName);
	}

	/**
	 * Notifies the app service to transfer file
	 * @param request Metadata for the file to be transferred
	 */
	public void sendFileTransfer(final FileTransferMessage request) {
		// Serialized with code 39 and queued with last argument 2.
		String xmlRequest = ProtocolConverter.serialize( request, (byte) 39);
		String method = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s", MultichatApplication.getInstance().getSessionId(),
				CommonUtilFunctions.serviceIdToCode(request.type), MultichatApplication.getInstance().getRequestId(), MultichatApplication.getInstance().getLastResponseSequence());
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
}
