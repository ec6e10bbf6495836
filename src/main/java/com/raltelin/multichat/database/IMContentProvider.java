/*
 * Routes content URIs under AuthorityConstants.authority to tables of the SQLite database that
 * DatabaseHelper opens, serving query, insert, update, delete, bulkInsert and getType. Two static
 * blocks build the shared state once at class load: a UriMatcher that turns each path into an
 * integer code, and identity projection maps that query installs when a caller passes no
 * projection. Each data method matches the URI, picks the table and where clause in a switch, then
 * calls SQLiteDatabase or SQLiteQueryBuilder. onCreate must run first, because it creates
 * dbHelper, which every other method reads. Exceptions are logged and turned into 0 or null,
 * except in bulkInsert.
 */
package com.raltelin.multichat.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.ui.ChatWindowActivity;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.FavoritesManager;

import java.util.HashMap;

/**
 * Most failures, including unknown URIs, are caught inside each method, so callers see 0 rows, a
 * null Uri or a null Cursor rather than an exception; bulkInsert is the one path that lets
 * exceptions reach the caller.
 */
public class IMContentProvider extends ContentProvider
{

	/**
	 * Created in onCreate and shared by every request; any call made before onCreate has set it
	 * fails on a null reference, which the catch blocks log (bulkInsert has none and lets it
	 * escape).
	 */
	private DatabaseHelper dbHelper;

	/**
	 * Type values for accounts table
	 */
	private static final int ACCOUNTS = 1;

	/**
	 * Code for a path such as "accounts/7": the second path segment is read as the row _id in
	 * delete, query and update.
	 */
	private static final int ACCOUNTS_ALIAS_ID = 2;

	/**
	 * Type values for roster table
	 */
	private static final int ROSTER = 3;

	/**
	 * Code for "roster/<number>"; delete, query and update build "_id=<number>" from it, and query
	 * also makes the result distinct.
	 */
	private static final int ROSTER_ALIAS_ID = 4;

	/**
	 * Code for the "rostergroup" path; only query has a case for it, where it joins roster to
	 * usergroup, so insert, update and delete reach their default branches.
	 */
	private static final int ROSTER_GROUP = 21;

	/**
	 * Type values for usergroup table
	 */

	private static final int USER_GROUP = 5;

	/**
	 * Type values for contact image table
	 */
	private static final int CONTACTIMAGE = 6;

	/**
	 * Code for "contactimage/<number>", used like ACCOUNTS_ALIAS_ID to address one contactimage
	 * row by _id.
	 */
	private static final int CONTACTIMAGE_ID = 7;

	/**
	 * Type values for message table
	 */
	private static final int MESSAGE = 8;

	private static final int MESSAGE_ID = 9;

	/**
	 * Type values for messagetag table
	 */
	private static final int MESSAGE_TAG = 28;

	/**
	 * Type values for userstatus table
	 */
	private static final int USER_STATUS = 10;

	/**
	 * Type values for contactinfo table
	 */
	private static final int CONTACTS_INFO = 20;

	/**
	 * Custom Query
	 */
	private static final int CUSTOM_QUERY = 15;

	/**
	 * Type values for notification table
	 */

	private static final int NOTIFICATION = 16;

	/**
	 * Type values for syncid table
	 */
	private static final int SYNCID = 23;

	/**
	 * for file transfer table
	 * 
	 * Type values for Chatinfo table
	 */
	private static final int FILETRANSFER = 22;

	/**
	 * Code for the "chatinfo" path; the Javadoc just above mentions both file transfer and chat
	 * info, while FILETRANSFER and CHATINFO are separate codes.
	 */
	private static final int CHATINFO = 24;

	/**
	 * Type values for contract table
	 */
	private static final int CONTRACT = 25;

	/**
	 * Type values for profileinfo table
	 */
	private static final int PROFILE_INFO = 26;

	/**
	 * Type values for allpictures table
	 */
	private static final int ALLPICTURES = 29;
	/**
	 * Type values for builds table
	 */
	private static final int BUILDS = 30;
	/**
	 * Type values for feeds table
	 */
	private static final int FEEDS = 31;

	/**
	 * Type values for userFeeds table
	 */
	private static final int USER_FEEDS = 33;

	/**
	 * Code for the path "albumpictureslikes", which is also the table name in every method, not a
	 * name built from this constant.
	 */
	private static final int ALBUMPICLIKED = 34;

	/**
	 * Code for the "feedsnotification" path; insert uses insertOrThrow for this table only, so a
	 * failed row is logged and yields null.
	 */
	private static final int FEEDS_NOTIFICATION = 35;

	/**
	 * Code for "notreadnotificationcount"; getType has no case for it, so its MIME type comes back
	 * null.
	 */
	private static final int NOTREAD_NOTIFICATION_COUNT = 36;

	/**
	 * Code for the "news" path and table.
	 */
	private static final int NEWS = 37;

	/**
	 * Code for the "feedattach" path and table.
	 */
	private static final int FEED_ATTACH = 38;
	/**
	 * Code for the "feedwithtag" path and table.
	 */
	private static final int FEED_WITHTAG = 39;

	/**
	 * URI matcher
	 */
	private static final UriMatcher uriMatcher;
	/**
	 * Runs once at class load, before the projection-map block below, so the matcher is ready
	 * before any provider call.
	 */
	static
	{
		// Paths not added below match as UriMatcher.NO_MATCH (-1), which no case uses, so they
		// always fall to the default branch of each switch.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AuthorityConstants.authority, "accounts", ACCOUNTS);
		// "#" accepts only a numeric segment: "accounts/7" matches ACCOUNTS_ALIAS_ID, while
		// "accounts/abc" gives NO_MATCH.
		uriMatcher.addURI(AuthorityConstants.authority, "accounts/#", ACCOUNTS_ALIAS_ID);

		uriMatcher.addURI(AuthorityConstants.authority, "roster", ROSTER);
		// Matching compares whole path segments, so "rostergroup" is its own path and not a prefix
		// of "roster"; the order of these three lines does not change which code a URI gets.
		uriMatcher.addURI(AuthorityConstants.authority, "rostergroup", ROSTER_GROUP);
		uriMatcher.addURI(AuthorityConstants.authority, "roster/#", ROSTER_ALIAS_ID);

		uriMatcher.addURI(AuthorityConstants.authority, "contactimage", CONTACTIMAGE);
		uriMatcher.addURI(AuthorityConstants.authority, "contactimage/#", CONTACTIMAGE_ID);

		// Only insert and getType have a case for this code; query, update and delete reach their
		// default branches for "messagetag".
		uriMatcher.addURI(AuthorityConstants.authority, "messagetag", MESSAGE_TAG);

		uriMatcher.addURI(AuthorityConstants.authority, "usergroup", USER_GROUP);

		uriMatcher.addURI(AuthorityConstants.authority, "status", USER_STATUS);

		// Paths below have no "#" form, so their rows can only be addressed through a selection
		// string.
		uriMatcher.addURI(AuthorityConstants.authority, "contactinfo", CONTACTS_INFO);

		// query runs the caller's selection string itself as the SQL statement for this code; no
		// other method handles it.
		uriMatcher.addURI(AuthorityConstants.authority, "customquery", CUSTOM_QUERY);

		uriMatcher.addURI(AuthorityConstants.authority, "notification", NOTIFICATION);

		uriMatcher.addURI(AuthorityConstants.authority, "syncid", SYNCID);

		uriMatcher.addURI(AuthorityConstants.authority, "message", MESSAGE);
		// The file-transfer table uses mixed-case column names, as its projection map below shows.
		uriMatcher.addURI(AuthorityConstants.authority, "filetransfer", FILETRANSFER);
		uriMatcher.addURI(AuthorityConstants.authority, "chatinfo", CHATINFO);
		uriMatcher.addURI(AuthorityConstants.authority, "contract", CONTRACT);
		uriMatcher.addURI(AuthorityConstants.authority, "profileinfo", PROFILE_INFO);
		uriMatcher.addURI(AuthorityConstants.authority, "allpictures", ALLPICTURES);
		uriMatcher.addURI(AuthorityConstants.authority, "builds", BUILDS);
		uriMatcher.addURI(AuthorityConstants.authority, "feeds", FEEDS);
		// The "userfeeds" path maps to its own table, but query reuses the feeds projection map
		// for it.
		uriMatcher.addURI(AuthorityConstants.authority, "userfeeds", USER_FEEDS);
		uriMatcher.addURI(AuthorityConstants.authority, "albumpictureslikes", ALBUMPICLIKED);
		uriMatcher.addURI(AuthorityConstants.authority, "feedsnotification", FEEDS_NOTIFICATION);
		// This code backs a table whose map holds only _id and notreadcount.
		uriMatcher.addURI(AuthorityConstants.authority, "notreadnotificationcount", NOTREAD_NOTIFICATION_COUNT);
		uriMatcher.addURI(AuthorityConstants.authority, "news", NEWS);
		uriMatcher.addURI(AuthorityConstants.authority, "feedattach", FEED_ATTACH);
		uriMatcher.addURI(AuthorityConstants.authority, "feedwithtag", FEED_WITHTAG);
		
		
	}

	/**
	 * Each map sends a column name to the same name. query installs one only when the caller's
	 * projection is null; SQLiteQueryBuilder then selects the map's values, so the map fixes the
	 * default column list for that table.
	 */
	private static HashMap rosterProjectionMap;

	private static HashMap accountsProjectionMap;

	private static HashMap messageTagProjectionMap;

	private static HashMap userGroupProjectionMap;

	private static HashMap contactInfoProjectionMap;

	private static HashMap contactImageProjectionMap;

	private static HashMap messageProjectionMap;

	private static HashMap notificationProjectionMap;

	private static HashMap fileTransferProjectionMap;

	private static HashMap syncIdProjectionMap;

	private static HashMap chatInfoProjectionMap;

	private static HashMap contractProjectionMap;

	private static HashMap profileInfoProjectionMap;

	private static HashMap allPicturesProjectionMap;

	private static HashMap buildsProjectionMap;

	private static HashMap feedsProjectionMap;
	
	/**
	 * Maps from here on follow the same identity pattern and are read only by query.
	 */
	private static HashMap albumPictureLikesProjectionMap;
	private static HashMap feedsNotificationProjectionMap;
	private static HashMap notReadNotificationCountProjectionMap;
	private static HashMap newsProjectionMap;
	private static HashMap feedAttachProjectionMap;
	private static HashMap feedWithTagProjectionMap;
	
	/**
	 * Runs at class load after the matcher block, so all maps are filled before onCreate or any
	 * data method runs.
	 */
	static
	{
		/**
		 * Accounts Table Projection Maps
		 */
		accountsProjectionMap = new HashMap();
		// Used by the ACCOUNTS query case; a null projection on accounts returns all seventeen
		// listed columns, password and secret included.
		accountsProjectionMap.put("_id", "_id");
		accountsProjectionMap.put("service", "service");
		accountsProjectionMap.put("userid", "userid");
		accountsProjectionMap.put("username", "username");
		accountsProjectionMap.put("password", "password");
		accountsProjectionMap.put("secret", "secret");
		accountsProjectionMap.put("rememberpassword", "rememberpassword");
		accountsProjectionMap.put("alias", "alias");
		accountsProjectionMap.put("autosignin", "autosignin");
		accountsProjectionMap.put("presencecode", "presencecode");
		accountsProjectionMap.put("statusmsg", "statusmsg");
		accountsProjectionMap.put("loginstate", "loginstate");
		accountsProjectionMap.put("isencrypted", "isencrypted");
		accountsProjectionMap.put("spaceurl", "spaceurl");
		accountsProjectionMap.put("imagesize", "imagesize");
		accountsProjectionMap.put("imageformat", "imageformat");
		accountsProjectionMap.put("imagedata", "imagedata");

		/**
		 * Roster Table Projection Maps
		 */
		rosterProjectionMap = new HashMap();
		// Used by both the ROSTER and ROSTER_GROUP query cases; in the join the same names are
		// resolved against both joined tables.
		rosterProjectionMap.put("_id", "_id");
		rosterProjectionMap.put("contactid", "contactid");
		rosterProjectionMap.put("username", "username");
		rosterProjectionMap.put("groupid", "groupid");
		rosterProjectionMap.put("ismobileenabled", "ismobileenabled");
		rosterProjectionMap.put("ismessengeruser", "ismessengeruser");
		rosterProjectionMap.put("ismobilelogin", "ismobilelogin");
		rosterProjectionMap.put("status", "status");
		rosterProjectionMap.put("displayname", "displayname");
		rosterProjectionMap.put("customstate", "customstate");
		rosterProjectionMap.put("isblocked", "isblocked");
		rosterProjectionMap.put("previouslyblocked", "previouslyblocked");
		rosterProjectionMap.put("haspicture", "haspicture");
		rosterProjectionMap.put("email", "email");
		rosterProjectionMap.put("userservice", "userservice");
		rosterProjectionMap.put("chatstate", "chatstate");
		rosterProjectionMap.put("conferencestate", "conferencestate");
		rosterProjectionMap.put("picid", "picid");
		rosterProjectionMap.put("messagerowid", "messagerowid");
		rosterProjectionMap.put("presence", "presence");
		rosterProjectionMap.put("mergedstatus", "mergedstatus");
		rosterProjectionMap.put("emailcompared", "emailcompared");
		rosterProjectionMap.put("deleterequestsent", "deleterequestsent");
		rosterProjectionMap.put("iscontactselected", "iscontactselected");
		rosterProjectionMap.put("istempcontact", "istempcontact");
		rosterProjectionMap.put("isfavorite", "isfavorite");
		
		/**
         * MessageTag Table Projection Maps
         */
        messageTagProjectionMap = new HashMap();
        messageTagProjectionMap.put("_id", "_id");
        messageTagProjectionMap.put("feedid", "feedid");
        messageTagProjectionMap.put("userid", "userid");
        messageTagProjectionMap.put("username", "username");        
		messageTagProjectionMap.put("usertype", "usertype");
		messageTagProjectionMap.put("txtindex", "txtindex");		
		messageTagProjectionMap.put("lenght", "lenght");

        
        /**
		 * UserGroup Table Projection Maps
		 */
		userGroupProjectionMap = new HashMap();
		// Used by the USER_GROUP query case, which also groups by the caller's sort order.
		userGroupProjectionMap.put("_id", "_id");
		userGroupProjectionMap.put("groupid", "groupid");
		userGroupProjectionMap.put("groupname", "groupname");
		userGroupProjectionMap.put("userservice", "userservice");
		userGroupProjectionMap.put("others", "others");
		userGroupProjectionMap.put("priority", "priority");
		
		/**
		 * Profile Info Table Projection Maps
		 */
		profileInfoProjectionMap = new HashMap();
		// Used by the PROFILE_INFO query case; every column here has the "profile" prefix except
		// _id.
		profileInfoProjectionMap.put("_id", "_id");		
		profileInfoProjectionMap.put("profileservice", "profileservice");
		profileInfoProjectionMap.put("profileuserid", "profileuserid");
		profileInfoProjectionMap.put("profileusername", "profileusername");
		profileInfoProjectionMap.put("profilescreenname", "profilescreenname");
		profileInfoProjectionMap.put("profileusertype", "profileusertype");			
		profileInfoProjectionMap.put("profilegender", "profilegender");
		profileInfoProjectionMap.put("profilebirthday", "profilebirthday");
		profileInfoProjectionMap.put("profilepichash", "profilepichash");
		profileInfoProjectionMap.put("profiledefaultpic", "profiledefaultpic");
		profileInfoProjectionMap.put("profilelocation", "profilelocation");
		profileInfoProjectionMap.put("profilework", "profilework");
		profileInfoProjectionMap.put("profilefollowers", "profilefollowers");
		profileInfoProjectionMap.put("profilefriends", "profilefriends");
		profileInfoProjectionMap.put("profilecategory", "profilecategory");
		profileInfoProjectionMap.put("profilestatusescount", "profilestatusescount");		
		profileInfoProjectionMap.put("profileisfriend", "profileisfriend");
		profileInfoProjectionMap.put("profileisfollower", "profileisfollower");
		profileInfoProjectionMap.put("profileisfollowing", "profileisfollowing");		
		profileInfoProjectionMap.put("profileisfavorite", "profileisfavorite");	
		/**
		 * All Pictures Table Projection Maps
		 */
		allPicturesProjectionMap = new HashMap();
		// Default column list for "allpictures" queries, including the raw data column with the
		// image bytes.
		allPicturesProjectionMap.put("_id", "_id");
		allPicturesProjectionMap.put("imageid", "imageid");
		allPicturesProjectionMap.put("size", "size");
		allPicturesProjectionMap.put("type", "type");
		allPicturesProjectionMap.put("data", "data");		
		allPicturesProjectionMap.put("sizerequested", "sizerequested");
		allPicturesProjectionMap.put("service", "service");
		allPicturesProjectionMap.put("isfriend", "isfriend");
		allPicturesProjectionMap.put("isuserpic", "isuserpic");		
		allPicturesProjectionMap.put("isfavorite", "isfavorite");		
		/**
		 * Contact Image Table Projection Map
		 */
		contactImageProjectionMap = new HashMap();
		// Default column list for the CONTACTIMAGE case; the CONTACTIMAGE_ID case sets no map and
		// uses the caller's projection as given.
		contactImageProjectionMap.put("_id", "_id");
		contactImageProjectionMap.put("contactid", "contactid");
		contactImageProjectionMap.put("service", "service");
		contactImageProjectionMap.put("size", "size");
		contactImageProjectionMap.put("type", "type");
		contactImageProjectionMap.put("data", "data");		

		/**
		 * Contact Info Table Projection Map
		 */
		contactInfoProjectionMap = new HashMap();
		// Default column list for contactinfo queries with a null projection.
		contactInfoProjectionMap.put("_id", "_id");
		contactInfoProjectionMap.put("contactfirstname", "contactfirstname");
		contactInfoProjectionMap.put("contactlastname", "contactlastname");
		contactInfoProjectionMap.put("contactdisplayname", "contactdisplayname");
		contactInfoProjectionMap.put("contactemail", "contactemail");
		contactInfoProjectionMap.put("contactaddress", "contactaddress");
		contactInfoProjectionMap.put("contactphonenumber", "contactphonenumber");
		contactInfoProjectionMap.put("contactbirthday", "contactbirthday");
		contactInfoProjectionMap.put("contactidentifier", "contactidentifier");
		contactInfoProjectionMap.put("contactstatusmessage", "contactstatusmessage");
		contactInfoProjectionMap.put("contactgroupid", "contactgroupid");
		contactInfoProjectionMap.put("contactusername", "contactusername");
		contactInfoProjectionMap.put("contactquickname", "contactquickname");
		contactInfoProjectionMap.put("iscontactselected", "iscontactselected");
		contactInfoProjectionMap.put("uidisplayname", "uidisplayname");
		contactInfoProjectionMap.put("deleterequestsent", "deleterequestsent");		

		/**
		 * Notification Table Projection Map
		 */
		notificationProjectionMap = new HashMap();
		// Default column list for notification queries.
		notificationProjectionMap.put("_id", "_id");
		notificationProjectionMap.put("notificationid", "notificationid");
		notificationProjectionMap.put("notificationtype", "notificationtype");
		notificationProjectionMap.put("notificationchatid", "notificationchatid");
		notificationProjectionMap.put("notificationusername", "notificationusername");
		notificationProjectionMap.put("notificationdisplayname", "notificationdisplayname");
		notificationProjectionMap.put("notificationcontactid", "notificationcontactid");
		notificationProjectionMap.put("notificationcount", "notificationcount");
		notificationProjectionMap.put("notificationtitle", "notificationtitle");
		notificationProjectionMap.put("notificationmessage", "notificationmessage");
		notificationProjectionMap.put("filetransferid", "filetransferid");
		notificationProjectionMap.put("mailid", "mailid");
		notificationProjectionMap.put("folderid", "folderid");		
		notificationProjectionMap.put("requestsent", "requestsent");
		notificationProjectionMap.put("service", "service");

		/**
		 * Message Table Projection Map
		 */
		messageProjectionMap = new HashMap();
		// Default column list for message queries; a null projection together with the contactid
		// grouping in query yields these columns from one row of each contact group.
		messageProjectionMap.put("_id", "_id");
		messageProjectionMap.put("userservice", "userservice");
		messageProjectionMap.put("contactid", "contactid");
		messageProjectionMap.put("chatid", "chatid");
		messageProjectionMap.put("conversationid", "conversationid");
		messageProjectionMap.put("syncid", "syncid");
		messageProjectionMap.put("message", "message");
		messageProjectionMap.put("displayname", "displayname");
		messageProjectionMap.put("self", "self");
		messageProjectionMap.put("ispending", "ispending");
		messageProjectionMap.put("timestamp", "timestamp");
		messageProjectionMap.put("messagetype", "messagetype");
		messageProjectionMap.put("filetransferid", "filetransferid");
		messageProjectionMap.put("filename", "filename");
		messageProjectionMap.put("isofflinemessage", "isofflinemessage");
		messageProjectionMap.put("errcode", "errcode");

		/**
		 * File Transfer Table Projection Map
		 */
		fileTransferProjectionMap = new HashMap();
		// This map has no _id key, so a null projection on filetransfer returns only these eleven
		// columns; SQLite treats column names without regard to case, so "chatId" and "chatid"
		// name the same column.
		fileTransferProjectionMap.put("chatId", "chatId");
		fileTransferProjectionMap.put("SyncId", "SyncId");
		fileTransferProjectionMap.put("FileName", "FileName");
		fileTransferProjectionMap.put("TransferId", "TransferId");
		fileTransferProjectionMap.put("Size", "Size");
		fileTransferProjectionMap.put("Data", "Data");
		fileTransferProjectionMap.put("FromId", "FromId");
		fileTransferProjectionMap.put("filepath", "filepath");
		fileTransferProjectionMap.put("state", "state");
		fileTransferProjectionMap.put("Service", "Service");
		fileTransferProjectionMap.put("progressStatus", "progressStatus");

		/**
		 * Sync Id Table Projection Map
		 */
		syncIdProjectionMap = new HashMap();
		// Default column list for syncid queries.
		syncIdProjectionMap.put("_id", "_id");
		syncIdProjectionMap.put("type", "type");
		syncIdProjectionMap.put("syncid", "syncid");
		syncIdProjectionMap.put("service", "service");

		/**
		 * Chat Info Table Projection Map
		 */
		chatInfoProjectionMap = new HashMap();
		// Default column list for chatinfo queries.
		chatInfoProjectionMap.put("_id", "_id");
		chatInfoProjectionMap.put("userservice", "userservice");
		chatInfoProjectionMap.put("contactid", "contactid");
		chatInfoProjectionMap.put("chatid", "chatid");
		chatInfoProjectionMap.put("conversationid", "conversationid");
		chatInfoProjectionMap.put("syncid", "syncid");
		chatInfoProjectionMap.put("unreadim", "unreadim");
		chatInfoProjectionMap.put("issingle", "issingle");
		chatInfoProjectionMap.put("ispending", "ispending");

		/**
		 * Contract Table Projection Map
		 */
		contractProjectionMap = new HashMap();
		// Default column list for contract queries.
		contractProjectionMap.put("_id", "_id");
		contractProjectionMap.put("contractid", "contractid");
		contractProjectionMap.put("contracttext", "contracttext");
		contractProjectionMap.put("sincedate", "sincedate");
		contractProjectionMap.put("expirationdate", "expirationdate");
		contractProjectionMap.put("title", "title");
		contractProjectionMap.put("status", "status");
		contractProjectionMap.put("renewable", "renewable");
		contractProjectionMap.put("contractorder", "contractorder");
		contractProjectionMap.put("cancelled", "cancelled");		
		/**
		 * Builds Table Projection Maps
		 */
		buildsProjectionMap = new HashMap();
		// This map has no _id key, so a null-projection builds query returns just these ten
		// columns.
		buildsProjectionMap.put("lastcancelledbuild", "lastcancelledbuild");		
		buildsProjectionMap.put("authversion", "authversion");
		buildsProjectionMap.put("fbkauth", "fbkauth");
		buildsProjectionMap.put("gtkauth", "gtkauth");
		buildsProjectionMap.put("urllength", "urllength");
		buildsProjectionMap.put("newsversion", "newsversion");
		buildsProjectionMap.put("buildupdateurl", "buildupdateurl");
		buildsProjectionMap.put("guideurl", "guideurl");
		buildsProjectionMap.put("invitetxt", "invitetxt");
		buildsProjectionMap.put("inviteurl", "inviteurl");
		
		/**
		 * Feeds Table Projection Maps
		 */
		feedsProjectionMap = new HashMap();	
		// Shared by the FEEDS and USER_FEEDS query cases, so the userfeeds table must hold each of
		// these columns for a null-projection query on it to succeed.
		feedsProjectionMap.put("_id", "_id");
		feedsProjectionMap.put("feedid", "feedid");
		feedsProjectionMap.put("feednetwork", "feednetwork");
		feedsProjectionMap.put("feedwallowner", "feedwallowner");
		feedsProjectionMap.put("feeduserid", "feeduserid");
		feedsProjectionMap.put("feedusername", "feedusername");
		feedsProjectionMap.put("feeddate", "feeddate");
		feedsProjectionMap.put("feedfavorited", "feedfavorited");
		feedsProjectionMap.put("feedinreplyto", "feedinreplyto");
		feedsProjectionMap.put("feedsharescount", "feedsharescount");
		feedsProjectionMap.put("feedtext", "feedtext");
		feedsProjectionMap.put("feedtruncated", "feedtruncated");
		feedsProjectionMap.put("feedtype", "feedtype");
		feedsProjectionMap.put("feedlikescount", "feedlikescount");
		feedsProjectionMap.put("feedcommentscount", "feedcommentscount");
		feedsProjectionMap.put("feedmorecomments", "feedmorecomments");
		feedsProjectionMap.put("feedpicid", "feedpicid");
		feedsProjectionMap.put("feedpiciduser", "feedpiciduser");
		feedsProjectionMap.put("feedlink", "feedlink");
		feedsProjectionMap.put("feedlinktruncated", "feedlinktruncated");
		feedsProjectionMap.put("feedlike", "feedlike");
		feedsProjectionMap.put("feedusertype", "feedusertype");
		feedsProjectionMap.put("feedtextcomplete", "feedtextcomplete");
		feedsProjectionMap.put("feedliked", "feedliked");
		feedsProjectionMap.put("feedretweeted", "feedretweeted");
		feedsProjectionMap.put("feeduserarroba", "feeduserarroba");
		feedsProjectionMap.put("usercanshare", "usercanshare");	
		feedsProjectionMap.put("feedrphotocount", "feedrphotocount");
		feedsProjectionMap.put("feedpostwallownerid", "feedpostwallownerid");
		feedsProjectionMap.put("feedpostwallownername", "feedpostwallownername");	
		feedsProjectionMap.put("feedwithtagcount", "feedwithtagcount");
		feedsProjectionMap.put("feedpostwallownertype", "feedpostwallownertype");
		feedsProjectionMap.put("feedisfavorite", "feedisfavorite");	
		feedsProjectionMap.put("feedisdeleted", "feedisdeleted");
		
		
		/**
		 * Album Pictures Liked 
		 */
		albumPictureLikesProjectionMap = new HashMap();			
		// Default column list for albumpictureslikes: only the row id and the liked picture id.
		albumPictureLikesProjectionMap.put("_id", "_id");
		albumPictureLikesProjectionMap.put("pictureid", "pictureid");
		
		/**
		 * Feeds Notification Table Projection Maps
		 */
		feedsNotificationProjectionMap = new HashMap();	
		// Default column list for feedsnotification queries.
		feedsNotificationProjectionMap.put("_id", "_id");
		feedsNotificationProjectionMap.put("notificationid", "notificationid");
		feedsNotificationProjectionMap.put("notificationservice", "notificationservice");
		feedsNotificationProjectionMap.put("notificationtype", "notificationtype");
		feedsNotificationProjectionMap.put("notificationownerid", "notificationownerid");
		feedsNotificationProjectionMap.put("notificationownername", "notificationownername");
		feedsNotificationProjectionMap.put("notificationownerimageid", "notificationownerimageid");
		feedsNotificationProjectionMap.put("notificationownertype", "notificationownertype");
		feedsNotificationProjectionMap.put("notificationtext", "notificationtext");
		feedsNotificationProjectionMap.put("notificationpostphotoalbumuserid", "notificationpostphotoalbumuserid");
		feedsNotificationProjectionMap.put("notificationpostownerid", "notificationpostownerid");
		feedsNotificationProjectionMap.put("notificationdate", "notificationdate");
		feedsNotificationProjectionMap.put("notificationread", "notificationread");
		feedsNotificationProjectionMap.put("notificationsee", "notificationsee");
		feedsNotificationProjectionMap.put("notificationphotoalbumuserownerid", "notificationphotoalbumuserownerid");
		feedsNotificationProjectionMap.put("notificationphotoalbumuserownername", "notificationphotoalbumuserownername");
		feedsNotificationProjectionMap.put("notificationphotoalbumuserownertype", "notificationphotoalbumuserownertype");
		feedsNotificationProjectionMap.put("notificationrealid", "notificationrealid");
		
		/**
		 * Not Read Notification Count
		 */
		notReadNotificationCountProjectionMap = new HashMap();			
		// Default column list for notreadnotificationcount queries.
		notReadNotificationCountProjectionMap.put("_id", "_id");
		notReadNotificationCountProjectionMap.put("notreadcount", "notreadcount");
		
		/**
		 * News
		 */
		newsProjectionMap = new HashMap();			
		// Default column list for news queries.
		newsProjectionMap.put("_id", "_id");
		newsProjectionMap.put("url", "url");
		newsProjectionMap.put("title", "title");
		newsProjectionMap.put("text", "text");
		newsProjectionMap.put("action", "action");
		newsProjectionMap.put("image", "image");
		
		/**
		 * Feed Attach
		 */
		feedAttachProjectionMap = new HashMap();			
		// Default column list for feedattach: each row links one feed id to one picture id.
		feedAttachProjectionMap.put("_id", "_id");	
		feedAttachProjectionMap.put("feedid", "feedid");	
		feedAttachProjectionMap.put("pictureid", "pictureid");
		
		/**
		 * Feed With Tag
		 */
		feedWithTagProjectionMap = new HashMap();			
		// Default column list for feedwithtag queries.
		feedWithTagProjectionMap.put("_id", "_id");	
		feedWithTagProjectionMap.put("feedid", "feedid");	
		feedWithTagProjectionMap.put("userif", "userif");
		feedWithTagProjectionMap.put("username", "username");
		feedWithTagProjectionMap.put("userimageid", "userimageid");
		feedWithTagProjectionMap.put("userservice", "userservice");
		
		// Reached once per class load, after every map above is filled.
		CommonUtilFunctions.logDebug("IMContentprovider", "projectionmaps created");
	}
	
	/**
	 * Delete the Data from the Database
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		// Set per case: either the caller's selection or an "_id=<segment>" clause built from the
		// URI.
		String whereClause;
		final SQLiteDatabase db;
		try
		{
			// Obtained inside the try, so a failure to open the database is logged and reported as
			// 0 deleted rows.
			db = dbHelper.getWritableDatabase();
			switch (uriMatcher.match(uri))
			{ 
				case ACCOUNTS:
					// A null selection passes a null where clause to SQLiteDatabase.delete, which
					// removes every row of the table.
					whereClause = selection;
					return db.delete("accounts", whereClause, selectionArgs);

				case ACCOUNTS_ALIAS_ID:
					// For "accounts/7" the path segments are ["accounts", "7"], so get(1) gives
					// "7" and the clause becomes "_id=7"; the caller's selection is not used in
					// this case.
					whereClause = "_id=" + uri.getPathSegments().get(1);
					return db.delete("accounts", whereClause, selectionArgs);

				case ROSTER:
					whereClause = selection;
					// The logged text is the where clause with placeholders, not the bound
					// selectionArgs.
					CommonUtilFunctions.logDebug("IMContentProvider.delete", "ROSTER " + whereClause);
					return db.delete("roster", whereClause, selectionArgs);

				case ROSTER_ALIAS_ID:
					whereClause = "_id=" + uri.getPathSegments().get(1);
					CommonUtilFunctions.logDebug("IMContentProvider.delete", "ROSTER " + whereClause);
					return db.delete("roster", whereClause, selectionArgs);

				case CONTACTIMAGE:
					whereClause = selection;
					CommonUtilFunctions.logDebug("IMContentProvider.delete", "CONTACTIMAGE " + whereClause);
					return db.delete("contactimage", whereClause, selectionArgs);

				case CONTACTIMAGE_ID:
					whereClause = "_id=" + uri.getPathSegments().get(1);
					CommonUtilFunctions.logDebug("IMContentProvider.delete", "CONTACTIMAGE_ID " + whereClause);
					// Both log lines carry the same clause under two labels.
					CommonUtilFunctions.logDebug("IMContentProvider.delete", "CONTACTIMAGE " + whereClause);
					return db.delete("contactimage", whereClause, selectionArgs);

				case USER_GROUP:
					whereClause = selection;
					CommonUtilFunctions.logDebug("IMContentProvider.delete", "GROUP " + whereClause);
					return db.delete("usergroup", whereClause, selectionArgs);

				case MESSAGE:
					whereClause = selection;
					CommonUtilFunctions.logDebug("IMContentProvider.delete", "MESSAGE " + whereClause);
					return db.delete("message", whereClause, selectionArgs);

				case CONTACTS_INFO:
					whereClause = selection;
					CommonUtilFunctions.logDebug("IMContentProvider.delete", "CONTACTS_INFO " + whereClause);
					return db.delete("contactinfo", whereClause, selectionArgs);

				case NOTIFICATION:
					whereClause = selection;
					CommonUtilFunctions.logDebug("IMContentProvider.delete", "NOTIFICATION " + whereClause);
					return db.delete("notification", whereClause, selectionArgs);

				case FILETRANSFER:
					whereClause = selection;
					CommonUtilFunctions.logDebug("IMContentProvider.delete", "FILETRANSFER " + whereClause);
					return db.delete("filetransfer", whereClause, selectionArgs);

				case SYNCID:
					whereClause = selection;
					CommonUtilFunctions.logDebug("IMContentProvider-delete()", "SYNCID " + whereClause);
					return db.delete("syncid", whereClause, selectionArgs);

				case CHATINFO:
					whereClause = selection;
					CommonUtilFunctions.logDebug("IMContentProvider.delete", "CHATINFO " + whereClause);
					return db.delete("chatinfo", whereClause, selectionArgs);

				case CONTRACT:
					whereClause = selection;
					CommonUtilFunctions.logDebug("IMContentProvider.delete", "CONTRACT " + whereClause);
					return db.delete("contract", whereClause, selectionArgs);

				case PROFILE_INFO:
					whereClause = selection;
					CommonUtilFunctions.logDebug("IMContentProvider.delete", "PROFILE_INFO " + whereClause);
					return db.delete("profileinfo", whereClause, selectionArgs);

				case ALLPICTURES:
					whereClause = selection;
					CommonUtilFunctions.logDebug("IMContentProvider.delete", "ALLPICTURES " + whereClause);
					return db.delete("allpictures", whereClause, selectionArgs);

				case BUILDS:
					whereClause = selection;
					CommonUtilFunctions.logDebug("IMContentProvider.delete", "BUILDS " + whereClause);
					return db.delete("builds", whereClause, selectionArgs);

				case FEEDS:
					whereClause = selection;
					CommonUtilFunctions.logDebug("IMContentProvider.delete", "FEEDS " + whereClause);
					return db.delete("feeds", whereClause, selectionArgs);

				case USER_FEEDS:
					whereClause = selection;
					CommonUtilFunctions.logDebug("IMContentProvider.delete", "USER_FEEDS " + whereClause);
					return db.delete("userfeeds", whereClause, selectionArgs);

				case ALBUMPICLIKED:
					whereClause = selection;
					CommonUtilFunctions.logDebug("IMContentProvider.delete", "ALBUMPICLIKED " + whereClause);
					return db.delete("albumpictureslikes", whereClause, selectionArgs);
				// Deletes in this block follow the same pattern: table named by a literal,
				// caller's selection and args passed straight through.
				case FEEDS_NOTIFICATION:
					whereClause = selection;
					CommonUtilFunctions.logDebug("IMContentProvider.delete", "FEEDS_NOTIFICATION " + whereClause);
					return db.delete("feedsnotification", whereClause, selectionArgs);
					
				case NOTREAD_NOTIFICATION_COUNT:
					whereClause = selection;
					CommonUtilFunctions.logDebug("IMContentProvider.delete", "NOTREAD_NOTIFICATION_COUNT " + whereClause);
					return db.delete("notreadnotificationcount", whereClause, selectionArgs);
				case NEWS:
					whereClause = selection;
					CommonUtilFunctions.logDebug("IMContentProvider.delete", "NEWS " + whereClause);
					return db.delete("news", whereClause, selectionArgs);
				case FEED_ATTACH:
					whereClause = selection;
					CommonUtilFunctions.logDebug("IMContentProvider.delete", "NEWS " + whereClause);
					return db.delete("feedattach", whereClause, selectionArgs);
				case FEED_WITHTAG:
					whereClause = selection;
					CommonUtilFunctions.logDebug("IMContentProvider.delete", "FEED_WITHTAG " + whereClause);
					return db.delete("feedwithtag", whereClause, selectionArgs);
				default:
					// Unknown URIs, rostergroup and messagetag all land here; the thrown
					// SQLException is caught just below, so the caller sees 0, the same as a
					// delete that matched no rows.
					throw new SQLException("Failed to delete row from " + uri);
			}
		}
		catch (Exception e)
		{
			CommonUtilFunctions.logDebug("IMContentProvider--- delete()", e.getMessage());
			// Any exception thrown while deleting is also reduced to a count of 0, after its
			// message is logged.
			return 0;
		}
	}

	@Override
	public String getType(Uri uri)
	{
		try
		{
			// Collection URIs map to a "vnd.android.cursor.dir/..." type and the numeric "#" forms
			// to "vnd.android.cursor.item/...", following the Android content-type convention.
			switch (uriMatcher.match(uri))
			{
				case ACCOUNTS:
					return "vnd.android.cursor.dir/vnd.geodesic.accounts";
				case ACCOUNTS_ALIAS_ID:
					// accounts/# names a single row, hence the item type, as with roster/# and
					// contactimage/# below.
					return "vnd.android.cursor.item/vnd.geodesic.accounts";
				case ROSTER:
					return "vnd.android.cursor.dir/vnd.geodesic.roster";
				case ROSTER_ALIAS_ID:
					return "vnd.android.cursor.item/vnd.geodesic.roster";
				case CONTACTIMAGE:
					return "vnd.android.cursor.dir/vnd.geodesic.contactimage";
				case CONTACTIMAGE_ID:
					return "vnd.android.cursor.item/vnd.geodesic.contactimage";
				case USER_GROUP:
					return "vnd.android.cursor.dir/vnd.geodesic.usergroup";
				case MESSAGE:
					return "vnd.android.cursor.dir/vnd.geodesic.message";
				case CONTACTS_INFO:
					return "vnd.android.cursor.dir/vnd.geodesic.contactinfo";
				case NOTIFICATION:
					return "vnd.android.cursor.dir/vnd.geodesic.notification";
				case SYNCID:
					return "vnd.android.cursor.dir/vnd.geodesic.syncid";
				case FILETRANSFER:
					return "vnd.android.cursor.dir/filetransfer";
				case CHATINFO:
					return "vnd.android.cursor.dir/vnd.geodesic.chatinfo";
				case CONTRACT:
					return "vnd.android.cursor.dir/vnd.geodesic.contract";
				case BUILDS:
					return "vnd.android.cursor.dir/vnd.geodesic.builds";
				case FEEDS:
					return "vnd.android.cursor.dir/vnd.geodesic.feeds";
				case USER_FEEDS:
					return "vnd.android.cursor.dir/vnd.geodesic.userfeeds";
				case MESSAGE_TAG:
					return "vnd.android.cursor.item/vnd.geodesic.messagetag";
				case ALBUMPICLIKED:
					return "vnd.android.cursor.dir/vnd.geodesic.albumpictureslikes";
				case NEWS:
					return "vnd.android.cursor.dir/vnd.geodesic.news";
				case FEED_ATTACH:
					return "vnd.android.cursor.dir/vnd.geodesic.feedattach";
				case PROFILE_INFO:
					return "vnd.android.cursor.dir/vnd.geodesic.profileinfo";
				case ALLPICTURES:
					return "vnd.android.cursor.dir/vnd.geodesic.allpictures";
				case FEEDS_NOTIFICATION:
					return "vnd.android.cursor.dir/vnd.geodesic.feedsnotification";
				case FEED_WITHTAG:
					return "vnd.android.cursor.dir/vnd.geodesic.feedwithtag";
				default:
					// URIs with no case above, such as rostergroup, customquery and
					// notreadnotificationcount, throw here; the catch turns that into a null type.
					throw new IllegalArgumentException("Unknown URI " + uri);
			}
		}
		catch (Exception e)
		{
			CommonUtilFunctions.logDebug("IMContentProvider--- getType()", e.getMessage());
			return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		final SQLiteDatabase db;
		// Stays -1 when no insert is attempted, so the rowId > 0 checks below leave myUri null in
		// that case.
		long rowId = -1;
		// Returned at the end; null means nothing was inserted or the insert failed.
		Uri myUri = null;
		try
		{
			// Opened inside the try, so a failure to open the database makes insert return null.
			db = dbHelper.getWritableDatabase();
			switch (uriMatcher.match(uri))
			{
				case ACCOUNTS:
					rowId = db.insert("accounts", null, values);
					// SQLiteDatabase.insert returns -1 on failure and a positive row id on
					// success; only a success builds a Uri.
					if (rowId > 0)
					{
						// With rowId 12 this yields AccountsContract.contentUri followed by "/12";
						// each case below builds its Uri from its own contract class in the same
						// way.
						myUri = ContentUris.withAppendedId(AccountsContract.contentUri, rowId);
					}
					break;
				// String.valueOf on a missing key returns the text "null", so without groupid or
				// contactid the delete below compares against that text rather than SQL NULL.
				case ROSTER:
					// replace any existing entry for the same group and contact
					db.delete("roster", "groupid = ? AND contactid = ? ", new String[] { String.valueOf(values.getAsString("groupid")), String.valueOf(values.getAsString("contactid")) });
					// Runs after the delete above on the same connection, so the new row is the
					// only one left for that group and contact pair.
					rowId = db.insert("roster", null, values);
					if (rowId > 0)
					{
						myUri = ContentUris.withAppendedId(RosterContract.contentUri, rowId);
					}
					break;
				case USER_GROUP:
					rowId = db.insert("usergroup", null, values);
					if (rowId > 0)
					{
						myUri = ContentUris.withAppendedId(UserGroupContract.contentUri, rowId);
					}
					break;
				case CONTACTIMAGE:
					rowId = db.insert("contactimage", null, values);
					if (rowId > 0)
					{
						myUri = ContentUris.withAppendedId(ContactImageContract.contentUri, rowId);
					}
					break;

				case MESSAGE:
					rowId = db.insert("message", null, values);
					if (rowId > 0)
					{
						myUri = ContentUris.withAppendedId(MessageContract.contentUri, rowId);
					}
					break;

				case CONTACTS_INFO:
					rowId = db.insert("contactinfo", null, values);
					if (rowId > 0)
					{
						myUri = ContentUris.withAppendedId(ContactInfoContract.contentUri, rowId);
					}
					break;

				case NOTIFICATION:
					rowId = db.insert("notification", null, values);
					if (rowId > 0)
					{
						myUri = ContentUris.withAppendedId(NotificationContract.contentUri, rowId);
					}
					break;
				case FILETRANSFER:
					rowId = db.insert("filetransfer", null, values);
					if (rowId > 0)
					{
						myUri = ContentUris.withAppendedId(FileTransferContract.contentUri, rowId);
					}
					break;
				case SYNCID:
					rowId = db.insert("syncid", null, values);
					if (rowId > 0)
					{
						myUri = ContentUris.withAppendedId(SyncIdContract.contentUri, rowId);
					}
					break;
				case CHATINFO:
					rowId = db.insert("chatinfo", null, values);
					if (rowId > 0)
					{
						myUri = ContentUris.withAppendedId(ChatInfoContract.contentUri, rowId);
					}
					break;
				case CONTRACT:
					rowId = db.insert("contract", null, values);
					if (rowId > 0)
					{
						myUri = ContentUris.withAppendedId(ContractsContract.contentUri, rowId);
					}
					break;
				case PROFILE_INFO:
					rowId = db.insert("profileinfo", null, values);
					if (rowId > 0)
					{
						myUri = ContentUris.withAppendedId(ProfileInfoContract.contentUri, rowId);
					}
					break;
				case ALLPICTURES:
					rowId = db.insert("allpictures", null, values);
					if (rowId > 0)
					{
						myUri = ContentUris.withAppendedId(AllPicturesContract.contentUri, rowId);
					}
					break;

				case BUILDS:
					rowId = db.insert("builds", null, values);
					if (rowId > 0)
					{
						myUri = ContentUris.withAppendedId(BuildsContract.contentUri, rowId);
					}
					break;

				case FEEDS:
				{
					
					// Looks up the incoming feedid with FavoritesManager; a feed it reports as a
					// favorite is neither deleted nor inserted here.
					boolean isFvorite = FavoritesManager.isFeedFavorite(values.getAsString("feedid"));
					if(!isFvorite){
						// Removes earlier rows with the same feedid through the application's
						// ContentResolver and FeedsContract.contentUri, not through db directly,
						// before the new row is written.
						MultichatApplication.getInstance().getAppContext().getContentResolver().delete(FeedsContract.contentUri, "feedid=?", new String[]{String.valueOf(values.get("feedid"))});
						rowId = db.insert("feeds", null, values);
					}
					// For a favorite feed rowId is still -1, so the method returns null even
					// though no error occurred.
					if (rowId > 0)
					{
						myUri = ContentUris.withAppendedId(FeedsContract.contentUri, rowId);
					}
					break;
				}	
				case USER_FEEDS:
				{
					rowId = db.insert("userfeeds", null, values);
					if (rowId > 0)
					{
						myUri = ContentUris.withAppendedId(UserFeedsContract.contentUri, rowId);
					}
					break;
				}

				case MESSAGE_TAG:
				{
					rowId = db.insert("messagetag", null, values);
					if (rowId > 0)
					{
						myUri = ContentUris.withAppendedId(MessageTagContract.contentUri, rowId);
					}
					break;
				}

				case ALBUMPICLIKED:
				{
					rowId = db.insert("albumpictureslikes", null, values);
					if (rowId > 0)
					{
						myUri = ContentUris.withAppendedId(AlbumPictureLikesContract.contentUri, rowId);
					}
					break;
				}
				case FEEDS_NOTIFICATION:
				{
					try{
						// insertOrThrow throws on a failed insert, unlike insert, which returns
						// -1; the inner catch below logs under its own tag.
						rowId = db.insertOrThrow("feedsnotification", null, values);
						if (rowId > 0)
						{
							myUri = ContentUris.withAppendedId(FeedsNotificationContract.contentUri, rowId);
						}
					}catch(Exception ex){
					CommonUtilFunctions.logDebug("Failed to insert feedsNotifications", ex.getMessage());
					// Returns at once with null, skipping the outer catch and the final return.
					return null;
					}
					break;
				}
				
				case NOTREAD_NOTIFICATION_COUNT:
				{
					rowId = db.insert("notreadnotificationcount", null, values);
					if (rowId > 0)
					{
						myUri = ContentUris.withAppendedId(NotReadNotificationCountContract.contentUri, rowId);
					}
					break;
				}
				case NEWS:
				{
					rowId = db.insert("news", null, values);
					if (rowId > 0)
					{
						myUri = ContentUris.withAppendedId(NewsContract.contentUri, rowId);
					}
					break;
				}
				case FEED_ATTACH:
				{
					rowId = db.insert("feedattach", null, values);
					if (rowId > 0)
					{
						myUri = ContentUris.withAppendedId(FeedAttachContract.contentUri, rowId);
					}
					break;
				}				
				case FEED_WITHTAG:
				{
					rowId = db.insert("feedwithtag", null, values);
					if (rowId > 0)
					{
						myUri = ContentUris.withAppendedId(FeedWithTagContract.contentUri, rowId);
					}
					break;
				}				
				default:
					// Codes with no insert case, including the "#" forms, customquery and
					// rostergroup, throw here and are caught below, giving null.
					throw new SQLException("Failed to insert row into " + uri);
			}
		}
		catch (Exception e)
		{
			// Every failure in insert ends as a null return, so callers check the returned Uri to
			// know whether a row was written.
			CommonUtilFunctions.logDebug("IMContentProvider--- insert()", e.getMessage());
			return null;
		}
		return myUri;
	}

	@Override
	public boolean onCreate()
	{
		try
		{
			// Logged each time the system creates the provider.
			CommonUtilFunctions.logDebug("IMContentProvider", "*******------------- onCreate-------------*********");
			// Must happen before any other method runs, as each of them reads dbHelper.
			dbHelper = new DatabaseHelper(getContext());
			// Opens the database once at start-up; the returned object is discarded and later
			// calls ask dbHelper again.
			dbHelper.getWritableDatabase();
		}
		catch (Exception e)
		{
			CommonUtilFunctions.logDebug("IMContentProvider--- onCreate()", e.getMessage());
		}
		// Returns true even when opening the database throws, so the provider stays registered and
		// later calls retry the open through dbHelper.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		try
		{
			// Stays null for most cases; USER_GROUP, PROFILE_INFO and MESSAGE set it to group
			// rows.
			String groupBy = null;
			// Defaults to the caller's selection; the "#" cases replace it with an _id clause
			// built from the URI.
			String whereClause = selection;
			// Fresh per call, so a table name or projection map set here never leaks into another
			// request.
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

			switch (uriMatcher.match(uri))
			{
				case ACCOUNTS:
					builder.setTables("accounts");
					// With a caller projection no map is installed, so the requested column names
					// reach SQLite unchanged.
					if (projection == null)
						builder.setProjectionMap(accountsProjectionMap);
					break;

				case ACCOUNTS_ALIAS_ID:
					builder.setTables("accounts");
					// For "accounts/5" this gives "_id=5"; the caller's selection is dropped, and
					// since no projection map is set, a null projection selects all columns.
					whereClause = "_id=" + uri.getPathSegments().get(1);
					break;

				case ROSTER:
					builder.setTables("roster");
					if (projection == null)
					{
						builder.setProjectionMap(rosterProjectionMap);
					}
					break;

				case ROSTER_ALIAS_ID:
					whereClause = "_id=" + uri.getPathSegments().get(1);
					builder.setTables("roster");
					// DISTINCT removes repeated rows when a projection selects columns that
					// several rows share.
					builder.setDistinct(true);
					break;

				case USER_GROUP:
					builder.setTables("usergroup");
					if (projection == null)
						builder.setProjectionMap(userGroupProjectionMap);
					// The sort order doubles as GROUP BY: with sortOrder "priority" the result has
					// one row per distinct priority, sorted by it.
					groupBy = sortOrder;
					break;
				case ROSTER_GROUP:
					// Each roster row is paired with the usergroup rows of the same groupid;
					// roster rows with no matching group are left out by the inner join.
					builder.setTables("roster JOIN usergroup ON (roster.groupid = usergroup.groupid)");
					if (projection == null)
						builder.setProjectionMap(rosterProjectionMap);
					break;
				case CONTACTIMAGE:
					builder.setTables("contactimage");
					if (projection == null)
						builder.setProjectionMap(contactImageProjectionMap);
					break;

				case CONTACTIMAGE_ID:
					whereClause = "_id=" + uri.getPathSegments().get(1);
					builder.setTables("contactimage");
					break;

				case CONTACTS_INFO:
					builder.setTables("contactinfo");
					if (projection == null)
						builder.setProjectionMap(contactInfoProjectionMap);
					break;

				case MESSAGE:
					builder.setTables("message");
					// Grouping depends on which screen CommonUtilFunctions.getContext() returns:
					// any context other than ChatWindowActivity gets one row per contactid, while
					// the chat window gets every message row.
					if (!(CommonUtilFunctions.getContext() instanceof ChatWindowActivity))
					{
						groupBy = "contactid";
					}
					if (projection == null)
						builder.setProjectionMap(messageProjectionMap);
					break;

				case MESSAGE_ID:
					builder.setTables("message");
					whereClause = "_id=" + uri.getPathSegments().get(1);
					break;

				case NOTIFICATION:
					builder.setTables("notification");
					if (projection == null)
						builder.setProjectionMap(notificationProjectionMap);
					break;

				case FILETRANSFER:
					builder.setTables("filetransfer");
					if (projection == null)
						builder.setProjectionMap(fileTransferProjectionMap);
					break;

				case SYNCID:
					builder.setTables("syncid");
					if (projection == null)
						builder.setProjectionMap(syncIdProjectionMap);
					break;

				case CHATINFO:
					builder.setTables("chatinfo");
					if (projection == null)
						builder.setProjectionMap(chatInfoProjectionMap);
					break;

				case CONTRACT:
					builder.setTables("contract");
					if (projection == null)
						builder.setProjectionMap(contractProjectionMap);
					break;
				case CUSTOM_QUERY:
					// The selection is the whole SQL statement, run as is; projection,
					// selectionArgs and sortOrder are ignored for this code.
					Cursor raw = dbHelper.getReadableDatabase().rawQuery(selection, null);
					// runs the statement now: an UPDATE or INSERT sent here has no rows to read
					raw.getCount();
					// Returned before the shared query code below; the caller owns this cursor and
					// must close it.
					return raw;

				case PROFILE_INFO:
					builder.setTables("profileinfo");
					if (projection == null)
						builder.setProjectionMap(profileInfoProjectionMap);
					// As for USER_GROUP, sortOrder is also the GROUP BY, so sorting by a column
					// yields one profile row per distinct value.
					groupBy = sortOrder;
					break;

				case ALLPICTURES:
					builder.setTables("allpictures");
					if (projection == null)
						builder.setProjectionMap(allPicturesProjectionMap);
					break;

				case BUILDS:
					builder.setTables("builds");
					if (projection == null)
						builder.setProjectionMap(buildsProjectionMap);
					break;

				case FEEDS:
					builder.setTables("feeds");
					if (projection == null)
						builder.setProjectionMap(feedsProjectionMap);
					break;

				case USER_FEEDS:
					builder.setTables("userfeeds");
					// Reuses the feeds column list for the userfeeds table.
					if (projection == null)
						builder.setProjectionMap(feedsProjectionMap);
					break;

				case ALBUMPICLIKED:
					builder.setTables("albumpictureslikes");
					if (projection == null)
						builder.setProjectionMap(albumPictureLikesProjectionMap);
					break;
					
				case FEEDS_NOTIFICATION:
					builder.setTables("feedsnotification");
					if (projection == null)
						builder.setProjectionMap(feedsNotificationProjectionMap);
					break;
					
				case NOTREAD_NOTIFICATION_COUNT:
					builder.setTables("notreadnotificationcount");
					if (projection == null)
						builder.setProjectionMap(notReadNotificationCountProjectionMap);
					break;
				
				case NEWS:
					builder.setTables("news");
					if (projection == null)
						builder.setProjectionMap(newsProjectionMap);
					break;
				case FEED_ATTACH:
					builder.setTables("feedattach");
					if (projection == null)
						builder.setProjectionMap(feedAttachProjectionMap);
					break;
					
				case FEED_WITHTAG:
					builder.setTables("feedwithtag");
					if (projection == null)
						builder.setProjectionMap(feedWithTagProjectionMap);
					break;
				default:
					// Unmatched URIs, messagetag included, end here; the catch below turns the
					// exception into a null cursor.
					throw new IllegalArgumentException("Unknown URI " + uri);

			}

			final SQLiteDatabase db;
			// Opened only after the switch, so an unknown URI never opens the database here.
			db = dbHelper.getReadableDatabase();
			// HAVING is always null; groupBy is null unless one of the cases above set it, and the
			// caller closes the returned cursor.
			Cursor c = builder.query(db, projection, whereClause, selectionArgs, groupBy, null, sortOrder);
			return c;
		}
		catch (Exception e)
		{
			CommonUtilFunctions.logDebug("IMContentProvider--- query()", e.getMessage());
			// Callers get null on any failure, such as a bad column name or unknown URI, and need
			// to check for it before using the cursor.
			return null;
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		// Set per case: the caller's selection or an "_id=<segment>" clause from the URI.
		String whereClause;
		final SQLiteDatabase db;

		try
		{

			// Opened inside the try, so an open failure shows up as 0 updated rows.
			db = dbHelper.getWritableDatabase();
			switch (uriMatcher.match(uri))
			{
				case ACCOUNTS:
				{
					whereClause = selection;
					CommonUtilFunctions.logDebug("DBHelper", "************-------- Accounts Update  in IMContentProvider" + "--------*******");
					// A null selection updates every row in accounts.
					int updatedrows = db.update("accounts", values, whereClause, selectionArgs);
					// getAsInteger returns null when the key is absent, which the log line below
					// prints as "null"; these reads are only used for logging.
					Integer pres = values.getAsInteger("presencecode");
					Integer login = values.getAsInteger("loginstate");
					String encode = values.getAsString("isencrypted");
					CommonUtilFunctions.logDebug("IMContentProvider-update()", "PRESENCEINT : " + pres + " LOGINSTATE : " + login + "ENCRYPTED: " + encode);

					// The count comes from the update call above; the logging in between does not
					// change it.
					return updatedrows;
				}

				case ACCOUNTS_ALIAS_ID:
				{
					// For "accounts/9" the clause is "_id=9", so at most one row changes; the
					// caller's selection is ignored.
					whereClause = "_id=" + uri.getPathSegments().get(1);
					CommonUtilFunctions.logDebug("DBHelper", "************-------- Accounts Update  in IMContentProvider" + "--------*******");
					int updatedrows = db.update("accounts", values, whereClause, selectionArgs);
					Integer pres = values.getAsInteger("presencecode");
					Integer login = values.getAsInteger("loginstate");
					String encode = values.getAsString("isencrypted");
					CommonUtilFunctions.logDebug("IMContentProvider-update()", "PRESENCEINT : " + pres + " LOGINSTATE : " + login + "ENCRYPTED: " + encode);

					return updatedrows;
				}

				case ROSTER:
					whereClause = selection;
					// Returns the number of roster rows the update changed; the cases below follow
					// the same pattern for their tables.
					return db.update("roster", values, whereClause, selectionArgs);

				case ROSTER_ALIAS_ID:
					whereClause = "_id=" + uri.getPathSegments().get(1);
					return db.update("roster", values, whereClause, selectionArgs);

				case CONTACTIMAGE:
					whereClause = selection;
					return db.update("contactimage", values, whereClause, selectionArgs);

				case USER_GROUP:
					whereClause = selection;
					return db.update("usergroup", values, whereClause, selectionArgs);

				case CONTACTIMAGE_ID:
					whereClause = "_id=" + uri.getPathSegments().get(1);
					return db.update("contactimage", values, whereClause, selectionArgs);

				case CHATINFO:
					whereClause = selection;
					return db.update("chatinfo", values, whereClause, selectionArgs);

				case CONTRACT:
					whereClause = selection;
					return db.update("contract", values, whereClause, selectionArgs);

				case PROFILE_INFO:
					whereClause = selection;
					return db.update("profileinfo", values, whereClause, selectionArgs);

				case ALLPICTURES:
					whereClause = selection;
					return db.update("allpictures", values, whereClause, selectionArgs);

				case BUILDS:
					whereClause = selection;
					return db.update("builds", values, whereClause, selectionArgs);

				case FEEDS:
					whereClause = selection;
					return db.update("feeds", values, whereClause, selectionArgs);
					
				case USER_FEEDS:
					whereClause = selection;
					return db.update("userfeeds", values, whereClause, selectionArgs);

				case ALBUMPICLIKED:
					whereClause = selection;
					return db.update("albumpictureslikes", values, whereClause, selectionArgs);
					
				case FEEDS_NOTIFICATION:
					whereClause = selection;
					return db.update("feedsnotification", values, whereClause, selectionArgs);

				case NOTREAD_NOTIFICATION_COUNT:
					whereClause = selection;
					return db.update("notreadnotificationcount", values, whereClause, selectionArgs);
				
				case NEWS:
					whereClause = selection;
					return db.update("news", values, whereClause, selectionArgs);
				
				case FEED_ATTACH:
					whereClause = selection;
					return db.update("feedattach", values, whereClause, selectionArgs);				

				case FEED_WITHTAG:
					whereClause = selection;
					return db.update("feedwithtag", values, whereClause, selectionArgs);
					
				case MESSAGE:
					whereClause = selection;
					return db.update("message", values, whereClause, selectionArgs);

				case NOTIFICATION:
					whereClause = selection;
					return db.update("notification", values, whereClause, selectionArgs);

				case CONTACTS_INFO:
					whereClause = selection;
					return db.update("contactinfo", values, whereClause, selectionArgs);

				case FILETRANSFER:
					whereClause = selection;
					return db.update("filetransfer", values, whereClause, selectionArgs);

				case SYNCID:
					whereClause = selection;
					return db.update("syncid", values, whereClause, selectionArgs);

				default:
					// Unhandled codes, including messagetag, rostergroup and customquery, throw
					// here and are caught below, so the caller receives 0.
					throw new SQLException("Failed to insert row into " + uri);
			}
		}
		catch (Exception e)
		{

			CommonUtilFunctions.logDebug("IMContentProvider--- update()", e.getMessage());
			// Any failure, including a constraint error during the update, reads to the caller as
			// 0 rows changed.
			return 0;
		}
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values)
	{
		// bulkInsert has no catch block, unlike the other data methods, so database errors reach
		// the caller.
		final SQLiteDatabase db;

		// Counts only the rows whose insert did not return -1.
		int count = 0;
		// Opened outside any try, so an open failure propagates to the caller.
		db = dbHelper.getWritableDatabase();
		// Only FEEDS has a case and there is no default, so any other URI returns 0 without
		// writing anything.
		switch (uriMatcher.match(uri))
		{
			case FEEDS:
				try
				{
					// All inserts share one transaction, committed only if the loop finishes.
					db.beginTransaction();
					for (int a = 0; a < values.length; a++)
					{
						// Null entries are skipped and not counted.
						if(values[a]!=null){
						// Deletes earlier rows with the same feedid through the ContentResolver
						// before inserting; unlike insert, no favorite check is made, and a
						// missing feedid becomes the text "null".
						MultichatApplication.getInstance().getAppContext().getContentResolver().delete(FeedsContract.contentUri, "feedid=?", new String[]{String.valueOf(values[a].get("feedid"))});
						// A failed insert returns -1 and is not counted, but does not stop the
						// loop or the transaction.
						if (db.insert("feeds", null, values[a]) != -1)
							count++;
						}
					}
					// Marks the transaction to commit; if an exception is thrown before this line,
					// endTransaction rolls back the feeds inserted so far.
					db.setTransactionSuccessful();
				}
				finally
				{
					// Ends the transaction on both paths: it commits after
					// setTransactionSuccessful and rolls back otherwise.
					db.endTransaction();
				}
		}
		// With three entries of which one is null and one fails to insert, the result is 1.
		return count;

	}
}
