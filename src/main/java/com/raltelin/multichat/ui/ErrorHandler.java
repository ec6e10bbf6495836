/*
 * Handler that turns error codes posted as messages into feedback on the current screen.
 * handleMessage stores CommonUtilFunctions.getContext() in the context field, sends codes
 * 60000–69999 to handleFacebookError and 70000–79999 to handleTwitterError, and switches on the
 * rest itself. Depending on the code it shows a dialog or toast, signals content observers, posts
 * delayed messages to other handlers, restarts the app, or does nothing; mapErrorToStringId
 * supplies the text. Dialog buttons are bound to listener classes built with this handler as
 * owner, some of which read its context field or the static reconnect dialog.
 */
package com.raltelin.multichat.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.Toast;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.MultichatMainActivity;
import com.raltelin.multichat.R;
import com.raltelin.multichat.database.AccountsContract;
import com.raltelin.multichat.database.FeedWithTagContract;
import com.raltelin.multichat.database.FeedsContract;
import com.raltelin.multichat.database.FeedsNotificationContract;
import com.raltelin.multichat.database.UserFeedsContract;
import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.session.SessionManager;
import com.raltelin.multichat.util.CommonUtilFunctions;

public class ErrorHandler extends Handler {
	/**
	 * Shared by all instances so the 7000/7001 case can tell whether a reconnect dialog is already
	 * up; the minimize and reconnect listeners and the 123456 case dismiss it through this field.
	 */
	public static Dialog reconnectDialog = null;
	
	/**
	 * Reassigned at the start of every handleMessage call and read by showToast, the
	 * showErrorDialog builder and the listeners, so it is null until the first message arrives.
	 */
	Context context = null;
	boolean pending = true;
    Thread worker = null;
    ProgressDialog progressDialog = null;
    /**
     * Set back to false by MinimizeClickListener.
     */
    boolean reconnecting = false;
	
	
	/**
	 * Maps an error code to a string resource id. Unlisted codes hit default and give
	 * UNEXPECTED_ERROR0, e.g. 7001 or 1. Codes 60001 and 72000 break without assigning, so they
	 * keep the initial warn_account_disconnected.
	 */
	private int mapErrorToStringId( int errorId ) {
		int messageId = R.string.warn_account_disconnected;
		
		switch( errorId ) {
		case 4: messageId = R.string.SYNCHRONIZATION_ERROR1; break;
		case 2301: messageId = R.string.CONTACT_EXISTS_ERROR; break;
		case 2302: messageId = R.string.INEXISTING_CONTACT_ERROR_YHO; break;
			
		
		//service facade errors
		case 60000: messageId = R.string.INVALID_ACCESS_TOKEN; break;
		case 60001: 
		case 72000: break;
		case 60100: messageId = R.string.CONNECTION_FAILED; break;
		case 60101: messageId = R.string.CONNECTION_FAILED_PWD_MANDATORY; break;
		case 60103: messageId = R.string.CONNECTION_FAILED_INVALID_AUTHTYPE; break;
		case 60104: messageId = R.string.CONNECTION_FAILED_UNABLE_TO_CREATE_FACADE; break;
		
		case 60200: messageId = R.string.GET_NEWS_FEEDS_FAILED; break;
		case 60400: messageId = R.string.GET_POST_DETAILS_FAILED; break;
		case 60401: messageId = R.string.GET_POST_DETAILS_FAILED_USERID_FEEDID_MANDATORY; break;
		case 60500: messageId = R.string.GET_MORE_FEEDS_FAILED; break;
		case 60501: messageId = R.string.GET_MORE_FEEDS_FAILED_LASTID_MANDATORY; break;
		case 60600: messageId = R.string.GET_USER_PROFILE_FAILED; break;
		case 60700: messageId = R.string.GET_FRIENDS_FAILED; break;
		case 60800: messageId = R.string.GET_PICTURE_FAILED; break;
		case 60801: messageId = R.string.GET_PICTURE_FAILED_PICID_NOT_FOUND; break;
		case 60802: messageId = R.string.UNABLE_TO_GET_PICTURE_DATA; break;
		case 60900: messageId = R.string.POST_ON_WALL_FAILED; break;
		case 60901: messageId = R.string.POST_ON_WALL_FAILED_TEXT_MANDATORY; break;
		case 61000: messageId = R.string.POST_PICTURE_ON_WALL_FAILED; break;
		case 61001: messageId = R.string.POST_PICTURE_ON_WALL_FAILED_DATA_PKG_MANDATORY; break;
		case 61100: messageId = R.string.LIKE_POST_FAILED; break;
		case 61101: messageId = R.string.LIKE_POST_FAILED_USEROD_FEEDID_MANDATORY; break;
		case 61200: messageId = R.string.COMMENT_ON_POST_FAILED; break;
		case 61201: messageId = R.string.COMMENT_ON_POST_FAILED_USERID_FEEDID_TEXT_MANDATORY; break;
		case 61300: messageId = R.string.GET_NOTIFICATIONS_FAILED; break;
		case 61400: messageId = R.string.MARK_NOTIFICATION_READ_FAILED; break;
		case 61401: messageId = R.string.MARK_NOTIFICATION_READ_FAILED_USERID_MANDATORY; break;
		case 61500: messageId = R.string.GET_ALBUMS_LIST_FAILED; break;
		case 61600: messageId = R.string.GET_ALBUM_PHOTOS_LIST_FAILED; break;
		case 61601: messageId = R.string.GET_ALBUM_PHOTOS_LIST_FAILED_ALBUMID_MANDATORY; break;
		case 61700: messageId = R.string.GET_PHOTO_FAILED; break;
		case 61701: messageId = R.string.GET_PHOTO_FAILED_PHOTOID_NOT_FOUND; break;
		case 61702: messageId = R.string.UNABLE_TO_GET_PHOTO_DATA; break;
		case 61800: messageId = R.string.GET_COMMENTS_LIST_FAILED; break;
		case 61801: messageId = R.string.GET_COMMENTS_LIST_FAILED_ID_MANDATORY; break;
		case 62000: messageId = R.string.SHARE_FAILED; break;
		case 62001: messageId = R.string.SHARE_FAILED; break;
		
		//twitter errors
		case 70110: messageId = R.string.ERROR_GETTING_REQUEST_TOKEN; break;
		case 70111: messageId = R.string.ERROR_SENDING_OAUTH_LOGIN_COMMAND; break;
		case 70112: messageId = R.string.ERROR_GETTING_MY_PROFILE; break;
		case 70113: messageId = R.string.ERROR_CONVERTING_TOKEN; break;
		case 70210: messageId = R.string.ERROR_GETTING_TWEETS; break;
		case 70310: messageId = R.string.ERROR_GETTING_TWEET_DETAILS; break;
		case 70311: messageId = R.string.ERROR_GETTING_TWEET_DETAILS_FEEDID_MANDATORY; break;
		case 70410: messageId = R.string.ERROR_POSTING_TWEET_RETWEET; break;
		case 70411: messageId = R.string.ERROR_POSTING_TWEET_EMPTY_STATUS_TEXT; break;
		case 70412: messageId = R.string.ERROR_POSTING_RETWEET_ID_MANDATORY; break;
		case 70510: messageId = R.string.ERROR_POSTING_IMAGE; break;
		case 70511: messageId = R.string.ERROR_POSTING_PICTURE_DATA_IS_NULL; break;
		case 70512: messageId = R.string.ERROR_POSTING_PICTURE_DATA_IS_NULL_INCORRECT_TYPE_OR_SIZE; break;
		case 70600: messageId = R.string.RATE_LIMIT_EXCEEDED; break;
		case 70610: messageId = R.string.ERROR_GETTING_FOLLOWERS_FOLLOWING; break;
		case 70611: messageId = R.string.ERROR_GETTING_FOLLOWERS_FOLLOWING_USERID_MANDATORY; break;
		case 70710: messageId = R.string.ERROR_GETTING_PICTURE; break;
		case 70711: messageId = R.string.ERROR_GETTING_PICTURE_ID_NOT_FOUND_IN_SERVER; break;
		case 70810: messageId = R.string.ERROR_GETTING_USER_PROFILE; break;	
			
		//app errors
		case 989898: messageId = R.string.ERROR_SESSION_EXPIRED_NEED_RESTART; break;
		
		default:
			messageId = R.string.UNEXPECTED_ERROR0;
		}
		
        return messageId;
	}	
	
	/**
	 * Handles codes 70000–79999. The first ten codes of each hundred from 70000 to 70909 all share
	 * one dialog. Codes 71000–71010 and 71100–71110 nudge the reply handler. The other listed
	 * codes choose between a dialog, a toast or a friends-list refresh, and unlisted codes are
	 * ignored.
	 */
	private void handleTwitterError( Message msg ) {
		if ( (msg.what >= 70000 && msg.what <= 70009) ||
				(msg.what >= 70100 && msg.what <= 70109) ||
				(msg.what >= 70200 && msg.what <= 70209) ||
				(msg.what >= 70300 && msg.what <= 70309) ||
				(msg.what >= 70400 && msg.what <= 70409) ||
				(msg.what >= 70500 && msg.what <= 70509) ||
				(msg.what >= 70600 && msg.what <= 70609) ||
				(msg.what >= 70700 && msg.what <= 70709) ||
				(msg.what >= 70800 && msg.what <= 70809) ||
				(msg.what >= 70900 && msg.what <= 70909) ) {
			// A fresh message with code 70600 replaces the original so the dialog reads
			// RATE_LIMIT_EXCEEDED. For example, 70205 lies in 70200–70209 and shows that text;
			// 70600 itself is inside 70600–70609 and also ends up here.
			msg = new Message();
			msg.what = 70600;
			showErrorDialog(msg);
		} else if ( msg.what >= 71000 &&
				msg.what <= 71010 ) {
			// Message 51 is posted after 500 ms only when a reply handler exists and the current
			// screen is a ProfileActivity; otherwise the code is dropped.
			if( MPService.getInstance().getSession().getReplyHandler() != null ) {
				if( CommonUtilFunctions.getContext() instanceof ProfileActivity ) {
					MPService.getInstance().getSession().getReplyHandler().sendEmptyMessageDelayed(51, 500L);				
				}
			}
		} else if ( msg.what >= 71100 &&
				msg.what <= 71110 ) {
			// Same checks as above, but posts message 53.
			if( MPService.getInstance().getSession().getReplyHandler() != null ) {
				if( CommonUtilFunctions.getContext() instanceof ProfileActivity )
					MPService.getInstance().getSession().getReplyHandler().sendEmptyMessageDelayed(53, 500L);				
			}
		} else {
			switch( msg.what ) {
			case 70110:
			case 70111:
			case 70112:
			case 70113:
			case 70210:
			case 70310:			
			case 70311:
			case 70410:
			case 70411:
			case 70412:
			case 70510:
			case 70511:
			case 70512:
			case 70600:
			case 70810:
				// Each of these codes has its own string in mapErrorToStringId, shown in a dialog
				// titled ERROR.
				showErrorDialog(msg);
				break;
				
			case 70610:
			case 70611:
				// Posts message 2 to SessionManager.friendsHandler after 500 ms, only while the
				// friends/followers screen is current.
				if( context instanceof FriendsFollowersFollowedActivity )
					SessionManager.friendsHandler.sendEmptyMessageDelayed(2, 500L);
				break;

			case 70710:
			case 70711:
				// context equals CommonUtilFunctions.getContext() here because handleMessage has
				// just assigned it, so the toast appears on the screen being tested.
				if( context instanceof PostActivity || context instanceof ProfileActivity ) {
					showToast( CommonUtilFunctions.getContext().getString(mapErrorToStringId(msg.what)));
				}
				break;
			// mapErrorToStringId(72000) keeps warn_account_disconnected, and every '#' in that
			// text is replaced with the TWT_svc_name string.
			case 72000:
				showToast( CommonUtilFunctions.getContext().getString(mapErrorToStringId(msg.what)).
						replace("#", 
								CommonUtilFunctions.getContext().getResources().getString(R.string.TWT_svc_name)));
				break;
			}
		}		
	}
	
	/**
	 * Handles codes 60000–69999; codes not named in the switch are ignored.
	 */
	private void handleFacebookError( Message msg ) {
		switch( msg.what ) {
		case 60000:				
		case 60001:
		
		case 60100:				
		case 60101:	
		case 60103:
		case 60104:
		
		case 60200:					
		case 60300:
				
		case 60400:				
		case 60401:
		case 60500:
		case 60501:
		case 60600:
		case 60900:					
		case 60901:	
				
		case 61000:		
		case 61001:
		case 61100:					
		case 61101:
		case 61103:
				
		case 61200:				
		case 61201:
			// All the fall-through codes above share this toast, with '#' in the mapped text
			// replaced by the FBS_svc_name string. 60300 and 61103 have no case of their own in
			// the mapping, so they show UNEXPECTED_ERROR0, and 60001 shows
			// warn_account_disconnected.
			showToast( CommonUtilFunctions.getContext().getString(mapErrorToStringId(msg.what)).
					replace("#", 
							CommonUtilFunctions.getContext().getResources().getString(R.string.FBS_svc_name)));
			break;
				
		case 60402:
			// Signals the three feed content URIs so their observers reload, only while a
			// PostActivity is current.
			if( CommonUtilFunctions.getContext() instanceof PostActivity ) {
				MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(FeedsContract.contentUri, null);
				MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(UserFeedsContract.contentUri, null);							
				MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(FeedWithTagContract.contentUri, null);
			}
			break;
			
		case 60700:
			if( context instanceof FriendsFollowersFollowedActivity )
				SessionManager.friendsHandler.sendEmptyMessageDelayed(2, 500L);
			break;
			
		case 60800:	
		case 60801:
		case 60802:
			if( context instanceof PostActivity ||
					context instanceof ProfileActivity ) {
				showToast( CommonUtilFunctions.getContext().getString(mapErrorToStringId(msg.what)));
			}
			break;
				
		case 61300:
			if( context instanceof NotificationActivity ) {
				// Both 61300 and 61301 only signal the notification-feed URI, and only while a
				// NotificationActivity is current.
				MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(FeedsNotificationContract.contentUri, null);
			}
			break;
		case 61301:
			if( context instanceof NotificationActivity ) {
				MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(FeedsNotificationContract.contentUri, null);
			}
			break;		
			
		
		case 62000:						
		case 62001:	
		case 61500:
		case 61600:		
		case 61601:
		case 61800:
		case 61801:
		case 61400:		
		case 61401:
			// These go through showErrorDialog; 62000 and 62001 both map to SHARE_FAILED.
			showErrorDialog(msg);
			break;
			
		case 61700:	
		case 61701:
		case 61702:
			if( context instanceof AlbumActivity ||
					context instanceof GalleryActivity ||
					context instanceof PhotoPager ) {
				showToast( CommonUtilFunctions.getContext().getString(mapErrorToStringId(msg.what)));
			}
			break;
		}
	}
	
	/**
	 * Clears the foreground flag and closes the shared reconnect dialog only if one exists and is
	 * showing; otherwise nothing happens.
	 */
	public void dismissReconnectDialog() {
		if( reconnectDialog != null && reconnectDialog.isShowing() ) {
			MultichatApplication.setForeground(false);
			reconnectDialog.dismiss();
		}
	}
	
	/**
	 * Shows a non-cancelable dialog whose text is mapErrorToStringId(msg.what), with an OK button
	 * that only closes it. It does nothing when the current context is the application context or
	 * an Activity that is finishing. Any other context must be an Activity, or the cast fails. The
	 * builder uses the context field, so handleMessage must have run first.
	 */
	public void showErrorDialog( Message msg ) {
		if ( !CommonUtilFunctions.getContext().equals(MultichatApplication.getInstance().getApplicationContext()) && 
				!((android.app.Activity)CommonUtilFunctions.getContext()).isFinishing() ) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);

			// Code 989898 gets the session-expired title, and its text maps to
			// ERROR_SESSION_EXPIRED_NEED_RESTART.
			if( msg.what == 989898 )
				dialog.setTitle(R.string.ERROR_SESSION_EXPIRED);
			 else
				dialog.setTitle(R.string.ERROR);
			
			dialog.setMessage(mapErrorToStringId(Integer.valueOf(msg.what)));
			
			dialog.setPositiveButton(R.string.alert_dialog_Ok, 
					new DismissClickListener(this))
					.setCancelable(false).create();
			dialog.show();
		}
	}
	
	/**
	 * Long toast on the context field, which handleMessage sets before any path in this class
	 * reaches here.
	 */
	public void showToast( String message ) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void handleMessage(Message msg) {
		// A null context drops the message entirely, with no feedback and no side effects.
		context = CommonUtilFunctions.getContext();
		if( context != null ) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			// msg.obj must hold an Integer service code, since the title block unboxes it for
			// every code it covers. arg1 carries the reconnect time multiple handed to
			// ReconnectClickListener.
			final Integer service = (Integer) msg.obj;
			int reconnectTimeMultiple = msg.arg1;

			if (msg.what != 8802 &&
					msg.what != 8801 &&
					msg.what != 989898 &&
					msg.what != 123456 ) {
				// Codes 2 to 6 each get their service-name string as the title; any other service
				// code leaves the dialog untitled.
				if (service == 2)
					dialog.setTitle(R.string.Yahoo_svc_name);
				else if (service == 3)
					dialog.setTitle(R.string.Facebook_svc_name);
				else if (service == 4)
					dialog.setTitle(R.string.Gtalk_svc_name);
				else if (service == 5)
					dialog.setTitle(R.string.TWT_svc_name);
				else if (service == 6)
					dialog.setTitle(R.string.FBS_svc_name);
			}
			
			
			// While the app is locked and the main activity is current, every error is dropped.
			if( context instanceof MultichatMainActivity && MultichatApplication.isLocked() && 
					context instanceof MultichatMainActivity ) {
				return;
	        }
	        
			// Range dispatch: for example, 60402 goes to handleFacebookError, 72000 to
			// handleTwitterError, and 2100 to the switch below.
			if( msg.what >= 60000 && msg.what < 70000 ) {
				handleFacebookError( msg );
			} else if ( msg.what >= 70000 && msg.what < 80000 ) {
				handleTwitterError( msg );
			} else {				
				switch (msg.what) {
				case 0:
					dialog.setMessage(R.string.CONNECTION_LOST_ERROR);
					// Exceptions from show() are swallowed in this and the similar try blocks, so
					// a dialog whose window cannot be shown, such as after its activity has gone,
					// does not stop the handler.
					dialog.setPositiveButton(R.string.alert_dialog_Ok,
							new ResetServiceLoginListener(this, service))
							.setCancelable(false).create();
					try {
						dialog.show();
					} catch (Exception ex) {
					}
					break;

				// reset the stored login state of the service
				case 3107:
					dialog.setMessage(R.string.INVALID_LOGIN_CREDENTIALS);
					// This holds the same msg.obj value as service; ResetLoginClickListener
					// repeats its reset for service 2 rows when the value is 2.
					int serviceType = (Integer) msg.obj;
					dialog.setPositiveButton(R.string.alert_dialog_Ok,
							new ResetLoginClickListener(this, service, serviceType)).setCancelable(false)
							.create();
					try {
						dialog.show();
					} catch(Exception ex) {}
					break;

				case 4:
						showErrorDialog(msg);
				break;
				case 2100:
					// Reads the first accounts row for service 2; the query must return at least
					// one row, since getInt on an empty cursor throws.
					final Cursor cfs = MultichatApplication.getInstance().getContentResolver().query(AccountsContract.contentUri, null, "service=2", null, null);
					cfs.moveToFirst();
					int loginstate = cfs.getInt(cfs.getColumnIndex("loginstate"));
					// Any loginstate other than 21 gives the invalid-credentials dialog. A value
					// of 21 gives mapErrorToStringId(7001), which has no case and so shows
					// UNEXPECTED_ERROR0.
					if(loginstate != 21) {
						dialog.setMessage(R.string.INVALID_LOGIN_CREDENTIALS);
						dialog.setPositiveButton(R.string.alert_dialog_Ok, new ClearLoginOnClickListener(this)).setCancelable(false).create();
						try {
						dialog.show();
						}catch (Exception ex){}
					} else {
						dialog.setMessage(mapErrorToStringId(7001));
						dialog.setPositiveButton(R.string.alert_dialog_Ok, new OpenAccountsOnClickListener(this)).setCancelable(false).create();
						try {
						dialog.show();
						}catch (Exception ex){}
					}
					cfs.close();
					break;
				case 1:
				case 500:
				case 2301:
				case 2302:
					// 1 and 500 map to UNEXPECTED_ERROR0, while 2301 and 2302 have their own
					// strings.
					showErrorDialog(msg);
					break;
				case 2:
				case 20:
				case 103:
				case 2200:
				case 2201:
				case 2202:
					dialog.setMessage(R.string.SERVICE_UNAVAILABLE_ERROR);
					dialog.setPositiveButton(R.string.alert_dialog_Ok, new ReloginClickListener(this, service)).setCancelable(false).create();
					try {
					dialog.show();
					} catch(Exception ex) {}
					break;

				case 1001:								
				case 1003:
				case 7002:					
					dialog.setMessage(R.string.CONNECTION_ERROR);
					dialog.setPositiveButton(R.string.alert_dialog_Ok, new ClearAllLoginsListener(this)).setCancelable(false).create();
					dialog.show();
					break;
				case 1002:
				case 2001:
					// Reads msg.obj, the same value as service, and passes it to
					// ConnectServiceListener.
					final Integer contactId = (Integer) msg.obj;
					dialog.setMessage(R.string.INVALID_SESSION_ID);
					dialog.setPositiveButton(R.string.alert_dialog_Ok,
							new ConnectServiceListener(this, contactId)).setCancelable(false)
							.create();
					try {
						dialog.show();
					} catch (Exception e) {

					}
					break;
				case 1004:
					dialog.setMessage(R.string.PARSER_ERROR);
					dialog.setPositiveButton(R.string.alert_dialog_Ok,
							new ClearLoginOpenMainListener(this)).setCancelable(false).create();
					try {
						dialog.show();
					} catch (Exception e) {

					}
					break;
				
					
				case 7000:
				case 7001:
					dialog.setTitle(R.string.ERROR);
					dialog.setMessage(R.string.CONNECTION_FAILURE);
					int len = 0;
					// len is 0 when no reconnect dialog is showing, and only then is a new one
					// built, so repeated 7000/7001 messages add nothing while one is visible.
					if(reconnectDialog == null || !reconnectDialog.isShowing())
						len = 0;
					else
						len = 1;
					if(len == 0) {
						// Custom non-cancelable dialog built from the reconnect_dialog layout, so
						// only its two buttons close it.
						reconnectDialog = new Dialog(CommonUtilFunctions.getContext(), R.style.ThemeDialogCustom);
						reconnectDialog.setCancelable(false);
						reconnectDialog.setContentView(R.layout.reconnect_dialog);
						Button btnReconnect = (Button) reconnectDialog.findViewById(R.id.btn_reconnect);
						Button btnMinimize = (Button) reconnectDialog.findViewById(R.id.btn_minimize);
						btnReconnect.setOnClickListener(new ReconnectClickListener(this, service, reconnectTimeMultiple));
						btnMinimize.setOnClickListener(new MinimizeClickListener(this));
						try{
							reconnectDialog.show();
							// The foreground flag is set only after show() returns; if show()
							// throws, the flag is left unchanged.
							MultichatApplication.setForeground(true);
						}catch(Exception ex){}		 	
					}
					break;
				case 3124:
					// Stores a hide preference for service 4 or 3 before showing the dialog;
					// ClearCredentialsClickListener also acts only on these two codes.
					if (service == 4) {
						Prefs.setPrefBool("is_HIDE_GTK_CHECKED", true);
					} else if(service == 3){
						Prefs.setPrefBool("is_HIDE_FBK_CHECKED", true);
					}
					dialog.setMessage(R.string.accountsDidNotConnect);
					dialog.setPositiveButton(R.string.alert_dialog_Ok, new ClearCredentialsClickListener(this, service)).setCancelable(false).create();
					try {
						dialog.show();
					} catch (Exception e) {
					}
					break;
				
				case 123456:
				// If reconnectDialog is still null, there is nothing to dismiss and 8803 is still
				// posted.
				try {
			            if(reconnectDialog != null && reconnectDialog.isShowing()){
			            	reconnectDialog.dismiss();
			            	MultichatApplication.setForeground(false);
			            }
			            MPService.getInstance().getSession().chatBroadcaster.sendEmptyMessageDelayed(8803, 200L);
					}catch(Exception ex) {}
					break;
				
				case 989898:
					//Session Expired here
					MultichatApplication.setForeground(false);
					Message msg1 = new Message();
					msg1.what = 989898;
					// Clears the foreground flag and asks the session to restart the app; this
					// case shows no dialog.
					MPService.getInstance().getSession().restartApp();
					break;
					
				default:
					break;
					}
				}
			}
	}
}
