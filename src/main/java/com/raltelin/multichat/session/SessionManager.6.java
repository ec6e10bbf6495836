/*
 * Runs the client side of a chat session against the server: outgoing calls serialize a message
 * with ProtocolConverter, build a request path and queue it on RequestScheduler, and the
 * on...Response handlers parse a raw response string into a message object and apply it. Every
 * request path has the form /v1/ses/<campaign id>/<service code>?rid=<counter>&lrs=<connection
 * state>, and the numeric type code passed to serialize is passed to QueuedRequest as well. Parsed
 * results are written to content-provider tables, each write followed by notifyChange so that
 * observers reload. Some results go into static fields instead, which every instance and any other
 * class reading them share. Other screens hear of changes through callbackHandler messages,
 * chatListener, AppEvents and direct calls on the shown activities. File downloads run on at most
 * two DataTransferThread slots.
 */
package com.raltelin.multichat.session;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.raltelin.multichat.AppEvents;
import com.raltelin.multichat.BuildManager;
import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.MultichatMainActivity;
import com.raltelin.multichat.database.AccountDao;
import com.raltelin.multichat.database.AccountsContract;
import com.raltelin.multichat.database.BuildsContract;
import com.raltelin.multichat.database.ChatMessagesContract;
import com.raltelin.multichat.database.ChatsContract;
import com.raltelin.multichat.database.ContactsListContract;
import com.raltelin.multichat.database.ConversationsContract;
import com.raltelin.multichat.database.FeedsContract;
import com.raltelin.multichat.database.GroupsContract;
import com.raltelin.multichat.database.NotificationsContract;
import com.raltelin.multichat.database.ProfileInfoContract;
import com.raltelin.multichat.database.UnreadCountContract;
import com.raltelin.multichat.database.UserFeedsContract;
import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.model.AccountValue;
import com.raltelin.multichat.network.QueuedRequest;
import com.raltelin.multichat.network.RequestScheduler;
import com.raltelin.multichat.parser.ResponseException;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.ui.ErrorHandler;
import com.raltelin.multichat.ui.FriendsFollowersFollowedActivity;
import com.raltelin.multichat.ui.NotificationPhotoActivity;
import com.raltelin.multichat.ui.PhotoPager;
import com.raltelin.multichat.ui.ServiceStateListener;
import com.raltelin.multichat.ui.SwipeFragmentsContainer;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.NotificationPhotoStore;
import com.raltelin.multichat.util.ObjectQueue;
import com.raltelin.multichat.util.StatsConfig;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Instances share the static fields below, so a response handled by one instance changes what
 * every reader sees; instance fields hold per-session state such as the pending post queues and
 * the two transfer thread slots.
 */
public class SessionManager {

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
     * onContactsResponse and onFollowersResponse append to this list and never clear it, so items
     * keep collecting across responses and duplicates are kept.
     */
    public static List pendingItems = new ArrayList<>();
    public static String lastError = "";
    /**
     * Filled with link to name pairs from group responses; a repeated link replaces the earlier
     * name.
     */
    public static HashMap contactNames = new HashMap<>();
    public static HashMap chatsById2 = new HashMap<>();
    public static HashMap cache = new HashMap<>();
    /**
     * Set from each comments status response; stays false until the first one arrives.
     */
    public static boolean commentsEnabled = false;
    /**
     * May be null; every send checks it first, so responses that arrive before a handler is
     * attached post no message.
     */
    public Handler callbackHandler;
    private Listener chatListener;
    private boolean notificationsVisible;
    /**
     * Holds posts waiting for a TWT post to succeed; onPostSuccessful takes one at a time.
     */
    private ObjectQueue contactStore = new ObjectQueue();
    /**
     * Same role as contactStore, for posts waiting on an FBS post.
     */
    private ObjectQueue facebookQueue = new ObjectQueue();
    private boolean connected2 = true;
    private boolean facebookPolling = true;
    private int retryCount = 0;
    /**
     * Receives the delayed message that onInitResponse posts when the server redirects to another
     * host.
     */
    private RetryHandler messageHandler = new RetryHandler(this);
    ErrorHandler fileTransfer = new ErrorHandler();
    /**
     * First download slot, used with active2; startDownload replaces it whenever it is null or
     * active2 is false.
     */
    DataTransferThread chatHolder = null;
    /**
     * Second download slot, used with active3; only tried when the first slot is busy.
     */
    private DataTransferThread backupThread = null;
    boolean active2 = false;
    private boolean active3 = false;

    /**
     * Queues a request of type 37 carrying the transfer message; the service code in the path
     * comes from file.service, and 64 is passed to the request next to the type code.
     */
    private void sendSessionRequest(FileTransferMessage file) {

        // The body is serialized before incrementCounter runs for the path, so building the body
        // does not use a request id.
        String body = ProtocolConverter.serialize(file, (byte) 37);

        String params = "/v1/ses/" + MultichatApplication.getInstance().getCampaignId()
                + "/" + CommonUtilFunctions.serviceIdToCode(file.service)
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
            // The type byte picks the parser, and the result is cast to PhotoNotification, so a
            // response of any other message type would fail the cast.
            PhotoNotification received = (PhotoNotification) ProtocolConverter
                    .parseMessage(param, type);
            if (photoUpdatePending) {
                // only refresh the photo when its screen is the one in front
                if (CommonUtilFunctions.getCurrentActivity() instanceof NotificationPhotoActivity) {
                    NotificationPhotoStore.getInstance().update(received);
                }
                // Cleared even when another screen is in front and nothing was updated, so the
                // pending refresh is used up either way.
                photoUpdatePending = false;
            } else {
                // A new notification is always stored; the stats event and the pager refresh below
                // happen only when each one is available.
                NotificationPhotoStore.getInstance().add(received);
                if (StatsConfig.enabled) {
                    reportEvent(6, "S", received.id);
                }
                // PhotoPager.instance is null when no pager is open, and in that case only the
                // store gets the new photo.
                if (PhotoPager.instance != null) {
                    PhotoPager.instance.refresh();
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
        empty.service = reconnectStatus;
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
     * service, the status into status, and friendId into name.
     */
    private void sendUpdateRequest(int type, String status,
                                   String friendId) {

        Scope header = new Scope();
        ContactMessage value = new ContactMessage(header);
        value.service = type;
        value.status = status;
        value.name = friendId;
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

        // The first slot is rebuilt when it is empty or active2 is false; if both slots are busy,
        // this call starts nothing and the message is not kept for later.
        if (chatHolder == null || !active2) {
            chatHolder = null;
            chatHolder = new DataTransferThread(this);
            // Both slots are given the same settings: the message path, 40960, the message itself
            // and type 38.
            chatHolder.setTransferParamsVanilla2(message.path,
                    40960, message,
                    38);
            // start() runs before setRunning(true), so the thread is already running when the slot
            // is marked.
            chatHolder.start();
            setRunning(true);

        } else if (backupThread == null || !active3) {
            backupThread = null;
            backupThread = new DataTransferThread(this);
            backupThread.setTransferParamsVanilla2(message.path,
                    40960, message,
                    38);
            backupThread.start();
            setActive(true);
        }
    }

    /**
     * The parameters are not read: any reset response clears both the static count and the
     * notreadcount column of every UnreadCountContract row, since update is called with no
     * selection.
     */
    private void onResetNotificationCount(byte arg1, byte arg2, String param) {
        unreadNotificationCount = 0;
        ContentValues values = new ContentValues();
        values.put("notreadcount", 0);
        MultichatApplication.getInstance().getAppContext().getContentResolver()
                .update(UnreadCountContract.contentUri, values, null, null);
        if (callbackHandler != null) {
            // Message 55 tells the attached handler that the count changed; nothing is sent when
            // no handler is attached.
            callbackHandler.sendEmptyMessage(55);
        }
    }

    /**
     * chatListener is cast to ServiceStateListener to set its service byte; a ClassCastException,
     * or any exception from onUpdate, is caught and dropped, so a listener of another type is
     * never updated.
     */
    private void setNotificationState(int service) {
        if (chatListener != null) {
            try {
                ((ServiceStateListener) chatListener).service = (byte) service;
                chatListener.onUpdate();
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
    private void deleteConversation(int service, String chatId, String conversationId) {
        if (chatId != null) {
            DeleteChatRequest request = new DeleteChatRequest(new Scope());
            request.service = service;
            request.chatId = chatId;
            String body = ProtocolConverter.serialize(request, (byte) 22);
            String params = "/v1/ses/" + MultichatApplication.getInstance().getCampaignId()
                    + "/" + CommonUtilFunctions.serviceIdToCode(request.service)
                    + "?rid=" + MultichatApplication.getInstance().incrementCounter()
                    + "&lrs=" + MultichatApplication.getInstance().getConnectionState();
            RequestScheduler.getInstance().enqueue(
                    new QueuedRequest(request, body.toString(), params, 1, 22, 0, 2));
        }
        // String.valueOf turns a null conversationId into the text "null", so the queries below
        // then match no rows.
        String[] conversationArgs = new String[] { String.valueOf(conversationId) };
        Cursor cursor = MultichatApplication.getInstance().getAppContext().getContentResolver()
                .query(ConversationsContract.contentUri, null, "conversationid=?", conversationArgs, null);
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            String contactId = cursor.getString(cursor.getColumnIndex("contactid"));
            String[] contactArgs = new String[] { String.valueOf(contactId) };
            // Counts every conversation row that names this contact. This has to happen before the
            // conversation rows are deleted further down, because after that the current
            // conversation would no longer be counted.
            Cursor contactCursor = MultichatApplication.getInstance().getAppContext().getContentResolver()
                    .query(ConversationsContract.contentUri, null, "contactid=?", contactArgs, null);
            // the contact belongs to no other conversation
            if (contactCursor.getCount() == 1) {
                int deleted = MultichatApplication.getInstance().getAppContext().getContentResolver()
                        .delete(ContactsListContract.contentUri, "contactid=? and istempcontact=1", contactArgs);
                MultichatApplication.getInstance().getAppContext().getContentResolver()
                        .notifyChange(ContactsListContract.contentUri, null);
                // When the delete did not remove exactly one row, the contact was not a temporary
                // one. It stays in the list, and its chatstate is set to 3 instead.
                if (deleted != 1) {
                    ContentValues values = new ContentValues();
                    values.put("chatstate", (byte) 3);
                    MultichatApplication.getInstance().getAppContext().getContentResolver()
                            .update(ContactsListContract.contentUri, values, "contactid=?", contactArgs);
                    MultichatApplication.getInstance().getAppContext().getContentResolver()
                            .notifyChange(ContactsListContract.contentUri, null);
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
                    .delete(ChatsContract.contentUri, "chatid=?", chatArgs);
            MultichatApplication.getInstance().getAppContext().getContentResolver()
                    .delete(ChatMessagesContract.contentUri, "chatid=?", chatArgs);
            MultichatApplication.getInstance().getAppContext().getContentResolver()
                    .notifyChange(ChatMessagesContract.contentUri, null);
        }
        MultichatApplication.getInstance().getAppContext().getContentResolver()
                .delete(ConversationsContract.contentUri, "conversationid=?", conversationArgs);
        MultichatApplication.getInstance().getAppContext().getContentResolver()
                .notifyChange(ChatsContract.contentUri, null);
        // Runs after the conversation rows are deleted, so a count of 0 means the conversation
        // just removed was the last one with userservice 2.
        Cursor serviceCursor = MultichatApplication.getInstance().getAppContext().getContentResolver()
                .query(ConversationsContract.contentUri, null, "userservice=2", null, null);
        if (serviceCursor.getCount() == 0) {
            MultichatApplication.getInstance().getAppContext().getContentResolver()
                    .delete(GroupsContract.contentUri, "groupid='conversation_list_id'", null);
            MultichatApplication.getInstance().getAppContext().getContentResolver()
                    .notifyChange(GroupsContract.contentUri, null);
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
                + "/" + CommonUtilFunctions.serviceIdToCode(file.service)
                + "?rid=" + MultichatApplication.getInstance().incrementCounter()
                + "&lrs=" + MultichatApplication.getInstance().getConnectionState();
        RequestScheduler.getInstance()
                .enqueue(new QueuedRequest(file, body, params, 1, 38, 68, 2));
    }

    /**
     * Runs only while notificationsVisible is true. It gathers every stored notification whose
     * notificationread is zero or less and passes them on to be marked read; the change notice on
     * the notifications table goes out even when notifications are not visible.
     */
    private void onNotificationsReceived(byte arg1, byte arg2, String param) {
        if (notificationsVisible) {
            ArrayList realIds = new ArrayList<>();
            ArrayList ids = new ArrayList<>();
            // The service key for service 6 is looked up once and used for all the ids collected
            // below.
            String serviceKey = CommonUtilFunctions.getServiceKey((byte) 6);
            Cursor cursor = MultichatApplication.getInstance().getContentResolver()
                    .query(NotificationsContract.contentUri, null, null, null, null);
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
                .notifyChange(NotificationsContract.contentUri, null);
    }

    /**
     * Handles the server's session setup reply: it either stores the new session id and moves the
     * session to state 4, or switches to the host the server named and retries a second later.
     */
    private void onInitResponse(int requestMode, int type, String param) {
        InitResponse received;
        try {
            received = (InitResponse) ProtocolConverter.parseMessage(param, type);
        } catch (ResponseException e) {
            Log.e("SessionManager - onInitResponse", "ParserException");
            received = null;
        }
        if (!received.redirect) {
            // The session id is kept both on the application object and in preferences under
            // SESSION_ID, so it outlasts this process.
            MultichatApplication.getInstance().setSessionId(received.sessionId);
            Prefs.setPrefString("SESSION_ID", received.sessionId);
            changeSessionState(4, false);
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
    private void sendFileMessage(FileTransferMessage file) {

        String body = ProtocolConverter.serialize(file, (byte) 40);

        String params = "/v1/ses/" + MultichatApplication.getInstance().getCampaignId()
                + "/" + CommonUtilFunctions.serviceIdToCode(file.service)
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
            connected2 = true;

            if (!contactStore.isEmpty()) {
                // Only one queued post is sent; each later success sends the next one, so queued
                // posts go out one at a time.
                enqueueSession((OutgoingPost) contactStore.dequeue());
            }

        } else if (id.equalsIgnoreCase("FBS")) {
            facebookPolling = true;

            if (!facebookQueue.isEmpty()) {
                enqueueSession((OutgoingPost) facebookQueue.dequeue());
            }

        }

    }

    /**
     * Handles a login reply. With remember set it passes the secret and service on to fileTransfer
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
                message.obj = received.service;
                fileTransfer.sendMessage(message);

                ContentValues ac = new ContentValues();
                // The update selects rows by appending the service number to "service=", so every
                // account row of that service is set to 23.
                ac.put("loginstate", (byte) 23);
                MultichatApplication.getInstance().getAppContext().getContentResolver()
                        .update(AccountsContract.contentUri, ac,
                                "service=" + received.service, null);
                MultichatApplication.getInstance().getAppContext().getContentResolver()
                        .notifyChange(AccountsContract.contentUri, null);

            } else {

                AccountValue a;
                // Any task waiting on this service is cancelled first, before its account is
                // updated.
                MultichatMainActivity.cancelTask(received.service);
                AccountDao ad = new AccountDao(MultichatApplication.getInstance().getAppContext());

                if (received.service == 5) {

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

                        setNotificationState(received.service);
                        notifyFeedsListener();
                    }
                }

                // Service 6 saves the display name and login; an empty token turns auto sign-in
                // off and sets the hide pref, otherwise the token becomes the password. Keep-alive
                // starts in both cases, and MPService is started even when no account was found.
                if (received.service == 6) {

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
                            setNotificationState(received.service);
                            notifyFeedsListener();
                            startKeepAlive();
                        } else {

                            Prefs.setPrefBool("is_HIDE_FBS_CHECKED", true);
                            a.autoSignIn = 0;
                            MPService.getInstance().getSession().saveAccount(a, false);
                            setNotificationState(received.service);
                            notifyFeedsListener();
                            startKeepAlive();
                        }
                    }
                    SwipeFragmentsContainer.startMPService();
                }

                // Same handling as service 6, but with the FBK hide pref and without starting
                // keep-alive or MPService.
                if (received.service == 3) {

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
                            setNotificationState(received.service);
                            notifyFeedsListener();

                        } else {

                            Prefs.setPrefBool("is_HIDE_FBK_CHECKED", true);
                            a.autoSignIn = 0;

                            MPService.getInstance().getSession().saveAccount(a, false);
                            setNotificationState(received.service);
                            notifyFeedsListener();

                        }
                    }
                }

                // Like service 3, but only a non-empty token updates userName, and userId is never
                // set from the reply.
                if (received.service == 4) {
                    a = ad.findByService(4);

                    if (a != null) {
                        if (!received.token.equalsIgnoreCase("")) {
                            Prefs.setPrefBool("is_HIDE_GTK_CHECKED", false);
                            a.userName = received.display;
                            a.password = received.token;
                            a.loginState = 21;
                            a.autoSignIn = 1;

                            MPService.getInstance().getSession().saveAccount(a, false);
                            setNotificationState(received.service);
                            notifyFeedsListener();
                        } else {

                            Prefs.setPrefBool("is_HIDE_GTK_CHECKED", true);
                            a.autoSignIn = 0;

                            MPService.getInstance().getSession().saveAccount(a, false);
                            setNotificationState(received.service);
                            notifyFeedsListener();

                        }
                    }
                }
                // Service 2 only clears its hide pref; no account fields are changed for it here.
                if (received.service == 2) {
                    Prefs.setPrefBool("is_HIDE_YHO_CHECKED", false);
                }

                // Runs for every service once the per-service branch has finished, and sets each
                // account row of that service to loginstate 21.
                ContentValues ac = new ContentValues();
                ac.put("loginstate", (byte) 21);
                MultichatApplication.getInstance().getAppContext().getContentResolver()
                        .update(AccountsContract.contentUri, ac,
                                "service=" + received.service, null);
                MultichatApplication.getInstance().getAppContext().getContentResolver()
                        .notifyChange(AccountsContract.contentUri, null);

                // sendSignOut gets the same service number after the state has been saved.
                sendSignOut(received.service);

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
     * the invite text and url into the builds row. It then posts app event 8; a ResponseException
     * passes to the caller.
     */
    private void onAuthResponse(String param) throws ResponseException {

        AuthResponse received = (AuthResponse) ProtocolConverter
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
        AppEvents.post(8);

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
            values.put("profileservice", received.service);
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

                    String selection = "feedpiciduser=?";

                    MultichatApplication.getInstance().getAppContext().getContentResolver()
                            .update(UserFeedsContract.contentUri, valuesUserFeeds, selection, userArgs);

                    // update the feeds database
                    ContentValues valuesFeeds = new ContentValues();
                    valuesFeeds.put("feedpiciduser", received.picHash);

                    String selectionFeeds = "feedpiciduser=?";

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
}
