/*
 * Keeps a retry map of outgoing protocol objects, resends a stored object on request, builds and
 * queues new session requests, and handles several parsed replies. Each sender fills a message
 * object, serializes it with ProtocolConverter under a one-byte code, builds a "/v1/ses" path, and
 * hands both to the RequestScheduler queue. retryCommand looks up the stored object by request
 * number and type and calls the matching sender again with its fields. Reply handlers append
 * parsed lists to the static pendingItems and conversations, feed AlbumCacheManager, or cache a
 * finished download and refresh whichever screen is current. pendingResponses and the static
 * fields are the state these paths share.
 */
package com.raltelin.multichat.session;

import android.os.Handler;
import android.util.Log;

import com.raltelin.multichat.BuildManager;
import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.database.FeedsNotificationContract;
import com.raltelin.multichat.database.NotificationContract;
import com.raltelin.multichat.network.QueuedRequest;
import com.raltelin.multichat.network.RequestScheduler;
import com.raltelin.multichat.parser.ResponseException;
import com.raltelin.multichat.ui.AlbumActivity;
import com.raltelin.multichat.ui.ErrorHandler;
import com.raltelin.multichat.ui.GalleryActivity;
import com.raltelin.multichat.ui.NotificationActivity;
import com.raltelin.multichat.ui.PhotoPager;
import com.raltelin.multichat.util.AlbumCacheManager;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ImageCache;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionManager {
	/**
	 * Static, so it is shared by every instance; onContactsList appends each parsed batch to it
	 * and the code here never removes anything, so repeated replies add items again.
	 */
	public static List pendingItems = new ArrayList();
	/**
	 * Static list that onConversationsList appends to before it signals handler2; items accumulate
	 * across replies the same way as pendingItems.
	 */
	public static List conversations = new ArrayList();
	/**
	 * May be null; onConversationsList checks it before posting, so a reply parsed while no
	 * handler is set updates the list silently.
	 */
	public static Handler handler2;
	public static String lastError = "";
	private int retryCount = 0;
	ErrorHandler fileTransfer = new ErrorHandler();
	/**
	 * Stored request objects keyed by CommonUtilFunctions.makeKey(rrn, type). A
	 * Collections.synchronizedMap locks on the map itself, so the synchronized(pendingResponses)
	 * blocks in retryCommand hold that same lock across both the lookup and the resend.
	 */
	Map pendingResponses = Collections.synchronizedMap(new HashMap());
	/**
	 * Keyed by the Message2 title; onFileDownloaded removes the entry once a download reaches its
	 * final state.
	 */
	private final HashMap pendingRequests = new HashMap();

	// Sends again the request kept in the retry map for this type and request number.
	private void retryCommand(int requestType, int rrn) {
		// With an empty map no lookup can succeed, so the method logs and returns before entering
		// the switch.
		if (pendingResponses.size() == 0) {
			CommonUtilFunctions.logDebug("retryCommand",
					"retry map is empty...returning");
			return;
		}
		// Each local holds the class stored for one request type; a case fills only the one it
		// needs, and the rest stay null.
		InitInfo initInfo = null;
		LoginInfo loginInfo = null;
		Version version = null;
		AttendeeJoinInfo attendeeJoinInfo = null;
		ContactMessage contactInfo = null;
		Profile userProfile = null;
		ProfileInfo profileInfo = null;
		FileTransferMessage response = null;
		SummaryMessages conversation = null;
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
					// passes the InitInfo found there to sendInitInfo.
					initInfo = (InitInfo) pendingResponses.get(CommonUtilFunctions
							.makeKey(rrn, requestType));
					if (initInfo != null) {
						sendInitInfo(initInfo);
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
				// calls restartSession(0, false). It has no try block, so an exception from
				// restartSession reaches the caller.
				pendingResponses.remove(CommonUtilFunctions.makeKey(0, requestType));
				restartSession(0, false);
			}
			break;
		case 6:
			synchronized (pendingResponses) {
				try {
					loginInfo = (LoginInfo) pendingResponses.get(CommonUtilFunctions
							.makeKey(rrn, requestType));
					if (loginInfo != null) {
						// The whole stored LoginInfo goes to syncProfile, not separate fields.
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
					profileInfo = (ProfileInfo) pendingResponses.get(CommonUtilFunctions
							.makeKey(rrn, requestType));
					if (profileInfo != null) {
						// Arguments go in the order type, name, statusText, status. Case 21 passes
						// status before statusText, so each call keeps its own order.
						sendSessionRequest(profileInfo.type, profileInfo.name, profileInfo.statusText, profileInfo.status);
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
								Integer.valueOf(recProfileInfo.fileSize)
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
						sendProfilePicData(recProfileInfo.type, recProfileInfo.fileData);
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
					profileInfo = (ProfileInfo) pendingResponses.get(CommonUtilFunctions
							.makeKey(rrn, requestType));
					if (profileInfo != null) {
						sendImageRequest(profileInfo.type, profileInfo.status, profileInfo.statusText);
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
						// The AttendeeJoinInfo under this key supplies type, conversationId and
						// name.
						deleteConversation(queuedMessage.type,
								queuedMessage.conversationId, queuedMessage.name);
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
						sendFollowRequest(response);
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
						sendBlockRequest(response);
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
						sendStatusRequest(userProfile.type, userProfile.contacts);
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
					conversation = (SummaryMessages) pendingResponses
							.get(CommonUtilFunctions.makeKey(rrn,
									requestType));
					if (conversation != null) {
						// Only originator is read from the stored SummaryMessages.
						fetchAdmin(conversation.originator);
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

	private void onConversationsList(int subType, int rrn, String request) {
		try {
			// rrn, not subType, is passed to parseMessage as its second argument, and the result
			// is cast to Batch.
			Batch result = (Batch) ProtocolConverter.parseMessage(request, rrn);
			// On ResponseException this append and the handler message are both skipped, leaving
			// the list and the UI untouched.
			conversations.addAll(result.batch);
			if (handler2 != null) {
				// Posts message 0 after 500 ms, so whoever owns handler2 reacts later on its own
				// thread rather than inside this call.
				handler2.sendEmptyMessageDelayed(0, 500);
			}
		} catch (ResponseException e) {
		}
	}

	private void sendSessionCommand(int serviceId, String login) {
		// The same Profile object is serialized and also handed to the queue.
		Profile profile = new Profile(new ProtocolMessages());
		profile.type = serviceId;
		profile.login = login;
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
		ContactMessage2 info = new ContactMessage2(new ProtocolMessages());
		info.type = serviceId;
		info.fileName = tmpStr;
		// The size travels as text, which is the form case 17 of retryCommand parses back with
		// Integer.valueOf.
		info.fileSize = Integer.toString(fileSize);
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
		if (fileObj.totalSize != null && !fileObj.totalSize.equals("")
				&& fileObj.getReceivedSize() == Integer.parseInt(fileObj.totalSize)) {
			// Enters on a negative state or resultCode 0, but only resultCode 0 caches the image.
			// Either way the pending entry is removed and the writer reset below.
			if (fileObj.getState() < 0 || fileObj.resultCode == 0) {
				if (fileObj.resultCode == 0) {
					// The bytes are cached under the file's url together with its sizeType.
					ImageCache.saveImageToCache(fileObj.toByteArray2(),fileObj.url,fileObj.sizeType);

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
						if (PhotoPager.instance != null && fileObj.sizeType.equalsIgnoreCase("L")) {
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
		Version version = new Version();
		// This Version is serialized with type left unset, under code 9.
		String buffer = ProtocolConverter.serialize(version, (byte) 9);
		final String http_request = String
				.format("/v1/ses/%1$s/%2$s?rid=%3$s&lrs=%4$s", MultichatApplication.getInstance()
						.getCampaignId(), CommonUtilFunctions.serviceIdToCode(serviceId),
						MultichatApplication.getInstance().incrementCounter(),
						MultichatApplication.getInstance().getConnectionState());
		// A second Version carrying the service id in type is what gets queued, matching the field
		// case 9 of retryCommand reads from a stored Version.
		Version queueTransactin = new Version();
		queueTransactin.type = serviceId;
		RequestScheduler.getInstance().enqueue(new QueuedRequest(queueTransactin,
				buffer.toString(), http_request, 1, 9, 0, 2));
	}

	private void onContactsList(int subType, int rrn, String request) {
		try {
			// rrn is the parse argument. On ResponseException nothing is appended.
			Group result = (Group) ProtocolConverter.parseMessage(request, rrn);
			pendingItems.addAll(result.batch);

		} catch (ResponseException e) {
		}
	}

	private void sendProfilePicData(int serviceId, String tmpStr) {
		ContactMessage2 info = new ContactMessage2(new ProtocolMessages());
		info.type = serviceId;
		info.fileData = tmpStr;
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
		ContactMessage contactObj = new ContactMessage(new ProtocolMessages());
		contactObj.type = serviceId;
		// The email argument is sent as notificationUserName, and the same value selects the local
		// notification rows deleted below.
		contactObj.notificationUserName = storekeepemail;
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

}
