/*
 * Defines the SQLite schema for the app's local store: a package-private SQLiteOpenHelper subclass
 * fixes the file name and schema version and, on first creation, issues one CREATE TABLE IF NOT
 * EXISTS statement per table through execSQL. Each statement is assembled by appending column
 * fragments to a String and run before the next table's string is built, so tables are created in
 * the order written. The tables cover accounts, roster and groups, messages and chats, pictures,
 * profiles, contacts, notifications, file transfers, contracts, feeds and news. Several tables
 * rely on UNIQUE or composite PRIMARY KEY constraints to hold one row per key. Nothing touches the
 * file until the framework opens it; it then calls onCreate, onUpgrade or onOpen as the stored
 * version requires.
 */
package com.raltelin.multichat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.raltelin.multichat.util.CommonUtilFunctions;

/**
 * This Class is helper class for opening database.
 */
class DatabaseHelper extends SQLiteOpenHelper {
	// Database version.
	private static final int DATABASE_VERSION = 5;

	// Database name.
	private static final String DATABASE_NAME = "ini.db";
	/**
	 * Tag passed with every debug log line written by the constructor and by onCreate, so both can
	 * be filtered together.
	 */
	private static final String LOGTAG = "DBHelper";

	/**
	 * Create the Database helper
	 * 
	 * @param context
	 *            is used to identify the context in which access to the
	 *            resource is requested.
	 */
	DatabaseHelper(final Context context) {
		// The superclass only records the name and version here; the file is opened lazily on the
		// first getReadableDatabase or getWritableDatabase call, and that call is what triggers
		// onCreate or onUpgrade. A null factory means cursors use the default factory.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		CommonUtilFunctions.logDebug(LOGTAG,
				"*********---------- Constructor ------------*********");
	}

	/*
	 * This method is executed once a new database is created. This is used to
	 * create the tables and initialize whatever data in the tables at startup
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite
	 * .SQLiteDatabase)
	 */
	@Override
	public void onCreate(final SQLiteDatabase db) {

		// The framework calls this only when the file has no stored version yet, i.e. on first
		// creation. Installs that already hold the database never run it again, so a column added
		// below reaches only new databases.
		CommonUtilFunctions.logDebug(LOGTAG,
				"*********---------- ONCREATE ------------*********");

		/** Create the ACCOUNTS Table. */

		String accounttable = "CREATE TABLE IF NOT EXISTS accounts (";
		// SQLite reads AUTO INCREMENT here as part of the column's declared type, which still
		// gives INTEGER affinity. Because the primary key is service, this column is not the rowid
		// alias, so it holds a value only when an insert supplies one.
		accounttable = accounttable + "_id INTEGER AUTO INCREMENT,";
		// The declared type is not exactly INTEGER, so service is an ordinary primary key rather
		// than a rowid alias. It allows one account row per service value; a second insert with
		// the same value hits the constraint.
		accounttable = accounttable + "service tinyint unsigned PRIMARY KEY,";
		// Each fragment must end with a comma except the final column or constraint. A missing
		// comma makes the finished statement unparseable, and execSQL then throws.
		accounttable = accounttable + "userid varchar not null,";
		accounttable = accounttable + "username varchar not null,";
		accounttable = accounttable + "password varchar not null,";
		accounttable = accounttable + "secret varchar not null,";
		accounttable = accounttable + "rememberpassword boolean,";
		accounttable = accounttable + "alias varchar,";
		accounttable = accounttable + "autosignin boolean,";
		accounttable = accounttable + "presencecode int unsigned,";
		accounttable = accounttable + "statusmsg varchar,";
		// Rows inserted without isencrypted read back as 0, so callers can leave it out for plain
		// accounts.
		accounttable = accounttable + "isencrypted boolean DEFAULT 0,";
		accounttable = accounttable + "spaceurl varchar(64),";
		accounttable = accounttable + "imagesize varchar(64),";
		accounttable = accounttable + "imageformat varchar(64),";
		accounttable = accounttable + "imagedata blob,";
		// The constraint is split across two appends; the closing column list and parentheses come
		// from the next line, so the two must change together.
		accounttable = accounttable
				+ "loginstate tinyint unsigned , constraint unq unique( ";

		// UNIQUE on service repeats the primary key's rule and adds no new restriction.
		accounttable = accounttable + "service ));";

		// execSQL runs exactly one statement and throws SQLException on a syntax or constraint
		// error. SQLiteOpenHelper wraps onCreate in a transaction, so a failure here undoes every
		// table made so far and leaves the version unset for the next attempt.
		db.execSQL(accounttable);

		/** Create the ROSTER Table. */

		String rostertable = "CREATE TABLE IF NOT EXISTS roster (";
		// INTEGER PRIMARY KEY makes _id the rowid alias, and AUTOINCREMENT keeps SQLite from
		// reusing the id of a deleted row. The _id name is also what Android cursor adapters look
		// for.
		rostertable = rostertable + "_id  INTEGER PRIMARY KEY AUTOINCREMENT,";
		rostertable = rostertable + "contactid varchar,";
		rostertable = rostertable + "userservice tinyint unsigned,";
		rostertable = rostertable + "username varchar ,";
		rostertable = rostertable + "groupid varchar(64),";
		rostertable = rostertable + "ismobileenabled BOOLEAN,";
		rostertable = rostertable + "ismessengeruser BOOLEAN,";
		rostertable = rostertable + "ismobilelogin BOOLEAN,";
		rostertable = rostertable + "status INTEGER,";
		rostertable = rostertable + "displayname varchar,";
		rostertable = rostertable + "customstate varchar,";
		rostertable = rostertable + "isblocked BOOLEAN,";
		rostertable = rostertable + "previouslyblocked BOOLEAN,";
		rostertable = rostertable + "haspicture BOOLEAN,";
		rostertable = rostertable + "email varchar,";
		// Rows inserted without a chatstate get 3 from this default.
		rostertable = rostertable
				+ "chatstate tinyint unsigned DEFAULT 3,";
		rostertable = rostertable + "conferencestate tinyint unsigned,";
		// messagerowid is a plain integer; SQLite does not enforce it as a reference to any other
		// table's row.
		rostertable = rostertable + "messagerowid integer,";
		rostertable = rostertable + "mergedstatus integer,";
		rostertable = rostertable + "emailcompared varchar,";
		rostertable = rostertable + "deleterequestsent integer,";
		rostertable = rostertable + "iscontactselected varchar,";
		rostertable = rostertable + "presence tinyint unsigned,";
		rostertable = rostertable
				+ "istempcontact BOOLEAN DEFAULT 0,";
		rostertable = rostertable
				+ "isfavorite BOOLEAN DEFAULT 0,";//Para indicar si es un contacto favorito
		// As in every table here, the constraint name unq belongs to this table only, so repeating
		// it in other tables causes no clash.
		rostertable = rostertable
				+ "picid varchar , constraint unq unique( ";

		// The pair groupid, contactid must be unique, so one contact may appear once in each of
		// several groups. SQLite treats NULLs as distinct in UNIQUE checks: two rows with
		// contactid "a" and a null groupid both insert.
		rostertable = rostertable + "groupid,contactid ));";

		db.execSQL(rostertable);

		/** Create the MESSAGETAG Table. */

		String messagetagtable = "CREATE TABLE IF NOT EXISTS messagetag ( ";
		messagetagtable = messagetagtable
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,";
		// varchar(64) gives TEXT affinity; SQLite does not enforce the 64 limit, so longer values
		// are stored whole.
		messagetagtable = messagetagtable + "feedid varchar(64),";
		messagetagtable = messagetagtable + "userid varchar(64),";
		messagetagtable = messagetagtable + "username varchar,";
		messagetagtable = messagetagtable + "usertype varchar(64),";
		messagetagtable = messagetagtable + "txtindex varchar(64),";
		// txtindex and lenght are text columns, so any ordering on them compares strings: "10"
		// sorts before "9".
		messagetagtable = messagetagtable
				+ "lenght varchar(64),constraint unq unique( ";

		// One tag row per user per feed; a second tag of the same user on the same feed violates
		// the constraint.
		messagetagtable = messagetagtable + "feedid,userid ));";

		db.execSQL(messagetagtable);

		/** Create the USERGROUP Table. */

		String usergrouptable = "CREATE TABLE IF NOT EXISTS usergroup ( ";
		usergrouptable = usergrouptable
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,";
		usergrouptable = usergrouptable + "groupid varchar ,";
		usergrouptable = usergrouptable + "userservice tinyint unsigned,";
		usergrouptable = usergrouptable + "others BOOLEAN,";
		usergrouptable = usergrouptable + "groupname varchar,";
		// New groups without an explicit priority get 2.
		usergrouptable = usergrouptable
				+ "priority tinyint unsigned DEFAULT 2, constraint unq unique( ";

		// The key includes userservice, so the same groupid may exist once for each service.
		usergrouptable = usergrouptable + "groupid,userservice ));";

		db.execSQL(usergrouptable);

		/** Create the CONTACTIMAGE Table. */

		String contactimagetable = "CREATE TABLE IF NOT EXISTS contactimage ( ";
		contactimagetable = contactimagetable
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,";
		contactimagetable = contactimagetable
				+ "contactid varchar(64) ,";
		contactimagetable = contactimagetable
				+ "service tinyint unsigned,";
		contactimagetable = contactimagetable + "size varchar(64),";
		contactimagetable = contactimagetable + "type varchar(64),";
		// blob columns keep the image bytes inline in the row, so reading such a row loads the
		// whole image.
		contactimagetable = contactimagetable
				+ "data blob, constraint unq unique( ";

		// Uniqueness is on contactid alone, not on service, so two services that share a contactid
		// compete for one row.
		contactimagetable = contactimagetable + "contactid ));";

		db.execSQL(contactimagetable);

		/** Create the ALLPICTURES Table. */

		String allpicturestable = "CREATE TABLE IF NOT EXISTS allpictures ( ";
		allpicturestable = allpicturestable
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,";
		// imageid is the only unique key in this table, so each image id maps to one stored
		// picture regardless of service or flags.
		allpicturestable = allpicturestable + "imageid varchar(64) ,";
		allpicturestable = allpicturestable + "size varchar(10),";
		allpicturestable = allpicturestable + "type varchar(10),";
		allpicturestable = allpicturestable + "data blob,";
		allpicturestable = allpicturestable
				+ "service tinyint unsigned,";
		allpicturestable = allpicturestable
				+ "isfriend BOOLEAN DEFAULT 0, ";
		allpicturestable = allpicturestable
				+ "isuserpic BOOLEAN DEFAULT 0, ";
		//isfavorite para el caso de imagenes favoritas del usuario
		allpicturestable = allpicturestable
				+ "isfavorite BOOLEAN DEFAULT 0, ";

		// The varchar(2) length is not enforced by SQLite; the value keeps TEXT affinity whatever
		// its length.
		allpicturestable = allpicturestable
				+ "sizerequested varchar (2), constraint unq unique( imageid))";

		// The statement must run before the next block, since that block overwrites the same
		// variable with the albumpictureslikes statement.
		db.execSQL(allpicturestable);

		/** Create the ALBUMPICTURESLIKES Table. */

		allpicturestable = "CREATE TABLE IF NOT EXISTS albumpictureslikes ( ";
		allpicturestable = allpicturestable
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,";
		allpicturestable = allpicturestable + "pictureid varchar(64) ,";

		// pictureid is unique, so each picture id is recorded at most once in this table.
		allpicturestable = allpicturestable
				+ " constraint unq unique( pictureid));";

		db.execSQL(allpicturestable);


		/** Create the PROFILEINFO Table. */
		String profileinforitable = "CREATE TABLE IF NOT EXISTS profileinfo ( ";
		profileinforitable = profileinforitable
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
		profileinforitable = profileinforitable + "profileuserid varchar(64), ";
		profileinforitable = profileinforitable
				+ "profileservice tinyint unsigned,";
		profileinforitable = profileinforitable + "profileusername varchar, ";
		// The single-character limits on usertype and gender are declarative only; SQLite stores
		// longer text unchanged.
		profileinforitable = profileinforitable + "profileusertype varchar(1), ";
		profileinforitable = profileinforitable
				+ "profilescreenname varchar, ";
		profileinforitable = profileinforitable + "profilegender varchar(1),";
		profileinforitable = profileinforitable
				+ "profilebirthday varchar(22), ";
		profileinforitable = profileinforitable
				+ "profilepichash varchar(64), ";
		// Profiles inserted without this flag read back 1 by default, unlike the 0 defaults on the
		// other BOOLEAN columns.
		profileinforitable = profileinforitable
				+ "profiledefaultpic BOOLEAN DEFAULT 1, ";
		profileinforitable = profileinforitable
				+ "profilelocation varchar, ";
		profileinforitable = profileinforitable
				+ "profilecategory varchar, ";
		profileinforitable = profileinforitable + "profilework varchar, ";
		profileinforitable = profileinforitable
				+ "profilefollowers integer, ";
		profileinforitable = profileinforitable
				+ "profilefriends integer, ";
		profileinforitable = profileinforitable
				+ "profileisfriend varchar, ";
		profileinforitable = profileinforitable
				+ "profileisfollower varchar, ";
		profileinforitable = profileinforitable
				+ "profileisfollowing varchar, ";
		profileinforitable = profileinforitable
				+ "profilestatusescount integer, ";
		profileinforitable = profileinforitable
				+ "profileisfavorite BOOLEAN DEFAULT 0);";

		db.execSQL(profileinforitable);

		/** Create CONTACT table */

		String contacttable = "CREATE TABLE IF NOT EXISTS contactinfo (";
		// contactinfo has no unique key beyond _id, so duplicate contacts are allowed by the
		// schema.
		contacttable = contacttable
				+ "_id  INTEGER PRIMARY KEY AUTOINCREMENT,";
		contacttable = contacttable
				+ "contactfirstname varchar,";
		contacttable = contacttable + "contactlastname varchar,";
		contacttable = contacttable + "contactdisplayname varchar,";
		contacttable = contacttable + "contactemail varchar,";
		contacttable = contacttable + "contactaddress varchar,";
		contacttable = contacttable + "contactphonenumber varchar,";
		contacttable = contacttable + "contactbirthday varchar,";
		contacttable = contacttable + "contactidentifier varchar,";
		contacttable = contacttable + "contactstatusmessage varchar,";
		contacttable = contacttable + "contactgroupid varchar,";
		contacttable = contacttable + "contactusername varchar,";
		contacttable = contacttable + "contactquickname varchar,";
		contacttable = contacttable + "iscontactselected varchar,";
		contacttable = contacttable + "uidisplayname varchar,";
		// This is the last column, so it carries no trailing comma; the closing parenthesis is
		// appended on the next line.
		contacttable = contacttable
				+ "deleterequestsent integer default 0";
		contacttable = contacttable + " );";

		db.execSQL(contacttable);

		/** Create NOTIFICATION table */

		String notificationtable = "CREATE TABLE IF NOT EXISTS notification (";
		notificationtable = notificationtable
				+ "_id  INTEGER PRIMARY KEY AUTOINCREMENT,";
		notificationtable = notificationtable + "notificationid varchar,";
		notificationtable = notificationtable
				+ "notificationtype varchar,";
		notificationtable = notificationtable
				+ "notificationchatid varchar,";
		// notificationcount is text: ORDER BY on it puts "10" before "9", and arithmetic on it
		// depends on SQLite's numeric conversion.
		notificationtable = notificationtable
				+ "notificationcount varchar,";
		notificationtable = notificationtable + "notificationtitle varchar,";
		notificationtable = notificationtable
				+ "notificationusername varchar,";
		notificationtable = notificationtable
				+ "notificationdisplayname varchar,";
		notificationtable = notificationtable
				+ "notificationcontactid varchar,";
		notificationtable = notificationtable
				+ "notificationmessage varchar,";
		notificationtable = notificationtable
				+ "filetransferid varchar,";
		notificationtable = notificationtable + "mailid varchar,";
		notificationtable = notificationtable + "folderid varchar,";
		notificationtable = notificationtable + "service int,";
		// Last column, so again no trailing comma before the separate closing append.
		notificationtable = notificationtable
				+ "requestsent varchar";
		notificationtable = notificationtable + " );";

		db.execSQL(notificationtable);

		/** Create the message table. */

		String messagetable = "CREATE TABLE IF NOT EXISTS message (";
		messagetable = messagetable
				+ "_id  INTEGER PRIMARY KEY AUTOINCREMENT,";
		// tinyint unsigned has INTEGER affinity; SQLite ignores the unsigned word and stores
		// negative values too.
		messagetable = messagetable
				+ "userservice tinyint unsigned,";
		messagetable = messagetable + "contactid varchar(64),";
		messagetable = messagetable + "chatid varchar(64),";
		messagetable = messagetable
				+ "conversationid varchar(64),";
		messagetable = messagetable + "syncid varchar(64),";
		messagetable = messagetable + "message  varchar ,";
		// A declared type of byte matches none of SQLite's affinity rules for INT, CHAR, CLOB,
		// TEXT, BLOB, REAL, FLOA or DOUB, so it gets NUMERIC affinity.
		messagetable = messagetable + "ispending  byte ,";
		messagetable = messagetable + "self  boolean ,";
		// timestamp also gets NUMERIC affinity: numbers are stored as numbers and text that is not
		// a number is kept as text.
		messagetable = messagetable + "timestamp timestamp,";
		// Messages inserted without a type get 3.
		messagetable = messagetable
				+ "messagetype INTEGER DEFAULT 3,";
		messagetable = messagetable + "filetransferid varchar,";
		messagetable = messagetable + "filename varchar,";
		messagetable = messagetable
				+ "isofflinemessage  boolean DEFAULT false,";
		messagetable = messagetable + "displayname varchar,";
		messagetable = messagetable + "errcode varchar(64));";

		db.execSQL(messagetable);

		/** File Transfer Table. */

		String filetransfertable = "CREATE TABLE IF NOT EXISTS filetransfer ( ";
		filetransfertable = filetransfertable
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,";
		// SQLite matches column names without regard to case, so chatId and chatid refer to the
		// same column in queries.
		filetransfertable = filetransfertable + "chatId varchar,";
		filetransfertable = filetransfertable + "SyncId varchar,";
		filetransfertable = filetransfertable + "FileName varchar,";
		filetransfertable = filetransfertable + "TransferId varchar,";
		filetransfertable = filetransfertable + "Size INTEGER,";
		filetransfertable = filetransfertable + "Data varchar,";
		filetransfertable = filetransfertable + "FromId varchar,";
		filetransfertable = filetransfertable + "filepath varchar,";
		filetransfertable = filetransfertable + "progressStatus INTEGER,";
		filetransfertable = filetransfertable + "Service INTEGER,";
		filetransfertable = filetransfertable
				+ "state tinyint unsigned );";

		db.execSQL(filetransfertable);

		/** Create the SYNCID Table. */

		String syncidtable = "CREATE TABLE IF NOT EXISTS syncid ( ";
		// No unique key, so several syncid rows may exist for one type and service pair.
		syncidtable = syncidtable
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,";
		syncidtable = syncidtable + "type varchar ,";
		syncidtable = syncidtable + "service tinyint unsigned,";
		syncidtable = syncidtable + "syncid varchar );";

		db.execSQL(syncidtable);

		// chatinfo stores per-chat state keyed by _id; nothing in the schema ties it to the
		// message table.
		String chatinfotable = "CREATE TABLE IF NOT EXISTS chatinfo ( ";
		chatinfotable = chatinfotable
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,";
		chatinfotable = chatinfotable + "userservice tinyint unsigned,";
		// contactid is NOT NULL, so an insert that omits it fails with a constraint error.
		chatinfotable = chatinfotable
				+ "contactid varchar(64) not null,";
		chatinfotable = chatinfotable + "chatid varchar(64),";
		chatinfotable = chatinfotable
				+ "conversationid varchar(64),";
		chatinfotable = chatinfotable + "syncid varchar(64),";
		chatinfotable = chatinfotable + "unreadim boolean ,";
		chatinfotable = chatinfotable + "ispending byte ,";
		chatinfotable = chatinfotable + "issingle boolean );";

		db.execSQL(chatinfotable);

		/** Create the CONTRACT Table. */

		String contracttable = "CREATE TABLE IF NOT EXISTS contract ( ";
		// As in accounts, _id is not the primary key here, so SQLite fills it only when the insert
		// supplies a value.
		contracttable = contracttable
				+ "_id INTEGER  AUTO INCREMENT ,";
		// contractid is the key, so each contract id has one row and a re-sent contract with the
		// same id hits the constraint.
		contracttable = contracttable
				+ "contractid varchar PRIMARY KEY,";
		contracttable = contracttable + "contracttext varchar, ";
		contracttable = contracttable + "sincedate varchar , ";
		contracttable = contracttable + "expirationdate varchar , ";
		contracttable = contracttable + "title varchar , ";
		contracttable = contracttable + "status tinyint unsigned DEFAULT 0, ";
		contracttable = contracttable + "renewable boolean, ";
		contracttable = contracttable + "cancelled boolean default 0, ";
		// status, cancelled and contractorder default to 0, so a bare insert of id and text yields
		// a row in that state.
		contracttable = contracttable + "contractorder integer default 0); ";

		db.execSQL(contracttable);

		/** Create the BUILDS Table. */

		String buildtable = "CREATE TABLE IF NOT EXISTS builds ( ";
		buildtable = buildtable + "lastcancelledbuild varchar , ";
		// authversion and newsversion start at 0 when a row is inserted without them.
		buildtable = buildtable + "authversion integer default 0 , ";
		buildtable = buildtable + "fbkauth varchar , ";
		buildtable = buildtable + "gtkauth varchar , ";
		buildtable = buildtable + "newsversion integer default 0 , ";
		buildtable = buildtable + "guideurl varchar , ";
		buildtable = buildtable + "invitetxt varchar , ";
		buildtable = buildtable + "inviteurl varchar , ";
		buildtable = buildtable + "urllength varchar, ";

		buildtable = buildtable + "buildupdateurl varchar );";

		db.execSQL(buildtable);

		/** Create the FEEDS Table. */

		String feedtable = "CREATE TABLE IF NOT EXISTS feeds ( ";
		feedtable = feedtable + "_id INTEGER AUTO INCREMENT,";
		feedtable = feedtable + "feedid varchar PRIMARY KEY,";
		feedtable = feedtable + "feednetwork tinyint unsigned,";
		feedtable = feedtable + "feeddate varchar,";
		// BOOLEAN gets NUMERIC affinity, so the 0 default and later 1 values are stored as
		// integers.
		feedtable = feedtable
				+ "feedfavorited BOOLEAN DEFAULT 0,";
		feedtable = feedtable + "feedinreplyto varchar,";
		feedtable = feedtable + "feedsharescount integer,";
		feedtable = feedtable + "feedlikescount integer,";
		feedtable = feedtable + "feedtype varchar,";
		feedtable = feedtable + "feedtext varchar,";
		feedtable = feedtable + "feedtextcomplete varchar,";
		feedtable = feedtable
				+ "feedtruncated BOOLEAN DEFAULT 0,";
		feedtable = feedtable + "feedcommentscount integer,";
		feedtable = feedtable
				+ "feedmorecomments BOOLEAN DEFAULT 0,";
		feedtable = feedtable + "feedpicid varchar(64),";
		feedtable = feedtable + "feedpiciduser varchar(64),";
		feedtable = feedtable + "feedlink varchar,";
		feedtable = feedtable
				+ "feedlinktruncated BOOLEAN DEFAULT 0,";
		feedtable = feedtable + "feedlike BOOLEAN DEFAULT 0,";
		feedtable = feedtable + "feeduserid varchar(64),";
		feedtable = feedtable + "feedwallowner varchar(64),";
		feedtable = feedtable + "feedusername varchar,";
		feedtable = feedtable + "feedusertype varchar(1),";
		feedtable = feedtable + "feedliked BOOLEAN DEFAULT 0,";
		feedtable = feedtable
				+ "feedretweeted BOOLEAN DEFAULT 0,";
		feedtable = feedtable + "feeduserarroba varchar,";
		feedtable = feedtable + "usercanshare varchar,";
		feedtable = feedtable + "feedrphotocount integer,";
		feedtable = feedtable + "feedpostwallownerid varchar,";
		feedtable = feedtable + "feedpostwallownername varchar,";
		feedtable = feedtable + "feedwithtagcount int,";
		feedtable = feedtable
				+ "feedisfavorite BOOLEAN DEFAULT 0,";
		feedtable = feedtable
				+ "feedisdeleted BOOLEAN DEFAULT 0,";
		feedtable = feedtable + "feedpostwallownertype varchar(1));";

		db.execSQL(feedtable);

		/** Create the USERFEEDS Table. */

		String userfeedtable = "CREATE TABLE IF NOT EXISTS userfeeds ( ";
		userfeedtable = userfeedtable
				+ "_id INTEGER AUTO INCREMENT,";
		// Same key rule as feeds: one row per feedid in this table.
		userfeedtable = userfeedtable + "feedid varchar PRIMARY KEY,";
		userfeedtable = userfeedtable
				+ "feednetwork tinyint unsigned,";
		userfeedtable = userfeedtable + "feeddate varchar,";
		userfeedtable = userfeedtable
				+ "feedfavorited BOOLEAN DEFAULT 0,";
		userfeedtable = userfeedtable + "feedinreplyto varchar,";
		userfeedtable = userfeedtable + "feedsharescount integer,";
		userfeedtable = userfeedtable + "feedlikescount integer,";
		userfeedtable = userfeedtable + "feedtype varchar,";
		userfeedtable = userfeedtable + "feedtext varchar,";
		userfeedtable = userfeedtable + "feedtextcomplete varchar,";
		userfeedtable = userfeedtable
				+ "feedtruncated BOOLEAN DEFAULT 0,";
		userfeedtable = userfeedtable + "feedcommentscount integer,";
		userfeedtable = userfeedtable
				+ "feedmorecomments BOOLEAN DEFAULT 0,";
		userfeedtable = userfeedtable + "feedpicid varchar(64),";
		userfeedtable = userfeedtable + "feedpiciduser varchar(64),";
		userfeedtable = userfeedtable + "feedlink varchar,";
		userfeedtable = userfeedtable
				+ "feedlinktruncated BOOLEAN DEFAULT 0,";
		userfeedtable = userfeedtable + "feedlike BOOLEAN DEFAULT 0,";
		userfeedtable = userfeedtable + "feeduserid varchar(64),";
		userfeedtable = userfeedtable + "feedwallowner varchar(64),";
		userfeedtable = userfeedtable + "feedusername varchar,";
		userfeedtable = userfeedtable + "feedusertype varchar(1),";
		userfeedtable = userfeedtable + "feedliked BOOLEAN DEFAULT 0,";
		userfeedtable = userfeedtable
				+ "feedretweeted BOOLEAN DEFAULT 0,";
		userfeedtable = userfeedtable + "feeduserarroba varchar,";
		userfeedtable = userfeedtable + "usercanshare varchar,";
		userfeedtable = userfeedtable + "feedrphotocount integer,";
		userfeedtable = userfeedtable + "feedpostwallownerid varchar,";
		userfeedtable = userfeedtable + "feedpostwallownername varchar,";
		userfeedtable = userfeedtable + "feedwithtagcount int,";
		userfeedtable = userfeedtable
				+ "feedisfavorite BOOLEAN DEFAULT 0,";
		userfeedtable = userfeedtable
				+ "feedisdeleted BOOLEAN DEFAULT 0,";
		userfeedtable = userfeedtable
				+ "feedpostwallownertype varchar(1));";

		db.execSQL(userfeedtable);

		/** Create the FEEDSNOTIFICATION Table. */

		String feednotificationtable = "CREATE TABLE IF NOT EXISTS feedsnotification ( ";
		// _id again is not the key; notificationid below is, with one row per notification id.
		feednotificationtable = feednotificationtable
				+ "_id INTEGER AUTO INCREMENT,";
		feednotificationtable = feednotificationtable
				+ "notificationid varchar PRIMARY KEY,";
		feednotificationtable = feednotificationtable
				+ "notificationservice varchar,";
		feednotificationtable = feednotificationtable
				+ "notificationtype varchar(1),";
		feednotificationtable = feednotificationtable
				+ "notificationownerid varchar,";
		feednotificationtable = feednotificationtable
				+ "notificationownername varchar,";
		feednotificationtable = feednotificationtable
				+ "notificationownerimageid varchar,";
		feednotificationtable = feednotificationtable
				+ "notificationownertype varchar,";
		feednotificationtable = feednotificationtable
				+ "notificationtext varchar,";
		feednotificationtable = feednotificationtable
				+ "notificationpostphotoalbumuserid varchar,";
		feednotificationtable = feednotificationtable
				+ "notificationpostownerid varchar,";
		feednotificationtable = feednotificationtable
				+ "notificationdate varchar,";
		// The read and see flags both default to 0, so new notifications start unread and unseen.
		feednotificationtable = feednotificationtable
				+ "notificationread BOOLEAN DEFAULT 0,";
		feednotificationtable = feednotificationtable
				+ "notificationsee BOOLEAN DEFAULT 0,";
		feednotificationtable = feednotificationtable
				+ "notificationphotoalbumuserownerid varchar,";
		feednotificationtable = feednotificationtable
				+ "notificationphotoalbumuserownername varchar, ";
		feednotificationtable = feednotificationtable
				+ "notificationphotoalbumuserownertype varchar(1), ";
		feednotificationtable = feednotificationtable
				+ "notificationrealid varchar);";

		db.execSQL(feednotificationtable);

		/** Create the FEEDS NOT READ NOTIFICATIONS COUNT Table. */

		String feednotreadnotificationtable = "CREATE TABLE IF NOT EXISTS notreadnotificationcount ( ";
		// Holds a single count column; nothing in the schema limits it to one row.
		feednotreadnotificationtable = feednotreadnotificationtable
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,";

		feednotreadnotificationtable = feednotreadnotificationtable
				+ "notreadcount integer);";

		db.execSQL(feednotreadnotificationtable);

		/** Create NEWS table */

		String newstable = "CREATE TABLE IF NOT EXISTS news ( ";
		newstable = newstable
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,";
		newstable = newstable + "url varchar,";
		newstable = newstable + "title varchar,";
		newstable = newstable + "text varchar,";
		newstable = newstable + "image blob,";
		// url is unique, so one news item is kept per address.
		newstable = newstable
				+ "action varchar, constraint unq unique( url));";

		db.execSQL(newstable);

		/** Create FEEDATTACH table */

		String feedattachtable = "CREATE TABLE IF NOT EXISTS feedattach ( ";
		feedattachtable = feedattachtable
				+ "_id INTEGER AUTO INCREMENT,";
		feedattachtable = feedattachtable + "feedid varchar,";
		// The composite key allows many pictures per feed and many feeds per picture, but one row
		// per feed and picture pair.
		feedattachtable = feedattachtable
				+ "pictureid varchar, PRIMARY KEY (feedid,pictureid));";

		db.execSQL(feedattachtable);

		/** Create FEEDWITHTAG table */

		String feedwithtagtable = "CREATE TABLE IF NOT EXISTS feedwithtag ( ";
		feedwithtagtable = feedwithtagtable
				+ "_id INTEGER AUTO INCREMENT,";
		feedwithtagtable = feedwithtagtable + "feedid varchar,";
		feedwithtagtable = feedwithtagtable + "userif varchar,";
		feedwithtagtable = feedwithtagtable + "username varchar,";
		feedwithtagtable = feedwithtagtable + "userimageid varchar,";
		// Composite key on feedid and userif: each user is tagged at most once per feed.
		// userservice is varchar here, unlike the tinyint service columns elsewhere, so
		// comparisons with them mix text and integers.
		feedwithtagtable = feedwithtagtable
				+ "userservice varchar, PRIMARY KEY (feedid,userif));";

		// This is the last table; any new table must be added inside onCreate to be made on first
		// creation.
		db.execSQL(feedwithtagtable);

	}

	/*
	 * This method is executed once the database is opened
	 * (non-Javadoc)
	 *
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onOpen(android.database.sqlite
	 * .SQLiteDatabase)
	 */
	@Override
	public void onOpen(final SQLiteDatabase db) {

		ContentValues values = new ContentValues();
		values.put("loginstate", Byte.valueOf((byte) 23));
	}

	/*
	 * This method is called when there is version upgrade
	 * (non-Javadoc)
	 *
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite
	 * .SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {

	}

}
