/*
 * Turns protocol messages into content-provider writes, shared in-memory lists and UI signals.
 * Each on* handler takes a type code j and a payload string s, has ProtocolConverter.parseMessage
 * build a typed object, and then writes rows through MultichatApplication's ContentResolver or
 * fills a static list. After writing, a handler calls notifyChange on the matching contract URI so
 * observers reload. Sync dates, the unread count and the cached lists are static fields, so every
 * instance reads and changes the same values. Other messages only forward a signal to Handlers or
 * listeners, start an upload or open a web dialog.
 */
package com.raltelin.multichat.session;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.raltelin.multichat.MPNotificationManager;
import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.database.FeedWithTagContract;
import com.raltelin.multichat.database.FeedsContract;
import com.raltelin.multichat.database.FeedsNotificationContract;
import com.raltelin.multichat.database.FileTransferContract;
import com.raltelin.multichat.database.NotReadNotificationCountContract;
import com.raltelin.multichat.database.SyncIdContract;
import com.raltelin.multichat.parser.ResponseException;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.ui.FriendsFollowersFollowedActivity;
import com.raltelin.multichat.ui.NotificationActivity;
import com.raltelin.multichat.ui.NotificationPhotoActivity;
import com.raltelin.multichat.ui.PhotoFragment;
import com.raltelin.multichat.ui.PhotoPager;
import com.raltelin.multichat.ui.PostActivity;
import com.raltelin.multichat.ui.WebDialog;
import com.raltelin.multichat.util.AlbumCacheManager;
import com.raltelin.multichat.util.Base64Util;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.FavoritesManager;
import com.raltelin.multichat.util.ImageCache;
import com.raltelin.multichat.util.ItemList;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * All list, date and counter fields are static and so shared by every instance; only
 * callbackHandler, the flags and the two listeners belong to one instance.
 */
public class SessionManager {

    /**
     * Running unread-notification count kept by onNotificationList. It is written to the not-read
     * table and passed to MPNotificationManager.
     */
    public static int sessionStatus = 0;
    public static List pendingItems = new ArrayList();
    public static String lastError = "";
    /**
     * Gets what 0 and, when the payload contains "eol", 1 as delayed empty messages from
     * sendFriendsUpdate and sendNotificationUpdate.
     */
    public static Handler friendsHandler ;
    public static  Handler handler2;
    /**
     * Set from category.name when a notification list arrives with no entries. An empty value
     * resets sessionStatus to 0.
     */
    public static String localDisplayName;
    public static HashMap chatsById2 = new HashMap();
    public static HashMap cache = new HashMap();
    /**
     * Set to true when a notification of type "F" is stored. Nothing shown here sets it back to
     * false.
     */
    public static boolean hasFollowNotification = false;
    /**
     * Holds the comment thread for the item on screen. onCommentList clears and refills it when a
     * response brings entries.
     */
    public static List commentList  = new ArrayList();
    /**
     * Location entries from onChatMessageList, with at most one entry per id.
     */
    public static ItemList chatMessages = new ItemList();
    /**
     * MediaItem entries from onPhotoList, with at most one entry per id.
     */
    private static ItemList localEventBus = new ItemList() ;
    /**
     * Photo comments gathered by onPhotoCommentList. They are never cleared here and are re-sorted
     * after each batch.
     */
    public static List feedItems = new ArrayList();
    /**
     * Replaced by category.name whenever a notification list arrives with at least one entry.
     */
    public static String authToken;
    /**
     * Newest sync date for service 5, and below it the oldest date seen for that service.
     */
    public static Date lastLoginTime = null;
    public static Date earliestNotificationDate = null;
    /**
     * The same pair of dates for service 6.
     */
    public static Date lastSyncTime = null;
    public static Date earliestFeedDate = null;
    public static boolean newsChanged = false;
    /**
     * A one-shot switch. The next unread comment thread goes to AlbumCacheManager.sendPhotoList,
     * and then onCommentList sets the switch back to false.
     */
    public static boolean receivingEnabled = false;
    public static boolean commentsEnabled = false;

    /**
     * Receives message 55 from onNotificationList whenever sessionStatus is nonzero.
     */
    public Handler callbackHandler;
    /**
     * hasNewItems starts false by Java default. hasNewFeeds and hasNewComments are set from the
     * first two characters by parseFlags.
     */
    private boolean hasNewItems,
    hasNewFeeds = false,
    hasNewComments = false;
    private int retryCount = 0;
    /**
     * onFinished is called on callback by notifyFeedsListener and on authListener by
     * notifyNotificationListener. Either call is skipped when its listener is null.
     */
    private Listener callback, authListener;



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
                if(roster.service == 5)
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

                if(roster.service == 6)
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
                String[] commentParam = new String[]{"Feed", String.valueOf(roster.service)};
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
                cv.put("service", roster.service);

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
                    if(!feedEntry.type.equalsIgnoreCase("sy")) {

                        ContentValues values = new ContentValues();

                        values.put("feedid", feedId);
                        values.put("feednetwork", roster.service);
                        values.put("feedwallowner", feedEntry.wallOwner);
                        values.put("feeduserid", feedEntry.userId);
                        values.put("feedusertype", feedEntry.userType);
                        // Only the user name and the reply-to value go through escapeSql. The
                        // other strings are stored as received.
                        values.put("feedusername", CommonUtilFunctions.escapeSql(feedEntry.userName));
                        values.put("feedtext", feedEntry.text);
                        values.put("feedtextcomplete", feedEntry.text);
                        values.put("feeddate", feedEntry.date);
                        values.put("feedinreplyto", CommonUtilFunctions.escapeSql(feedEntry.inReplyTo));
                        // The flags arrive as "t" or other text and become booleans. For example,
                        // "T" gives true because the check ignores case, and "f" gives false.
                        values.put("feedfavorited", (feedEntry.favorited.equalsIgnoreCase("t") ? true : false));
                        values.put("feedsharescount", feedEntry.sharesCount);
                        values.put("feedlikescount", feedEntry.likesCount);
                        values.put("feedtype", (feedEntry.type == null ? "unknown" : feedEntry.type));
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
                        sendPhotoRequest(roster.service, "S", feedEntry.pictureUserId);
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
                    values.put("notificationservice", category.service);
                    values.put("notificationtype", info.email);
                    values.put("notificationownerid", info.phone);
                    values.put("notificationownername", info.updatedAt);
                    values.put("notificationownerimageid", info.city);
                    values.put("notificationownertype", info.status);
                    values.put("notificationtext", info.state);
                    values.put("notificationpostphotoalbumuserid", info.zip);
                    values.put("notificationpostownerid", info.bio);
                    values.put("notificationdate", info.country);
                    MultichatApplication.getInstance().getAppContext().getContentResolver().insert(FeedsNotificationContract.contentUri, values);
                    // For "F", zip and bio are also passed to updateMessageText together with the
                    // service.
                    hasFollowNotification = true;
                    updateMessageText(info.zip, info.bio, category.service);
                } else if (info.email.equalsIgnoreCase("P") || info.email.equalsIgnoreCase("A") || info.email.equalsIgnoreCase("U")) {

                    values.put("notificationid", notId);
                    values.put("notificationrealid", info.nickname);
                    values.put("notificationservice", category.service);
                    values.put("notificationtype", info.email);
                    values.put("notificationownerid", info.phone);
                    values.put("notificationownername", info.updatedAt);
                    values.put("notificationownerimageid", info.city);
                    values.put("notificationownertype", info.status);
                    values.put("notificationtext", info.state);
                    // "P", "A" and "U" notifications also store the photo-album owner fields.
                    values.put("notificationpostphotoalbumuserid", info.photoAlbumUserId);
                    values.put("notificationphotoalbumuserownername", info.photoAlbumOwnerName);
                    values.put("notificationphotoalbumuserownerid", info.photoAlbumOwnerId);
                    values.put("notificationphotoalbumuserownertype", info.photoAlbumOwnerType);
                    values.put("notificationdate", info.country);
                    MultichatApplication.getInstance().getAppContext().getContentResolver().insert(FeedsNotificationContract.contentUri, values);

                } else {

                    values.put("notificationid", notId);
                    values.put("notificationrealid", info.nickname);
                    values.put("notificationservice", category.service);
                    values.put("notificationtype", info.email);
                    values.put("notificationownerid", info.phone);
                    values.put("notificationownername", info.updatedAt);
                    values.put("notificationownerimageid", info.city);
                    values.put("notificationownertype", info.status);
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
                byte[] data = new byte[input.available()];
                input.read(data);
                String base64Content = new String(Base64Util.encodeBytes(data));
                FileTransferMessage fileTransferMsg = new FileTransferMessage(new Scope());
                fileTransferMsg.srcNetwork = service;
                fileTransferMsg.recipientId = chatId;
                fileTransferMsg.sessionId = syncId;
                fileTransferMsg.msgId = imageId;
                fileTransferMsg.mimeData = base64Content;
                // The file name is carried in conversationId, and the row's SyncId in sessionId.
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
                                if (!chatMsg.id.equals(feedId)) {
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
                                if(!mediaItem.id.equals(feedId))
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

}
