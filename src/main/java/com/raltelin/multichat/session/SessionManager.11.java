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
package com.raltelin.multichat.session;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Message;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.database.AccountsContract;
import com.raltelin.multichat.database.ChatInfoContract;
import com.raltelin.multichat.database.FeedsContract;
import com.raltelin.multichat.database.FeedsNotificationContract;
import com.raltelin.multichat.database.FileTransferContract;
import com.raltelin.multichat.database.MessageContract;
import com.raltelin.multichat.database.RosterContract;
import com.raltelin.multichat.database.UserGroupContract;
import com.raltelin.multichat.model.AccountValue;
import com.raltelin.multichat.model.Contact;
import com.raltelin.multichat.network.QueuedRequest;
import com.raltelin.multichat.network.RequestScheduler;
import com.raltelin.multichat.ui.ChatWindowActivity;
import com.raltelin.multichat.ui.ConversationsList;
import com.raltelin.multichat.ui.FeedList;
import com.raltelin.multichat.ui.NotificationPhotoActivity;
import com.raltelin.multichat.ui.UiState;
import com.raltelin.multichat.ui.UnifiedContactList2;
import com.raltelin.multichat.util.CacheEntry;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ImageCache;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds per-session bookkeeping maps and references to UI screens registered through setters.
 * Request-sending methods keep no state here beyond what the scheduler queues.
 */
public class SessionManager {
   /**
    * Keyed by String with values read as PayloadWriter; clearByService removes entries whose level
    * equals the service being cleared.
    */
   private final HashMap pendingRequests = new HashMap();
   /**
    * Same shape and pruning rule as pendingRequests, kept as a separate map so the two sets can be
    * cleared independently.
    */
   private final HashMap pendingAcks = new HashMap();
   /**
    * Written only through the synchronized setRunning, so writers hold this object's lock.
    */
   boolean active2 = false;
   UiState uiState = new UiState();
   private int retryCount = 0;
   private Listener authListener;
   private UnifiedContactList2 contactList;
   private FeedList feedList;
   private NotificationPhotoActivity notificationPhotoActivity;
   private ConversationsList conversationsList;
   /**
    * Static, so one list is shared by every SessionManager instance and outlives any single one.
    */
   public static List pendingItems = new ArrayList();
   /**
    * Static map shared across instances; nothing in this class reads or clears it.
    */
   public static HashMap cache = new HashMap();

   /**
    * Keys are expected to end in a "__" part holding a numeric service, which clearByService
    * parses when pruning by service.
    */
   private Map pendingKeys = new HashMap();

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
                 CommonUtilFunctions.getServicePath(fileTransfer.service),
                 MultichatApplication.getInstance().incrementCounter(),
                 MultichatApplication.getInstance().getConnectionState());
         RequestScheduler.getInstance().enqueue(new QueuedRequest(fileTransfer, entity.toString(), url, 1, 36, 0, 2));
      }
      ContentValues args = new ContentValues();
      args.put("messagetype", (byte) 1);
      args.put("chatid", fileTransfer.chatId);
      args.put("conversationid", fileTransfer.conversationId);
      args.put("syncid", fileTransfer.syncId);
      args.put("userservice", fileTransfer.service);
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
      args1.put("Size", fileTransfer.size);
      // State 25 and progress 0 are written on both insert and update, so an update resets the
      // stored progress to 0.
      args1.put("state", 25);
      args1.put("progressStatus", 0);
      args1.put("Service", fileTransfer.service);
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
              CommonUtilFunctions.getServicePath(profile.service), MultichatApplication.getInstance().incrementCounter(),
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
      args.put("userservice", message.service);
      args.put("message", message.text);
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
              CommonUtilFunctions.getServicePath(message.service), MultichatApplication.getInstance().incrementCounter(),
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
         args.put("userservice", message.service);
         args.put("conversationid", message.conversationId);
         args.put("issingle", true);
         args.put("ispending", true);
         MultichatApplication.getInstance().getAppContext().getContentResolver().insert(ChatInfoContract.contentUri, args);
         MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(ChatInfoContract.contentUri, null);
         contact.deactivate();
         contact.close();
         // For service 2 the group is inserted only when no row with that id exists yet, so
         // repeated calls create it once.
         if (message.service == 2) {
            where = "groupid='conversation_list_id'";
            Cursor userGroup = MultichatApplication.getInstance().getAppContext().getContentResolver().query(UserGroupContract.contentUri, null, where, null, null);
            if (userGroup.getCount() == 0) {
               ContentValues groupArgs = new ContentValues();
               groupArgs.put("groupid", "conversation_list_id");
               groupArgs.put("groupname", "Conversation List");
               groupArgs.put("userservice", message.service);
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
      // Any isEncrypted value other than 1 is stored as 0, so the column only ever holds 0 or 1.
      if (account.isEncrypted == 1) {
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
              CommonUtilFunctions.getServicePath(service), MultichatApplication.getInstance().incrementCounter(),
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
              CommonUtilFunctions.getServicePath(service), MultichatApplication.getInstance().incrementCounter(),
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
      conversation.service = service;
      conversation.name = name;
      conversation.email = user;
      String entity = ProtocolConverter.serialize(conversation, (byte) 48);
      String url = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s", MultichatApplication.getInstance().getCampaignId(),
              CommonUtilFunctions.getServicePath(conversation.service), MultichatApplication.getInstance().incrementCounter(),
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
         Contact contact = new Contact();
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
         String[] languagesArray = CommonUtilFunctions.splitGroupIds(campaignId);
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
              CommonUtilFunctions.getServicePath(service), MultichatApplication.getInstance().incrementCounter(),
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
              CommonUtilFunctions.getServicePath(service), MultichatApplication.getInstance().incrementCounter(),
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
      conversation.service = 6;
      String entity = ProtocolConverter.serialize(conversation, (byte) 72);
      String url = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s", MultichatApplication.getInstance().getCampaignId(),
              CommonUtilFunctions.getServicePath(6), MultichatApplication.getInstance().incrementCounter(),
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
    * Synchronized so writes to active2 happen under this object's lock.
    */
   public synchronized void setRunning(boolean running) {
      active2 = running;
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
              CommonUtilFunctions.getServicePath(service), MultichatApplication.getInstance().incrementCounter(),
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
      conversation.service = service;
      conversation.userId = campaignId;
      conversation.count = offset;
      conversation.syncId = groupId;
      conversation.lastId = lastFeedId;
      String entity = ProtocolConverter.serialize(conversation, (byte) 64);
      String url = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s", MultichatApplication.getInstance().getCampaignId(),
              CommonUtilFunctions.getServicePath(service), MultichatApplication.getInstance().incrementCounter(),
              MultichatApplication.getInstance().getConnectionState());
      RequestScheduler.getInstance().enqueue(new QueuedRequest(conversation, entity.toString(), url, 1, 64, 100, 3));
   }

   /**
    * The campaign id goes into name and size into role. The two queued requests differ only in
    * their last argument, which is 3 when the serialized text contains size='L' and 2 otherwise.
    */
   public void sendPhotoRequest(int service, String campaignId, String size) {
      Profile conversation = new Profile(new Scope());
      conversation.service = service;
      conversation.name = campaignId;
      conversation.role = size;
      String entity = ProtocolConverter.serialize(conversation, (byte) 55);
      String url = String.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s", MultichatApplication.getInstance().getCampaignId(),
              CommonUtilFunctions.getServicePath(service), MultichatApplication.getInstance().incrementCounter(),
              MultichatApplication.getInstance().getConnectionState());
      // The check is a plain substring test on the serialized text, so it depends on how
      // ProtocolConverter writes the entity.
      if (entity.contains("size='L'")) {
         RequestScheduler.getInstance().enqueue(new QueuedRequest(conversation, entity.toString(), url, 1, 55, 93, 3));
      } else {
         RequestScheduler.getInstance().enqueue(new QueuedRequest(conversation, entity.toString(), url, 1, 55, 93, 2));
      }
   }

}
