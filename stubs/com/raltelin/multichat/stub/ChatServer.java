package com.raltelin.multichat.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Stand-in for the app's chat server, which is not to be had: an in-memory server on this machine
 * that speaks the app's protocol. Bodies carry a 2-byte big-endian length first. POST /v1/init/
 * opens a session; POST /v1/ses/SID/SVC carries one request element; GET /v1/ses/SID polls. Each
 * reply is "F1F2|SVC|<xml/>" with one queued event of the session, F1 = 1 while more wait, or "00"
 * when none waits; an unknown session gets 404, as does one not heard from within the session
 * timeout, whose users then go offline. The web sign-in pages (/signin/SVC) stand in for the
 * services' sign-in: any user and password are accepted, and each account name is its own user.
 * The users and their contacts are the accounts that clients signed in per service, less those
 * removed; each user files its contacts in its own groups. Users chat in chats that an invite
 * opens; a message goes to the others in the chat, and a user who leaves closes it. Files offered
 * in a chat go to its other users, who accept, deny or cancel them; the sender's data chunks are
 * relayed to them. The feeds are what these users post, like, comment and share there.
 * The operator's side (release, publishNews, offerContract) is the server's own data: the build it
 * offers to older apps at init, the news list with its pages and images under /site/, and the
 * contracts it offers; it bills nothing, so no contract is ever confirmed and there is no automatic
 * subscription to cancel.
 */
public class ChatServer {
	private static final String[] PRESENCES = { "OFF", "ONL", "AWY", "BRB", "OTL", "BSY", "OTP" };
	private final HttpServer server;
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	/** SVC -> account name -> user, in sign-in order */
	private final Map<String, Map<String, User>> users = new HashMap<String, Map<String, User>>();
	/** chat id -> the users in the chat */
	private final Map<String, List<User>> chats = new HashMap<String, List<User>>();
	/** user offline -> the users whose invites to a chat wait for them to come online */
	private final Map<User, List<User>> invites = new HashMap<User, List<User>>();
	/** the attributes (referrer, packageName, androidId) of each install the app reported */
	public final BlockingQueue<Map<String, String>> installs = new LinkedBlockingQueue<Map<String, String>>();
	/** the session id of each keep-alive (notifications with flag F), in order */
	public final BlockingQueue<String> keepAlives = new LinkedBlockingQueue<String>();
	/** the bodies of the requests refused as unreadable (400), in order */
	public final BlockingQueue<String> refused = new LinkedBlockingQueue<String>();
	/** A session not heard from for longer than this (ms) has expired: its requests get 404. */
	public volatile long sessionTimeout = 10 * 60 * 1000;
	/** transfer id -> the file offered in a chat, until it is completed, denied or cancelled */
	private final Map<String, Transfer> transfers = new HashMap<String, Transfer>();
	private int counter;
	/** picture id -> a picture that a user uploaded */
	private final Map<String, Picture> pictures = new HashMap<String, Picture>();
	/** Friend lists and pictures go out in pages of this many members and chunks of this many Base64 characters. */
	private static final int LIST_PAGE = 5, CHUNK = 4000;
	/** Feed pages hold this many posts. */
	private static final int PAGE = 5;
	/** SVC -> the posts of its users, oldest first */
	private final Map<String, List<Post>> posts = new HashMap<String, List<Post>>();
	/** id of a post, comment or picture -> its likers, and its comments */
	private final Map<String, List<User>> likes = new HashMap<String, List<User>>();
	private final Map<String, List<Post>> comments = new HashMap<String, List<Post>>();
	private long lastPostTime;
	/** the build offered to apps of another build, whether they must take it; the news {title, text} */
	private String build;
	private boolean mandatory;
	private final List<String[]> news = new ArrayList<String[]>();
	private final List<String> contracts = new ArrayList<String>();

	private static class Session {
		final String id, base;
		final ArrayDeque<String> events = new ArrayDeque<String>();
		final Map<String, User> users = new HashMap<String, User>();
		/** list element and whose list -> index of the next member to send */
		final Map<String, Integer> lists = new HashMap<String, Integer>();
		/** SVC -> {index of the oldest post sent, index after the newest} */
		final Map<String, int[]> feeds = new HashMap<String, int[]>();
		/** SVC -> the picture post being uploaded: its postPicture element and the data so far */
		final Map<String, Object[]> uploads = new HashMap<String, Object[]>();
		long heard = System.currentTimeMillis();

		Session(String id, String base) {
			this.id = id;
			this.base = base;
		}
	}

	private static class User {
		final String service, name;
		Session session;
		int presence;
		String status = "";
		/** group id -> name, the group each contact is filed in, and who is no longer a contact */
		final Map<String, String> groups = new LinkedHashMap<String, String>();
		final Map<String, String> groupOf = new HashMap<String, String>();
		final Set<String> removed = new HashSet<String>();
		/** the profile: name and text, picture, albums of uploaded pictures; on Twitter whom the user follows */
		String displayName, about = "", picture = "";
		final List<Album> albums = new ArrayList<Album>();
		final Set<String> following = new LinkedHashSet<String>();
		/** the profile picture being uploaded (Base64) and its size in bytes */
		final StringBuilder upload = new StringBuilder();
		int uploadSize;
		/** what other users did that concerns the user, oldest first; who asks to be a contact again (Yahoo) */
		final List<Notice> notices = new ArrayList<Notice>();
		final Set<String> requests = new LinkedHashSet<String>();

		User(String service, String name) {
			this.service = service;
			this.name = name;
			displayName = name;
		}
	}

	private static class Picture {
		final String id, caption;
		final byte[] data;
		final int stamp;

		Picture(String id, byte[] data, String caption, int stamp) {
			this.id = id;
			this.data = data;
			this.caption = caption;
			this.stamp = stamp;
		}
	}

	/** An album of a user's uploaded pictures; stamps order albums and pictures by upload. */
	private static class Album {
		final String id, name;
		final int stamp;
		final List<Picture> pictures = new ArrayList<Picture>();

		Album(String id, String name, int stamp) {
			this.id = id;
			this.name = name;
			this.stamp = stamp;
		}
	}

	/** A notification: its args as the app's notification list carries them; whether read and counted. */
	private static class Notice {
		final String id, args;
		boolean read, counted;

		Notice(String id, String args) {
			this.id = id;
			this.args = args;
		}
	}

	/** A post, or a comment on one (then only id, author, text and time count). */
	private static class Post {
		final String id;
		final User author;
		final String text;
		final long time;
		String wallOwner = "", inReplyTo = "", picture = "", link = "";
		List<String> with = List.of();
		int shares;

		Post(String id, User author, String text, long time) {
			this.id = id;
			this.author = author;
			this.text = text;
			this.time = time;
		}
	}

	private static class Transfer {
		final String id, chatId, syncId, fileName;
		final User from;
		final int size;
		final StringBuilder data = new StringBuilder();

		Transfer(String id, String chatId, String syncId, String fileName, int size, User from) {
			this.id = id;
			this.chatId = chatId;
			this.syncId = syncId;
			this.fileName = fileName;
			this.size = size;
			this.from = from;
		}
	}

	/** Serves on the loopback address; the app reaches it as "localhost" on its default port. */
	public ChatServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/v1/", this::handle);
		server.createContext("/signin/", this::signIn);
		server.createContext("/site/", this::site);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** Publishes a build: an app that opens a session with another build is offered it. */
	public void release(String build, boolean mandatory) {
		this.build = build;
		this.mandatory = mandatory;
	}

	/**
	 * Publishes a news item (with no text, it has no page); the news list that each new session gets
	 * has a new version.
	 */
	public void publishNews(String title, String text) {
		news.add(new String[] { title, text });
	}

	/** Offers a contract (ids 1, 2, ... in order) to each new session, as none is ever paid for. */
	public void offerContract(String text) {
		contracts.add(text);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (path.length == 3 && path[2].equals("init")) {
			String site = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/site/";
			Session session = new Session("s" + ++counter, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/signin/");
			sessions.put(session.id, session);
			session.events.add("XXX|<authResponse version='1' FBK_Auth='" + session.base + "FBK?c=' GTK_Auth='" + session.base
					+ "GTK?c=' Guide='" + site + "guide' InvTxt='Chat with me on all my networks at once with Multichat:|||' InvUrl='"
					+ site + "download' />");
			if (!news.isEmpty())
				session.events.add("XXX|<newsList version='" + news.size() + "'>" + newsItems(site) + "</newsList>");
			if (!contracts.isEmpty())
				contractOptions(session);
			// The init request's deviceKey is the app's build.
			String offer = "";
			if (build != null && !build.equals(body.length > 2 ? element(body).getAttribute("deviceKey") : ""))
				offer = " newBuild='" + build + "' title='Multichat " + build + "' text='" + (mandatory ? "This version no longer works. Update to go on."
						: "A new version is available.") + "' url='" + site + "download' urlText='Update' cancelText='"
						+ (mandatory ? "Exit" : "Later") + "' mandatory='" + mandatory + "'";
			reply(exchange, 200, "10|XXX|<init sid='" + session.id + "' serverTime='"
					+ new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()) + "'" + offer + " />");
			return;
		}
		if (path.length == 5 && path[2].equals("init") && path[4].equals("ins")) {
			install(exchange, body);
			return;
		}
		Session session = sessions.get(path[3]);
		if (session != null && System.currentTimeMillis() - session.heard > sessionTimeout) {
			sessions.remove(session.id);
			for (User user : session.users.values()) {
				user.session = null;
				tellContacts(user, "UPD");
			}
		} else if (session != null)
			session.heard = System.currentTimeMillis();
		if (!sessions.containsKey(path[3])) {
			reply(exchange, 404, "");
			return;
		}
		if (path.length > 4 && body.length > 2) {
			try {
				request(session, path[4], element(body));
			} catch (Exception e) {
				refused.add(new String(body, 2, body.length - 2, StandardCharsets.UTF_8));
				reply(exchange, 400, "");
				return;
			}
		}
		String event = session.events.poll();
		reply(exchange, 200, event == null ? "00" : (session.events.isEmpty() ? "00|" : "10|") + event);
	}

	/** Records the install referrer that the app posts on install (POST /v1/init/0/ins). */
	private void install(HttpExchange exchange, byte[] body) throws IOException {
		Map<String, String> install = new HashMap<String, String>();
		try {
			Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(body, 2, body.length - 2)).getDocumentElement();
			for (String name : new String[] { "referrer", "packageName", "androidId" })
				install.put(name, element.getAttribute(name));
		} catch (Exception e) {
			reply(exchange, 400, "");
			return;
		}
		installs.add(install);
		reply(exchange, 200, "00");
	}

	/** Does the work of one request element; a later job adds its element here. */
	private void request(Session session, String service, Element request) {
		User user = session.users.get(service);
		if (request.getTagName().equals("notifications") && request.getAttribute("flag").equals("F"))
			keepAlives.add(session.id);
		switch (request.getTagName()) {
			case "login":
				login(session, service, request.getAttribute("user"), request.getAttribute("password"),
						request.getAttribute("token"), request.getAttribute("presenceCode"));
				break;
			case "logout":
				if (user != null) {
					session.users.remove(service);
					user.session = null;
					user.presence = 0;
					tellContacts(user, "UPD");
				}
				break;
			case "setPresence":
				if (user != null) {
					user.presence = Integer.parseInt(request.getAttribute("presence"));
					user.status = request.getAttribute("status");
					tellContacts(user, "UPD");
				}
				break;
			case "syncContacts":
				if (user != null)
					syncContacts(user);
				break;
			case "inviteContact":
				if (user != null)
					invite(user, request.getAttribute("contactId"));
				break;
			case "sendMessage":
				if (user != null && chats.getOrDefault(request.getAttribute("chatId"), List.of()).contains(user))
					sendMessage(user, request.getAttribute("chatId"), request.getAttribute("syncId"), request.getAttribute("message"));
				break;
			case "leaveChat":
				if (user != null && chats.getOrDefault(request.getAttribute("chatId"), List.of()).remove(user))
					leaveChat(request.getAttribute("chatId"));
				break;
			case "post":
				if (user != null)
					post(session, user, request.getAttribute("text"), request.getAttribute("wallOwnerId"), request.getAttribute("with"), "", "");
				break;
			case "shareLink":
				// Facebook: the typed text and the shared post's link, posted on the sharer's wall.
				if (user != null)
					post(session, user, request.getAttribute("text"), "", "", "", request.getAttribute("link"));
				break;
			case "syncFeeds":
				if (user != null)
					syncFeeds(user);
				break;
			case "newFeeds":
			case "moreFeeds":
				if (user != null)
					feeds(session, service, request.getTagName());
				break;
			case "feedDetail":
				if (user != null)
					feedDetail(session, service, request.getAttribute("feedId"));
				break;
			case "likeComment":
			case "like":
				if (user != null)
					like(session, user, request.getAttribute("commentId").isEmpty() ? request.getAttribute("feedId") : request.getAttribute("commentId"),
							request.getAttribute("unlike").equals("true"), request.getAttribute("list").equals("true"));
				break;
			case "replyComment":
			case "comment":
				if (user != null) {
					comments.computeIfAbsent(request.getAttribute("feedId"), id -> new ArrayList<Post>())
							.add(new Post("c" + ++counter, user, request.getAttribute("text"), postTime()));
					noticeOwner(user, request.getAttribute("feedId"), "commented on");
					feedDetail(session, service, request.getAttribute("feedId"));
				}
				break;
			case "comments":
				if (user != null)
					session.events.add(service + "|" + commentList(service, request.getAttribute("feedId")));
				break;
			case "share":
				if (user != null)
					share(session, user, request.getAttribute("feedId"));
				break;
			case "postPicture":
				if (user != null)
					session.uploads.put(service, new Object[] { request, new StringBuilder() });
				break;
			case "postPictureData":
				if (user != null && session.uploads.containsKey(service))
					postPictureData(session, user, request.getAttribute("data"));
				break;
			case "exit":
				// The app quits: each account signs out as on logout, then the session ends.
				for (String signedIn : new ArrayList<String>(session.users.keySet()))
					request(session, signedIn, request.getOwnerDocument().createElement("logout"));
				sessions.remove(session.id);
				break;
			case "addContact":
				// The app sends the group id as firstName (SessionManager.sendAddContact).
				if (user != null)
					addContact(user, request.getAttribute("userName"), request.getAttribute("firstName"));
				break;
			case "removeContact":
				if (user != null)
					removeContact(user, request.getAttribute("userName"));
				break;
			case "notifications":
				if (user != null)
					notices(user, request.getAttribute("flag").equals("T"));
				break;
			case "markRead":
				if (user != null) {
					for (Notice notice : user.notices)
						notice.read |= Arrays.asList(request.getAttribute("realIds").split(",")).contains(notice.id);
					session.events.add(service + "|<markReadCompleted />");
				}
				break;
			case "authAccept":
				// The app sends the group id as firstName, as for addContact.
				if (user != null && user.requests.remove(request.getAttribute("userName")))
					addContact(user, request.getAttribute("userName"), request.getAttribute("firstName"));
				break;
			case "authDeny":
				if (user != null)
					user.requests.remove(request.getAttribute("userName"));
				break;
			case "userFeeds":
				if (user != null)
					userFeeds(session, service, request.getAttribute("userId"));
				break;
			case "userProfile":
				if (user != null)
					profile(user, request.getAttribute("userId"));
				break;
			case "follow":
			case "unfollow":
				if (user != null)
					follow(user, request.getAttribute("userId"), request.getTagName().equals("follow"));
				break;
			case "friends":
			case "followers":
			case "following":
				if (user != null)
					list(user, request.getTagName(), request.getAttribute("userId"));
				break;
			case "modifyProfile":
				if (user != null) {
					user.displayName = request.getAttribute("name").isEmpty() ? user.displayName : request.getAttribute("name");
					user.about = request.getAttribute("statusText");
				}
				break;
			case "profilePicInfo":
				if (user != null) {
					user.upload.setLength(0);
					user.uploadSize = Integer.parseInt(request.getAttribute("size"));
				}
				break;
			case "profilePicData":
				if (user != null && Base64.getMimeDecoder().decode(user.upload.append(request.getAttribute("data")).toString()).length >= user.uploadSize) {
					user.picture = keep(user, "Profile pictures", Base64.getMimeDecoder().decode(user.upload.toString()), "").id;
					user.upload.setLength(0);
				}
				break;
			case "albums":
				if (user != null)
					albums(user, request.getAttribute("userId"), request.getAttribute("sTime"), request.getAttribute("eTime"));
				break;
			case "photos":
				if (user != null)
					photos(user, request.getAttribute("albumId"), request.getAttribute("syncId"), request.getAttribute("lastId"));
				break;
			case "picture":
			case "photo":
				if (user != null)
					picture(user, request.getAttribute("id"), request.getAttribute("size"), request.getTagName().equals("picture"));
				break;
			case "searchUsers":
				if (user != null)
					searchUsers(user, request.getAttribute("query"));
				break;
			case "fileSend":
				if (user != null && chats.getOrDefault(request.getAttribute("chatId"), List.of()).contains(user))
					offerFile(user, request.getAttribute("chatId"), request.getAttribute("syncId"), request.getAttribute("fileName"),
							request.getAttribute("fileSize"));
				break;
			case "fileTransferAccept":
			case "fileTransferDeny":
			case "fileTransferCancel":
			case "fileUpload":
			case "fileData":
				Transfer transfer = transfers.get(request.getAttribute("transferId"));
				if (user != null && transfer != null && chats.getOrDefault(transfer.chatId, List.of()).contains(user))
					transfer(user, transfer, request.getTagName(), request.getAttribute("data"));
				break;
			case "contractOptions":
				contractOptions(session);
				break;
			case "contractRetrieve":
				// Nothing is billed here, so no contract is confirmed.
				String id = request.getAttribute("id");
				boolean offered = id.matches("[1-9][0-9]*") && Integer.parseInt(id) <= contracts.size();
				session.events.add("XXX|<getContractFailed id='" + escape(id) + "' title='" + (offered ? escape(contracts.get(Integer.parseInt(id) - 1)) : "")
						+ "' message='The payment could not be made.' reason='unpaid' />");
				break;
			case "cancelAutoSuscription":
				session.events.add("XXX|<balanceResponse title='Automatic subscription' message='You have no automatic subscription.' />");
				break;
			// The requests that no job answers yet only fetch the next event.
		}
	}

	private static Element element(byte[] body) throws IOException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body, 2, body.length - 2))
					.getDocumentElement();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private void contractOptions(Session session) {
		StringBuilder options = new StringBuilder();
		for (int i = 0; i < contracts.size(); i++)
			options.append("<contractOption id='" + (i + 1) + "' ord='" + (i + 1) + "' text='" + escape(contracts.get(i)) + "' />");
		session.events.add("XXX|<contractOptions title='Choose a plan'>" + options + "</contractOptions>");
	}

	/** Each item's image and page are served under /site/news/. */
	private String newsItems(String site) {
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < news.size(); i++)
			items.append("<news url='" + site + "news/" + i + ".png' title='" + escape(news.get(i)[0]) + "' text='" + escape(news.get(i)[1])
					+ "' action='" + (news.get(i)[1].isEmpty() ? "" : site + "news/" + i) + "' />");
		return items.toString();
	}

	/**
	 * Signs the account in on the session. A token that the server gave out names its user;
	 * otherwise the account name is the user. Twitter without a token is sent to its sign-in page.
	 */
	private void login(Session session, String service, String name, String password, String token, String presence) {
		if (service.equals("TWT") && token.equals("Login")) {
			session.events.add("TWT|<oauthLogin url='" + session.base + "TWT?c=" + session.id + "' />");
			return;
		}
		User user = null;
		for (User known : users.getOrDefault(service, Map.of()).values()) {
			if (password.equals(token(known)))
				user = known;
		}
		if (user == null)
			user = user(service, name);
		signIn(session, user, presence.isEmpty() ? 1 : Integer.parseInt(presence));
	}

	private void signIn(Session session, User user, int presence) {
		if (user.session != null && user.session != session)
			user.session.users.remove(user.service);
		user.session = session;
		user.presence = presence;
		// A session holds one account per service: another account signed in before goes offline.
		User replaced = session.users.put(user.service, user);
		if (replaced != null && replaced != user) {
			replaced.session = null;
			tellContacts(replaced, "UPD");
		}
		session.events.add(user.service + "|<connected pwd='" + escape(token(user)) + "' secret='" + escape(token(user)) + "' userId='"
				+ escape(user.name) + "' usr='" + escape(user.name) + "' urlLength='23' />");
		syncContacts(user);
		for (String asker : user.requests)
			session.events.add(authRequest(users.get(user.service).get(asker)));
		tellContacts(user, "UPD");
		for (User inviter : invites.getOrDefault(user, List.of()))
			invite(inviter, user.name);
		invites.remove(user);
		if (user.service.equals("FBS") || user.service.equals("TWT"))
			syncFeeds(user);
	}

	/** The feed sync that follows a sign-in to a social service; it ends with syncFeedsCompleted. */
	private void syncFeeds(User user) {
		feeds(user.session, user.service, "syncFeeds");
		user.session.events.add(user.service + "|<syncFeedsCompleted />");
	}

	private User user(String service, String name) {
		Map<String, User> accounts = users.computeIfAbsent(service, s -> new LinkedHashMap<String, User>());
		User user = accounts.get(name);
		if (user == null) {
			user = new User(service, name);
			accounts.put(name, user);
			// The other users of the service get the new account as a contact.
			tellContacts(user, "NEW");
		}
		return user;
	}

	private static String token(User user) {
		return "t-" + user.name;
	}

	/**
	 * Group and contact sync: the user's groups, and as contacts the other users of the service
	 * that neither side has removed, each in the group the user filed it in.
	 */
	private void syncContacts(User user) {
		StringBuilder groups = new StringBuilder();
		for (Map.Entry<String, String> group : user.groups.entrySet())
			groups.append(group(group.getKey(), group.getValue()));
		StringBuilder contacts = new StringBuilder();
		for (User contact : contacts(user))
			contacts.append(contact(contact, "NEW", user.groupOf.getOrDefault(contact.name, "")));
		String sync = " syncId='" + ++counter + "'>";
		user.session.events.add(user.service + "|<groupSyncList" + sync + groups + "</groupSyncList>");
		user.session.events.add(user.service + "|<contactSyncList" + sync + contacts + "</contactSyncList>");
		user.session.events.add(user.service + "|<syncContactsCompleted />");
	}

	private List<User> contacts(User user) {
		List<User> contacts = new ArrayList<User>();
		for (User contact : users.getOrDefault(user.service, Map.of()).values()) {
			if (contact != user && !user.removed.contains(contact.name))
				contacts.add(contact);
		}
		return contacts;
	}

	/** Queues the user's new or updated contact entry on the sessions of its contacts online. */
	private void tellContacts(User user, String change) {
		for (User contact : contacts(user)) {
			if (contact.session != null)
				tell(contact, contact(user, change, change.equals("NEW") ? contact.groupOf.getOrDefault(user.name, "") : ""));
		}
	}

	private void tell(User user, String entries) {
		user.session.events.add(user.service + "|<contactSyncList syncId='" + ++counter + "'>" + entries + "</contactSyncList>");
	}

	/**
	 * Adds the named user of the service as a contact in the group (made if new), both ways:
	 * 2302 when there is no such user, 2301 when it is already a contact in that group.
	 */
	private void addContact(User user, String name, String group) {
		User contact = users.get(user.service).get(name);
		String failure = contact == null || contact == user ? "2302"
				: !user.removed.contains(name) && group.equals(user.groupOf.getOrDefault(name, "")) ? "2301" : null;
		if (failure != null) {
			user.session.events.add(user.service + "|<addContactFailed usn='" + escape(name) + "' reason='" + failure + "' />");
			return;
		}
		boolean restored = user.removed.remove(name);
		// On Yahoo a user that removed the other is asked first (authAccept or authDeny).
		boolean asked = user.service.equals("YHO") && contact.removed.contains(user.name);
		if (asked && contact.requests.add(user.name) && contact.session != null)
			contact.session.events.add(authRequest(user));
		if (!asked)
			contact.removed.remove(user.name);
		user.groupOf.put(name, group);
		if (!group.isEmpty() && user.groups.put(group, group) == null)
			user.session.events.add(user.service + "|<groupSyncList syncId='" + ++counter + "'>" + group(group, group) + "</groupSyncList>");
		tell(user, contact(contact, "NEW", group));
		if (restored && user.service.equals("FBS"))
			notice(contact, user, "U", user.name, user.name, user.name + " added you as a friend.");
		if (restored && !asked && contact.session != null)
			tell(contact, contact(user, "NEW", contact.groupOf.getOrDefault(user.name, "")));
	}

	/** Ends the contact between the user and the named user, both ways; 2302 when they are none. */
	private void removeContact(User user, String name) {
		User contact = users.get(user.service).get(name);
		if (contact == null || !contacts(user).contains(contact)) {
			user.session.events.add(user.service + "|<removeContactFailed id='" + escape(name) + "' reason='2302' />");
			return;
		}
		user.removed.add(name);
		contact.removed.add(user.name);
		String group = user.groupOf.remove(name);
		user.session.events.add(user.service + "|<removeContactSucceeded id='" + escape(name) + "' gpi='"
				+ escape(group == null ? "" : group) + "' />");
		if (contact.session != null)
			tell(contact, contact(user, "DLT", ""));
	}

	/**
	 * User search: the next page of the service's other users whose name holds the query, ignoring
	 * case; the same query again goes on from there, the completion after the last page says eol,
	 * and the next search starts over.
	 */
	private void searchUsers(User user, String query) {
		List<User> found = new ArrayList<User>();
		for (User other : users.get(user.service).values()) {
			if (other != user && other.name.toLowerCase().contains(query.toLowerCase()))
				found.add(other);
		}
		String key = "searchUsers|" + query;
		int from = user.session.lists.getOrDefault(key, 0), to = Math.min(found.size(), from + 5);
		StringBuilder reply = new StringBuilder(user.service + "|<userList offset='" + to + "'>");
		for (User member : found.subList(from, to)) {
			reply.append("<user args='").append(escape(user.service.equals("TWT")
					? String.join("|", "T", member.name, member.name, member.name, "", member.name, "F", "", "", "", "", "", "")
					: String.join("|", "F", member.name, member.name, member.name, member.name, "F", contacts(user).contains(member) ? "T" : "F")))
					.append("' />");
		}
		user.session.events.add(reply + "</userList>");
		if (to < found.size())
			user.session.lists.put(key, to);
		else
			user.session.lists.remove(key);
		user.session.events.add(user.service + "|<syncUsersCompleted" + (to < found.size() ? " />" : " eol='T' />"));
	}

	/**
	 * The user's profile as the viewer sees it: on Twitter with its text, counts and who follows
	 * whom, on Facebook (whose profile has no field for the text) whether they are friends; an
	 * unknown user is an error.
	 */
	private void profile(User viewer, String id) {
		User user = users.get(viewer.service).get(id);
		boolean twitter = viewer.service.equals("TWT");
		if (user == null) {
			viewer.session.events.add(viewer.service + "|<genericError code='" + (twitter ? 70810 : 60600) + "' />");
			return;
		}
		String args = twitter ? String.join("|", "T", user.name, field(user.displayName), user.name, "", String.valueOf(followers(user).size()),
				String.valueOf(user.following.size()), String.valueOf(posts.getOrDefault(user.service, List.of()).stream()
						.filter(post -> post.author == user).count()), field(user.about), user.picture.isEmpty() ? "T" : "F", user.picture,
				viewer.following.contains(user.name) ? "T" : "F", user.following.contains(viewer.name) ? "T" : "F")
				: String.join("|", "F", user.name, field(user.displayName), "U", "", "", "", "", user.name,
						user == viewer || contacts(viewer).contains(user) ? "T" : "F", "");
		viewer.session.events.add(viewer.service + "|<profileInfo args='" + escape(args) + "' />");
	}

	/** The posts on the user's wall (on Twitter the user's tweets), as that user's feed list. */
	private void userFeeds(Session session, String service, String id) {
		List<Post> wall = new ArrayList<Post>();
		for (Post post : posts.getOrDefault(service, List.of())) {
			if (wallOf(post).equals(id))
				wall.add(post);
		}
		if (!wall.isEmpty())
			session.events.add(service + "|" + wall(wall, id));
	}

	private static String wallOf(Post post) {
		return post.wallOwner.isEmpty() ? post.author.name : post.wallOwner;
	}

	private String wall(List<Post> posts, String id) {
		return feedList(posts).replaceFirst("<feedList", "<feedList userId='" + escape(id) + "'");
	}

	private List<User> followers(User user) {
		List<User> followers = new ArrayList<User>();
		for (User other : users.get(user.service).values()) {
			if (other.following.contains(user.name))
				followers.add(other);
		}
		return followers;
	}

	/** Twitter: follows or unfollows the named user; following oneself, a stranger or twice fails. */
	private void follow(User user, String id, boolean follow) {
		User other = users.get(user.service).get(id);
		if (other == null || other == user || user.following.contains(id) == follow) {
			user.session.events.add(user.service + "|<genericError code='" + (follow ? 71000 : 71100) + "' />");
			return;
		}
		if (follow)
			user.following.add(id);
		else
			user.following.remove(id);
		user.session.events.add(user.service + "|<" + (follow ? "followOk" : "unfollowOk") + " userId='" + escape(id) + "' />");
	}

	/**
	 * The next page of the named user's Facebook friends, or Twitter followers or following; the
	 * completion after the last page says eol, and the next request starts over.
	 */
	private void list(User user, String list, String id) {
		User owner = users.get(user.service).get(id);
		if (owner == null) {
			user.session.events.add(user.service + "|<genericError code='" + (list.equals("friends") ? 60700 : 70611) + "' />");
			return;
		}
		List<User> members = list.equals("friends") ? contacts(owner) : followers(owner);
		if (list.equals("following")) {
			members.clear();
			for (String followed : owner.following)
				members.add(users.get(user.service).get(followed));
		}
		String key = list + "|" + id, element = list.equals("friends") ? "friend" : list;
		int from = user.session.lists.getOrDefault(key, 0), to = Math.min(members.size(), from + LIST_PAGE);
		StringBuilder reply = new StringBuilder(user.service + "|<" + element + "List userId='" + escape(id) + "' offset='" + to + "'>");
		for (User member : members.subList(from, to)) {
			String defaultPicture = member.picture.isEmpty() ? "T" : "F";
			reply.append("<friend args='").append(escape(list.equals("friends")
					? String.join("|", "F", member.name, field(member.displayName), member.name, member.picture, defaultPicture)
					: String.join("|", "T", member.name, field(member.displayName), member.name, "", member.picture, defaultPicture, "", "", "", "", "", "")))
					.append("' />");
		}
		user.session.events.add(reply + "</" + element + "List>");
		if (to < members.size())
			user.session.lists.put(key, to);
		else
			user.session.lists.remove(key);
		String completed = "sync" + Character.toUpperCase(list.charAt(0)) + list.substring(1) + "Completed";
		user.session.events.add(user.service + "|<" + completed + (to < members.size() ? " />" : " eol='T' />"));
	}

	/** Keeps an uploaded picture in the owner's album of that name, made if new. */
	private Picture keep(User owner, String albumName, byte[] data, String caption) {
		Picture picture = new Picture("p" + ++counter, data, caption, counter);
		pictures.put(picture.id, picture);
		Album album = null;
		for (Album each : owner.albums) {
			if (each.name.equals(albumName))
				album = each;
		}
		if (album == null)
			owner.albums.add(album = new Album("a" + ++counter, albumName, counter));
		album.pictures.add(picture);
		return picture;
	}

	/**
	 * A page of the albums of the named user (the own user without a name), from the cursor that
	 * the app sends as userId with the owner in eTime; with sTime only those made after it.
	 */
	private void albums(User user, String id, String since, String owner) {
		String key = owner.isEmpty() ? id : owner;
		User of = key.isEmpty() || key.equals("self_user") ? user : users.get(user.service).get(key);
		if (of == null) {
			user.session.events.add(user.service + "|<genericError code='61500' />");
			return;
		}
		List<Album> albums = new ArrayList<Album>();
		for (Album album : of.albums) {
			if (since.isEmpty() || album.stamp > Integer.parseInt(since))
				albums.add(album);
		}
		int from = owner.isEmpty() ? 0 : Integer.parseInt(id), to = Math.min(albums.size(), from + (owner.isEmpty() ? 15 : 8));
		StringBuilder reply = new StringBuilder(user.service + "|<albumList" + (key.isEmpty() ? "" : " userId='" + escape(key) + "'")
				+ " syncId='" + counter + "' lastId='" + to + "' more='" + (to < albums.size() ? "T" : "F") + "'>");
		for (Album album : albums.subList(from, to))
			reply.append("<album args='").append(escape(String.join("|", album.id, album.name,
					album.pictures.get(album.pictures.size() - 1).id, String.valueOf(album.pictures.size())))).append("' />");
		user.session.events.add(reply + "</albumList>");
	}

	/**
	 * A page of the album's pictures from the cursor lastId, or with syncId those added after it;
	 * then the completion.
	 */
	private void photos(User user, String id, String since, String cursor) {
		Album album = null;
		for (Map<String, User> service : users.values()) {
			for (User owner : service.values()) {
				for (Album each : owner.albums)
					album = each.id.equals(id) ? each : album;
			}
		}
		if (album == null) {
			user.session.events.add(user.service + "|<genericError code='61600' />");
			return;
		}
		List<String> photos = new ArrayList<String>();
		for (Picture picture : album.pictures) {
			if (since.isEmpty() || picture.stamp > Integer.parseInt(since))
				photos.add(picture.id);
		}
		int from = cursor.isEmpty() ? 0 : Integer.parseInt(cursor), to = Math.min(photos.size(), from + 15);
		user.session.events.add(user.service + "|<photoList albumId='" + escape(id) + "' syncId='" + counter + "' lastId='" + to
				+ "' more='" + (to < photos.size() ? "T" : "F") + "'>" + (from < to ? "<photos args='"
				+ escape(String.join("|", photos.subList(from, to))) + "' />" : "") + "</photoList>");
		user.session.events.add(user.service + "|<syncPhotosCompleted albumId='" + escape(id) + "' />");
	}

	/**
	 * A picture in chunks: for a thumbnail request (picture) as an album photo, for a picture
	 * request (photo) as a picture; a large one with its caption, likes and comments first. A user's
	 * name stands for the user's profile picture (large only for a thumbnail request); an unknown
	 * picture is not sent.
	 */
	private void picture(User user, String id, String size, boolean thumbnail) {
		Picture picture = pictures.get(id);
		User owner = users.get(user.service).get(id);
		if (picture == null && owner != null)
			picture = pictures.get(owner.picture);
		if (picture == null)
			return;
		if (size.equals("L") && (thumbnail || owner == null))
			user.session.events.add(user.service + "|<phMetadata args='" + escape(String.join("|", id, field(picture.caption),
					String.valueOf(likes.getOrDefault(id, List.of()).size()), String.valueOf(comments.getOrDefault(id, List.of()).size()))) + "' />");
		String element = thumbnail ? "photo" : "picture", data = Base64.getEncoder().encodeToString(picture.data);
		int chunks = Math.max(1, (data.length() + CHUNK - 1) / CHUNK);
		user.session.events.add(user.service + "|<" + element + " args='" + escape(String.join("|", id, String.valueOf(picture.data.length), "png", size,
				String.valueOf(chunks), "", owner != null ? "T" : "F")) + "' />");
		for (int i = 0; i < chunks; i++)
			user.session.events.add(user.service + "|<" + element + "Data id='" + escape(id) + "' pkg='" + i + "' data='"
					+ data.substring(i * CHUNK, Math.min(data.length(), (i + 1) * CHUNK)) + "' />");
	}

	private static String authRequest(User from) {
		return from.service + "|<newAuthRequest usn='" + escape(from.name) + "' dsn='" + escape(from.name) + "' />";
	}

	/**
	 * Tells the user of something the other user did: a notification of the type (P photo, F post,
	 * U profile) about the item (the photo, the post, the profile) whose owner is named.
	 */
	private void notice(User user, User from, String type, String item, String owner, String text) {
		if (user == from)
			return;
		String id = "n" + ++counter;
		user.notices.add(new Notice(id, String.join("|", id, type, from.name, from.name, "U", from.name, text, owner, item, owner, owner, "U",
				date(postTime()))));
	}

	/** On Facebook, tells the owner of the post or picture what the user did to it. */
	private void noticeOwner(User user, String id, String did) {
		for (Post post : user.service.equals("FBS") ? posts.getOrDefault("FBS", List.of()) : List.<Post>of()) {
			if (post.id.equals(id) || post.picture.equals(id))
				notice(post.author, user, post.id.equals(id) ? "F" : "P", id, post.author.name, user.name + " " + did + " your " + (post.id.equals(id) ? "post." : "photo."));
		}
	}

	/**
	 * The notifications: the screen (flag T) gets them all, the number unread and then
	 * syncNotificationsCompleted; the keep-alive (F) only the number not counted before. The newest
	 * id is the syncId while any is unread; an empty one tells that none is.
	 */
	private void notices(User user, boolean all) {
		int unread = 0, uncounted = 0;
		StringBuilder list = new StringBuilder();
		for (Notice notice : user.notices) {
			unread += notice.read ? 0 : 1;
			uncounted += notice.counted ? 0 : 1;
			notice.counted = true;
			if (all)
				list.append("<ntfc args='").append(escape(notice.args)).append("' />");
		}
		user.session.events.add(user.service + "|<ntfcList syncId='" + (unread == 0 ? "" : user.notices.get(user.notices.size() - 1).id)
				+ "' count='" + (all ? unread : uncounted) + "'>" + list + "</ntfcList>");
		if (all)
			user.session.events.add(user.service + "|<syncNotificationsCompleted />");
	}

	private static String group(String id, String name) {
		return "<group id='" + escape(id) + "' nam='" + escape(name) + "' objectStatus='NEW' />";
	}

	private static String contact(User user, String change, String group) {
		String presence = user.session == null || user.presence >= PRESENCES.length ? "OFF" : PRESENCES[user.presence];
		return "<contact id='" + escape(user.name) + "' usn='" + escape(user.name) + "' dsn='" + escape(user.name)
				+ "' gid='" + escape(group) + "' objectStatus='" + change + "' sts='" + presence + "' stt='" + escape(user.status)
				+ "' isMessengerUser='true' isMobileEnabled='false' isMobileLogin='false' hasPicture='false' />";
	}

	/**
	 * A new post of the user on the service, on another user's wall (on Twitter: in reply to that
	 * user's newest post) and with the users named in "with" tagged. A Facebook post links to the
	 * link given, or else to its own page under /site/. The poster gets it in the feed at once; the
	 * others get it with their next feed request.
	 */
	private void post(Session session, User user, String text, String wallOwner, String with, String picture, String link) {
		List<Post> all = posts.computeIfAbsent(user.service, s -> new ArrayList<Post>());
		Post post = new Post((user.service.equals("FBS") ? "1_" : "") + ++counter, user, text, postTime());
		if (!wallOwner.isEmpty() && user.service.equals("TWT")) {
			for (Post earlier : all) {
				if (earlier.author.name.equals(wallOwner))
					post.inReplyTo = earlier.id;
			}
		} else
			post.wallOwner = wallOwner;
		post.with = with.isEmpty() ? List.of() : Arrays.asList(with.split(","));
		post.picture = picture;
		if (user.service.equals("FBS"))
			post.link = link.isEmpty() ? session.base.replace("/signin/", "/site/post/") + post.id : link;
		all.add(post);
		if (user.service.equals("FBS") && users.get("FBS").containsKey(wallOwner))
			notice(users.get("FBS").get(wallOwner), user, "F", post.id, user.name, user.name + " wrote on your wall.");
		session.events.add(user.service + "|" + feedList(List.of(post)));
		// The profile of the wall it went to shows it too.
		session.events.add(user.service + "|" + wall(List.of(post), wallOf(post)));
		if (!post.inReplyTo.isEmpty())
			feedDetail(session, user.service, post.inReplyTo);
	}

	/** Post times are distinct, so the feed's order by date is the order of posting. */
	private long postTime() {
		lastPostTime = Math.max(System.currentTimeMillis(), lastPostTime + 1000);
		return lastPostTime;
	}

	/**
	 * Feed sync: syncFeeds sends the newest page, newFeeds what came after the newest post sent
	 * (at most a page), moreFeeds the page before the oldest post sent.
	 */
	private void feeds(Session session, String service, String request) {
		List<Post> all = posts.getOrDefault(service, List.of());
		int[] sent = session.feeds.computeIfAbsent(service, s -> new int[2]);
		int from = Math.max(0, all.size() - PAGE), to = all.size();
		if (request.equals("moreFeeds")) {
			to = sent[0];
			from = sent[0] = Math.max(0, sent[0] - PAGE);
		} else if (request.equals("newFeeds") && from <= sent[1]) {
			from = sent[1];
			sent[1] = to;
		} else {
			sent[0] = from;
			sent[1] = to;
		}
		if (from < to)
			session.events.add(service + "|" + feedList(all.subList(from, to)));
	}

	/** feedList: syncId and lastId are the times of its newest and oldest posts. */
	private String feedList(List<Post> page) {
		StringBuilder feeds = new StringBuilder("<feedList syncId='" + page.get(page.size() - 1).time + "' lastId='" + page.get(0).time + "'>");
		for (Post post : page)
			feeds.append("<feed args='").append(escape(args(post, false))).append("' />");
		return feeds.append("</feedList>").toString();
	}

	/** The args of a post in a feed list or, with detail, in its feedDetail. */
	private String args(Post post, boolean detail) {
		String likers = String.valueOf(likes.getOrDefault(post.id, List.of()).size());
		String replies = String.valueOf(comments.getOrDefault(post.id, List.of()).size());
		String date = date(post.time), name = field(post.author.name);
		if (post.author.service.equals("TWT")) {
			String shares = String.valueOf(post.shares);
			replies = String.valueOf(posts.get("TWT").stream().filter(reply -> reply.inReplyTo.equals(post.id)).count());
			return String.join("|", "T", post.id, name, String.valueOf(post.time), post.inReplyTo, name, field(post.text), likers, date,
					"", "0", detail ? replies : shares, detail ? shares : replies, "0", post.picture, post.picture.isEmpty() ? "st" : "ph");
		}
		String tagged = post.with.isEmpty() ? post.wallOwner : post.with.get(0);
		String fields = String.join("|", "F", post.id, name, post.wallOwner.isEmpty() ? name : field(post.wallOwner), String.valueOf(post.time),
				"", "", field(post.text), likers, "", "", "0", String.valueOf(post.shares), date, String.valueOf(post.with.size()), replies,
				field(tagged), field(tagged));
		// A detail tells whether the user may like and comment, the post's picture, and last whether
		// the user may share.
		return fields + (detail ? "|T|T|" + post.picture : "") + "|" + name + "||" + name + "|U|" + field(post.link) + (detail ? "|T" : "");
	}

	/**
	 * The post's detail, then its comments, tags and replies (a Twitter reply is a post in reply
	 * to it); for an id that is no post (a picture), its comments.
	 */
	private void feedDetail(Session session, String service, String id) {
		Post post = find(service, id);
		if (post == null) {
			session.events.add(service + "|" + commentList(service, id));
			return;
		}
		session.events.add(service + "|<feedDetail args='" + escape(args(post, true)) + "' />");
		if (service.equals("FBS")) {
			session.events.add(service + "|" + commentList(service, id));
			StringBuilder tags = new StringBuilder("<withTagsList feedId='" + escape(id) + "'>");
			for (String tagged : post.with)
				tags.append("<tag args='").append(escape(field(tagged) + "|" + field(tagged) + "|")).append("' />");
			session.events.add(service + "|" + tags + "</withTagsList>");
			return;
		}
		StringBuilder replies = new StringBuilder("<replyList feedId='" + escape(id) + "'>");
		for (Post reply : posts.get(service)) {
			if (reply.inReplyTo.equals(id))
				replies.append("<reply args='").append(escape(String.join("|", reply.id, field(reply.author.name), field(reply.text), "",
						field(reply.author.name), "", date(reply.time)))).append("' />");
		}
		session.events.add(service + "|" + replies + "</replyList>");
	}

	private Post find(String service, String id) {
		for (Post post : posts.getOrDefault(service, List.of())) {
			if (post.id.equals(id))
				return post;
		}
		return null;
	}

	/** The comments of a post (feedId) or of a picture (objId). */
	private String commentList(String service, String id) {
		StringBuilder list = new StringBuilder("<commentList " + (find(service, id) == null ? "objId='" : "feedId='") + escape(id) + "'>");
		for (Post comment : comments.getOrDefault(id, List.of()))
			list.append("<comment args='").append(escape(String.join("|", comment.id, field(comment.author.name), field(comment.author.name), "U", "",
					field(comment.text), date(comment.time), String.valueOf(likes.getOrDefault(comment.id, List.of()).size()))))
					.append("' />");
		return list.append("</commentList>").toString();
	}

	/** Likes or unlikes a post, comment or picture, or sends the list of those who like it. */
	private void like(Session session, User user, String id, boolean unlike, boolean list) {
		List<User> likers = likes.computeIfAbsent(id, i -> new ArrayList<User>());
		if (list) {
			StringBuilder reply = new StringBuilder("<likeList id='" + escape(id) + "'>");
			for (User liker : likers)
				reply.append("<like args='").append(escape("F|" + field(liker.name) + "|" + field(liker.name) + "||" + field(liker.status) + "|F")).append("' />");
			session.events.add(user.service + "|" + reply + "</likeList>");
		} else if (unlike)
			likers.remove(user);
		else if (!likers.contains(user)) {
			likers.add(user);
			noticeOwner(user, id, "likes");
		}
	}

	/** Shares (retweets) a post: the user posts it again, naming its author. */
	private void share(Session session, User user, String id) {
		Post shared = find(user.service, id);
		if (shared != null) {
			shared.shares++;
			post(session, user, "RT @" + shared.author.name + ": " + shared.text, "", "", shared.picture, "");
		}
	}

	/**
	 * A chunk of the picture being posted; once all its bytes are there, the picture is posted
	 * with the text and wall owner of its postPicture.
	 */
	private void postPictureData(Session session, User user, String data) {
		Element header = (Element) session.uploads.get(user.service)[0];
		StringBuilder received = ((StringBuilder) session.uploads.get(user.service)[1]).append(data);
		if (Base64.getMimeDecoder().decode(received.toString()).length < Integer.parseInt(header.getAttribute("fileSize")))
			return;
		session.uploads.remove(user.service);
		session.events.add(user.service + "|<postSuccessful />");
		post(session, user, header.getAttribute("text"), header.getAttribute("wallOwnerId"), "",
				keep(user, "Wall photos", Base64.getMimeDecoder().decode(received.toString()), header.getAttribute("text")).id, "");
	}

	/** A time as y,M,d,H,m,s. */
	private static String date(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar.get(Calendar.YEAR) + "," + (calendar.get(Calendar.MONTH) + 1) + "," + calendar.get(Calendar.DATE) + ","
				+ calendar.get(Calendar.HOUR_OF_DAY) + "," + calendar.get(Calendar.MINUTE) + "," + calendar.get(Calendar.SECOND);
	}

	/** A value inside args, whose fields '|' separates. */
	private static String field(String value) {
		return value.replace('|', '\u00a6');
	}

	/**
	 * Opens a chat with a user of the service, or finds the one the two already share; the chat id
	 * is its sync id too. The answer to an invite of a user who is offline waits until they sign
	 * in. A name that no user of the service has fails with 2302.
	 */
	private void invite(User user, String contactId) {
		User contact = users.get(user.service).get(contactId);
		if (contact == null) {
			user.session.events.add(user.service + "|<inviteContactFailed cti='" + escape(contactId) + "' chatId='' reason='2302' />");
			return;
		}
		if (user.session == null)
			return;
		if (contact.session == null) {
			invites.computeIfAbsent(contact, offline -> new ArrayList<User>()).add(user);
			return;
		}
		String chatId = null;
		for (Map.Entry<String, List<User>> chat : chats.entrySet()) {
			if (chat.getValue().size() == 2 && chat.getValue().contains(user) && chat.getValue().contains(contact))
				chatId = chat.getKey();
		}
		if (chatId == null)
			chats.put(chatId = "c" + ++counter, new ArrayList<User>(List.of(user, contact)));
		user.session.events.add(user.service + "|<inviteContactSucceed cti='" + escape(contactId) + "' csi='" + chatId + "' syncId='" + chatId + "' />");
	}

	/** Hands the message to the other users of the chat who are online. */
	private void sendMessage(User user, String chatId, String syncId, String text) {
		for (User attendee : chats.get(chatId)) {
			if (attendee != user && attendee.session != null)
				attendee.session.events.add(user.service + "|<newMessage cti='" + escape(user.name) + "' csi='" + chatId + "' syncId='"
						+ escape(syncId) + "' usr='" + escape(user.name) + "' txt='" + escape(text) + "' />");
		}
	}

	/** A user left the chat: it is closed for the others, who invite again to go on. */
	private void leaveChat(String chatId) {
		for (User attendee : chats.remove(chatId)) {
			if (attendee.session != null)
				attendee.session.events.add(attendee.service + "|<chatClosed chatId='" + chatId + "' />");
		}
	}

	/** Offers the file to the other users of the chat under a new transfer id. */
	private void offerFile(User user, String chatId, String syncId, String fileName, String fileSize) {
		Transfer transfer = new Transfer("t" + ++counter, chatId, syncId, fileName, Integer.parseInt(fileSize), user);
		transfers.put(transfer.id, transfer);
		tellChat(transfer, user, "<newFileTransfer fromId='" + escape(user.name) + "' filesSizes='" + transfer.size
				+ "' filesNames='" + escape(fileName) + "'");
	}

	/**
	 * One step of a transfer: the others accept it (the sender hears fileTransferAccepted) or deny
	 * it; either side cancels it; the sender starts the upload (the others hear startFileTransfer)
	 * and sends its Base64 data in chunks, which go on to the others; once the data holds the
	 * offered size, both sides hear fileTransferCompleted.
	 */
	private void transfer(User user, Transfer transfer, String step, String data) {
		boolean sender = user == transfer.from;
		if (step.equals("fileTransferAccept") && !sender)
			tellTransfer(transfer.from, transfer, "<fileTransferAccepted fileName='" + escape(transfer.fileName) + "'");
		else if (step.equals("fileTransferDeny") && !sender) {
			transfers.remove(transfer.id);
			tellTransfer(transfer.from, transfer, "<fileTransferDenied fileName='" + escape(transfer.fileName) + "'");
		} else if (step.equals("fileTransferCancel")) {
			transfers.remove(transfer.id);
			tellChat(transfer, user, "<fileTransferCanceled");
		} else if (step.equals("fileUpload") && sender)
			tellChat(transfer, user, "<startFileTransfer fileSize='" + transfer.size + "'");
		else if (step.equals("fileData") && sender) {
			tellChat(transfer, user, "<fileTransferData fromId='" + escape(user.name) + "' data='" + escape(data) + "'");
			if (Base64.getMimeDecoder().decode(transfer.data.append(data).toString()).length >= transfer.size) {
				transfers.remove(transfer.id);
				tellChat(transfer, null, "<fileTransferCompleted transferStatus='succeeded'");
			}
		}
	}

	/** Queues the transfer event (an element's start, its ids still to add) for the chat's others online. */
	private void tellChat(Transfer transfer, User except, String event) {
		for (User attendee : chats.get(transfer.chatId)) {
			if (attendee != except)
				tellTransfer(attendee, transfer, event);
		}
	}

	private void tellTransfer(User user, Transfer transfer, String event) {
		if (user.session != null)
			user.session.events.add(user.service + "|" + event + " chatId='" + escape(transfer.chatId) + "' syncId='"
					+ escape(transfer.syncId) + "' transferId='" + transfer.id + "' />");
	}

	/**
	 * The services' web sign-in: GET shows the form, POST signs the account in on the session named
	 * by c (the session id comes first). Facebook's page signs in both Facebook services.
	 */
	private void signIn(HttpExchange exchange) throws IOException {
		String service = exchange.getRequestURI().getPath().substring("/signin/".length());
		Map<String, String> form = form(exchange.getRequestURI().getRawQuery());
		if (exchange.getRequestMethod().equals("GET")) {
			reply(exchange, 200, "<html><body><form method='post'>" + service + " user <input name='user'/> password"
					+ " <input name='password' type='password'/> <input type='submit' value='Sign in'/></form></body></html>");
			return;
		}
		form.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII)));
		Session session = sessions.get(String.valueOf(form.get("c")).split(",")[0]);
		if (session == null || form.getOrDefault("user", "").isEmpty()) {
			reply(exchange, 400, "");
			return;
		}
		for (String signedIn : service.equals("FBK") ? Arrays.asList("FBK", "FBS") : Arrays.asList(service))
			signIn(session, user(signedIn, form.get("user")), 1);
		reply(exchange, 200, "<html><body>Signed in</body></html>");
	}

	/**
	 * The operator's site: the user guide, the download page, per news item its page and its
	 * image (a banner in a colour of its own), and per Facebook post its page.
	 */
	private void site(HttpExchange exchange) throws IOException {
		String page = exchange.getRequestURI().getPath().substring("/site/".length());
		String[] item = page.matches("news/[0-9]+(\\.png)?") ? news.get(Integer.parseInt(page.replaceAll("\\D", ""))) : null;
		Post post = page.startsWith("post/") ? find("FBS", page.substring("post/".length())) : null;
		if (item != null && page.endsWith(".png")) {
			BufferedImage banner = new BufferedImage(320, 80, BufferedImage.TYPE_INT_RGB);
			Graphics2D paint = banner.createGraphics();
			paint.setColor(Color.getHSBColor(news.indexOf(item) * 0.3f, 0.6f, 0.9f));
			paint.fillRect(0, 0, 320, 80);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(banner, "png", png);
			page(exchange, 200, png.toByteArray());
		} else if (item != null)
			page(exchange, 200, ("<html><body><h1>" + escape(item[0]) + "</h1><p>" + escape(item[1]) + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
		else if (post != null)
			page(exchange, 200, ("<html><body><p>" + escape(post.author.name) + ": " + escape(post.text) + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
		else if (page.equals("guide"))
			page(exchange, 200, "<html><body><h1>Multichat guide</h1><p>Turn a network on in Accounts and sign in.</p></body></html>".getBytes(StandardCharsets.UTF_8));
		else if (page.equals("download"))
			page(exchange, 200, ("<html><body>Multichat " + (build == null ? "" : build) + "</body></html>").getBytes(StandardCharsets.UTF_8));
		else
			page(exchange, 404, new byte[0]);
	}

	private static void page(HttpExchange exchange, int status, byte[] bytes) throws IOException {
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
			String[] nameValue = pair.split("=", 2);
			form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
					nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
		}
		return form;
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;");
	}

	/** The app drops the first two characters of each reply: the body's 2-byte length. */
	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		byte[] framed = Arrays.copyOf(new byte[] { (byte) (bytes.length >>> 8), (byte) bytes.length }, bytes.length + 2);
		System.arraycopy(bytes, 0, framed, 2, bytes.length);
		exchange.sendResponseHeaders(status, framed.length);
		OutputStream out = exchange.getResponseBody();
		out.write(framed);
		out.close();
	}
}
