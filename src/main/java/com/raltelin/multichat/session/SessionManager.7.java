package com.raltelin.multichat.session;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.raltelin.multichat.BuildManager;
import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.database.AuthorityConstants;
import com.raltelin.multichat.database.BuildsContract;
import com.raltelin.multichat.database.NewsContract;
import com.raltelin.multichat.database.ProfileInfoContract;
import com.raltelin.multichat.database.SyncIdContract;
import com.raltelin.multichat.database.UserGroupContract;
import com.raltelin.multichat.parser.ResponseException;
import com.raltelin.multichat.ui.ConversationsList;
import com.raltelin.multichat.ui.ErrorHandler;
import com.raltelin.multichat.ui.ConnectionProgressHandler;
import com.raltelin.multichat.ui.FeedList;
import com.raltelin.multichat.ui.NotificationPhotoActivity;
import com.raltelin.multichat.ui.ProfileActivity;
import com.raltelin.multichat.ui.UnifiedContactList2;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ObjectQueue;
import com.raltelin.multichat.util.SortedStringList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class SessionManager {
    public static List pendingItems = new ArrayList();
    public static boolean connected;
    public static int sessionStatus;
    public static String lastError = "";
    public static HashMap chatsById2 = new HashMap();
    public static HashMap cache = new HashMap();
    public static String authToken;
    public static List pendingSyncs = new ArrayList();
    private static SortedStringList localEventBus = new SortedStringList();
    public static List feedItems = new ArrayList();
    public static String localDisplayName;
    public static boolean newsChanged = false;
    public static boolean commentsEnabled = false;
    public static boolean contactsLoading = false;
    private static TimerTask task;
    private static Timer timer;
    private static Handler handler;
    private final HashMap pendingRequests = new HashMap();
    private final HashMap pendingAcks = new HashMap();
    private int pendingCount = 0;
    private ObjectQueue contactStore = new ObjectQueue();

    ErrorHandler fileTransfer = new ErrorHandler();
    public boolean active = false;
    public ConnectionProgressHandler chatBroadcaster = new ConnectionProgressHandler(fileTransfer);

    public Handler callbackHandler;
    private Listener callback;
    private Listener authListener;
    private Listener chatListener;
    public static Handler friendsHandler;
    private Handler notificationHandler;
    public static Handler handler2;
    private Handler backgroundHandler;
    private boolean hasNewItems;
    private FeedList feedList;
    private UnifiedContactList2 contactList;
    private ConversationsList conversationsList;
    private NotificationPhotoActivity notificationPhotoActivity;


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
            handleServerMessage(6, 11, payload);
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
            syncUnreadNotifications((byte) 4, (byte) 122, payload);
        } else if (decoded.startsWith("<markReadCompleted ")) {
            clearUnreadCount((byte) 4, (byte) 123, payload);
        } else if (decoded.startsWith("<contactSyncList ")) {
            syncContactList(4, 18, payload);
        } else if (decoded.startsWith("<syncContactsCompleted ")) {
            ensureGroupExists(4, 19, payload);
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
            onNewAttendee(4, 36, payload);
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
            sendRefreshMessage(payload);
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
           onPhotoMetadata((byte) 65, (byte) 103, payload);
        } else if (decoded.startsWith("<photoData ")) {
            onPictureData(4, 105, payload);
        } else if (decoded.startsWith("<photo ")) {
            onPictureHeader(4, 104, payload);
        } else if (decoded.startsWith("<commentOnPostSuccessful ")) {
            refreshPhotoViews(payload);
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
             onConversationsList(53, 132, payload);
        } else if (decoded.startsWith("<postSuccessful ")) {
            onPostSuccessful(payload);
        }
    }

    private void postParsedMessage(int scope, int scope2, String payload) {
        try {
            Message msg;
            ProfileClass profile;
            profile = (ProfileClass) ProtocolConverter.parseMessage(payload, scope2);
            msg = new Message();
            msg.what = Integer.parseInt(profile.scope);
            msg.obj = profile.data;
            fileTransfer.sendMessage(msg);
        } catch (ResponseException e) {
            Log.e("SessionManager - onPersonalProfile", "ParserException");
        }
    }

    private void storeNewsList(String payload) {
                 try {
                     News news = (News) ProtocolConverter.parseMessage(payload, 2);
                     Cursor cursor = MultichatApplication.getInstance().getAppContext().getContentResolver().query(AuthorityConstants.customQueryUri, null, "select newsversion from builds", null, null);
                     if (cursor.moveToFirst()) {
                          try {
                              int existingVersion = cursor.getInt(cursor.getColumnIndex("newsversion"));
                              if(news.version > existingVersion) {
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
                     values.put("newsversion", news.version);
                     String precondition = null;
                     int rowsAffected = MultichatApplication.getInstance().getContentResolver().update(BuildsContract.contentUri, values, precondition, null);
                     if (rowsAffected == 0) {
                         MultichatApplication.getInstance().getContentResolver().insert(BuildsContract.contentUri, values);
                         newsChanged = true;
                     }
                   for (NewsItem item : (ArrayList<NewsItem>) news.items) {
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
            SignUpUrl signUp;
            signUp = (SignUpUrl)ProtocolConverter.parseMessage(payload, scope2);
            CommonUtilFunctions.logDebug("MultichatMainActivity", "onSignUpResponse" + signUp.signUpUrl + "------" + signUp.statusMessage);
            Intent myIntent = new Intent(Intent.ACTION_VIEW);

            myIntent.setData(Uri.parse(signUp.signUpUrl));
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MultichatApplication.getInstance().startActivity(myIntent);
        } catch (ResponseException e) {
            Log.e("SessionManager - onSignUpResponse" , "ParserException");
        }
    }

    private void handleUnfollowOk(String payload) {
        String[] params = payload.split("'");
        String whereClause = "profileuserid = " + params[1];
        MultichatApplication.getInstance().getAppContext().getContentResolver().delete(ProfileInfoContract.contentUri, whereClause, null);
        MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(ProfileInfoContract.contentUri, null);
        if (notificationHandler != null && CommonUtilFunctions.getContext() instanceof ProfileActivity)
            notificationHandler.sendEmptyMessageDelayed(52, 500);
    }

    private void openPrivacyStatement(int scope, int scope2, String payload) {
        try {
            SignUpUrl signUp;
            signUp = (SignUpUrl) ProtocolConverter.parseMessage(payload, scope2);
            Intent myIntent = new Intent(Intent.ACTION_VIEW);

            myIntent.setData(Uri.parse(signUp.signUpUrl));
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CommonUtilFunctions.logDebug("MultichatMainActivity", "onPrivacyStatementResponse");
            MultichatApplication.getInstance().startActivity(myIntent);
        } catch (ResponseException e) {
            Log.e("SessionManager - onPrivacyStatementResponse", "ParserException");
        }
    }

    private void handleFollowOk(String payload) {
        String[] params = payload.split("'");
        String whereClause = "profileuserid = " + params[1];
        MultichatApplication.getInstance().getAppContext().getContentResolver().delete(ProfileInfoContract.contentUri, whereClause, null);
        MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(ProfileInfoContract.contentUri, null);
        if (notificationHandler != null && CommonUtilFunctions.getContext() instanceof ProfileActivity)
            notificationHandler.sendEmptyMessageDelayed(50, 500);
    }

    private void handleServerError(int scope, int errorCode, String payload) {
        Message msg;
        Status status;
        try {
            msg = new Message();
            status = (Status)ProtocolConverter.parseMessage(payload, errorCode);
            msg.what = status.errorCode;
            msg.obj = status.message;
            fileTransfer.sendMessage(msg);
            if (status.errorCode == 70510 ||
                status.errorCode == 70511 ||
                status.errorCode == 70512 ||
                status.errorCode == 61000 ||
                status.errorCode == 61001)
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
            String[] selectionArgs = {"Group", String.valueOf(list.serviceId)};
            Cursor cursor = MultichatApplication.getInstance().getContentResolver().query(SyncIdContract.contentUri, null, "type =? and service =? ", selectionArgs, null);
            boolean itemInDB = false;
            if (cursor != null) {
                itemInDB = cursor.getCount() > 0;
                cursor.deactivate();
                cursor.close();
            }
            ContentValues values = new ContentValues();
            values.put("syncid", list.name);
            values.put("service", list.serviceId);
            if (itemInDB) {
                MultichatApplication.getInstance().getAppContext().getContentResolver().update(SyncIdContract.contentUri, values, "type =? and service =? ", selectionArgs);
            } else {
                values.put("type", "Group");
                MultichatApplication.getInstance().getAppContext().getContentResolver().insert(SyncIdContract.contentUri, values);
            }
            for (String key : (Set<String>) (list.values).keySet()) {
                Setting setting = (Setting) (list.values).get(key);
                switch (setting.mode) {
                    case Response:
                        values = new ContentValues();
                        values.put("groupid", CommonUtilFunctions.escapeSql(key));
                        values.put("groupname", CommonUtilFunctions.escapeSql(setting.name));
                        values.put("userservice", list.serviceId);
                        String[] params = {key};
                        // Case-insensitive lookup by group name
                        String selection = "groupname=? COLLATE NOCASE AND userservice=?";
                        String[] selectionArgs0 = {key, String.valueOf(list.serviceId)};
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
                    case Delete:
                        String[] args = {key};
                        MultichatApplication.getInstance().getAppContext().getContentResolver().delete(UserGroupContract.contentUri, "groupid=?", args);
                        break;
                    case Update:
                        values = new ContentValues();
                        values.put("groupname", CommonUtilFunctions.escapeSql(setting.name));
                        values.put("userservice", list.serviceId);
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
            String universalGroupId = CommonUtilFunctions.getGroupName(list.serviceId);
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
                String name = CommonUtilFunctions.getGroupName(list.serviceId);
                values.put("groupid", universalGroupId);
                values.put("groupname", name);
                values.put("userservice", list.serviceId);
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
        if (timer !=null && task !=null) {
            timer.cancel();
            task.cancel();
        }

    }

}
