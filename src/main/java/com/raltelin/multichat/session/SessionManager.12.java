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
package com.raltelin.multichat.session;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.raltelin.multichat.MPNotificationManager;
import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.MultichatMainActivity;
import com.raltelin.multichat.database.FeedsNotificationContract;
import com.raltelin.multichat.database.MessageContract;
import com.raltelin.multichat.database.NotificationContract;
import com.raltelin.multichat.network.QueuedRequest;
import com.raltelin.multichat.network.RequestScheduler;
import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.ui.ConnectionProgressHandler;
import com.raltelin.multichat.ui.ConversationsList;
import com.raltelin.multichat.ui.ErrorHandler;
import com.raltelin.multichat.ui.NotificationActivity;
import com.raltelin.multichat.ui.NotificationPhotoActivity;
import com.raltelin.multichat.ui.UnifiedContactList2;
import com.raltelin.multichat.util.CommonUtilFunctions;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Manages the network-based communication session.
 */
public class SessionManager {

    /**
     * Static, so every SessionManager shares one value. It is written by setMainHandler2, not by
     * setUiHandler.
     */
    private static Handler handler; // UI handler with messaging facility.
    /**
     * Written by setUiHandler through an instance reference, but the field is static, so the last
     * handler set by any instance wins.
     */
    public static Handler handler2; // UI handler with messaging facility.

    // Application state variables.
    public static int sessionStatus;
    /**
     * Reset to an empty string by restartApp.
     */
    public static String localDisplayName;

    /**
     * Reset to an empty string by restartApp, together with localDisplayName and sessionStatus.
     */
    public static String authToken;

    /**
     * Starts as an empty string rather than null, so callers can read it before any error is
     * stored.
     */
    public static String lastError = "";

    // Resource pools used by the application.
    public static HashMap chatsById2 = new HashMap();
    public static HashMap cache = new HashMap(); // Cache.


    public static List feedItems = new ArrayList();

    /**
     * Set by setSyncListener; replacing it drops the previous listener.
     */
    private Listener chatListener; // Callback for sync operations.
    /**
     * Set by setStatusListener; only one status listener is held at a time.
     */
    private Listener callback; // Callback for state changes.

    // List of currently queued responses.
    Map pendingResponses = Collections.synchronizedMap(new HashMap());

    // The poller that polls for server changes asynchronously.
    private final Poller connection = new Poller(this);

    private int retryCount = 0;

    /**
     * Static, so a startKeepAlive call on any instance cancels the timer that an earlier call
     * started.
     */
    private static Timer timer = null;
    /**
     * Kept beside timer so that both can be cancelled together before a new schedule is created.
     */
    private static TimerTask heartbeatTask = null;


    public static List pendingItems = new ArrayList();

    /**
     * Set by setReplyHandler and handed back unchanged by getReplyHandler.
     */
    private Handler notificationHandler; //Reply to callback Handler

    /**
     * Set by setErrorHandler; only one handler is held at a time.
     */
    private Handler backgroundHandler; //Post error background processing Handler.
    /**
     * Public and set by setNotifyHandler, so other classes may also read or replace it directly.
     */
    public Handler callbackHandler; // Notify callback Handler

    /**
     * Field initializers run in declaration order, so this object exists before chatBroadcaster is
     * built and the requireNonNull check on the next field passes. getUiState returns this same
     * instance.
     */
    ErrorHandler fileTransfer = new ErrorHandler();
    /**
     * Private and written only inside the synchronized setActive, so writes are serialized on this
     * instance's lock.
     */
    private boolean active3 = false;
    /**
     * Receives the start, stop and pause messages posted by postStartMessage, postStopMessage and
     * postPauseMessage.
     */
    public ConnectionProgressHandler chatBroadcaster = new ConnectionProgressHandler(Objects.requireNonNull(fileTransfer));
    private ConversationsList conversationsList;
    private UnifiedContactList2 contactList;
    private NotificationPhotoActivity notificationPhotoActivity;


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
        cm.service = service;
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
        // Only handler2 changes; the static handler field keeps whatever setMainHandler2 last
        // stored.
        this.handler2 = handler;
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
                CommonUtilFunctions.serviceIdToCode(fi.service),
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
                CommonUtilFunctions.serviceIdToCode(attendee.service),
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
        historyRow.put("userservice", attendee.service);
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
        eInfo.service = service;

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
     * @param active2 the new state of the flag.
     */
    synchronized public void setActive(boolean active2) {
        // synchronized makes this write visible to any thread that later reads the flag while
        // holding this instance's lock.
        this.active3 = active2;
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
        fRef.service = service;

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
     * Sets the second UI handler of the application.
     *
     * @param handler2 The handler for long UI items such as the contact lists.
     */
    public void setMainHandler2(Handler handler2) {
        // Stores into the static handler field, although the parameter is named handler2.
        // setUiHandler is the one that writes handler2.
        SessionManager.handler = handler2;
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
        token.service = 6;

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
     * Sends a webservice request to leave a service.
     *
     * @param serviceId The service identifier of the service to leave.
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
        fRef.service = service;

        // Queue up the message for transmission to the web service.
        String payload = ProtocolConverter.serialize(fRef, (byte) 57);
        // The service segment comes from fRef.service.
        String urlSuffix = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s",
                MultichatApplication.getInstance().getCampaignId(),
                CommonUtilFunctions.serviceIdToCode(fRef.service),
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
     * Sends a lookup request to the web service.
     *
     * @param label The value to look up.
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
        return fileTransfer;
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
            PendingIntent pi = PendingIntent.getActivity(CommonUtilFunctions.getContext(), 0, i, 0);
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
        PendingIntent pi = PendingIntent.getActivity(CommonUtilFunctions.getContext(), 0, i, 0);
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

}
