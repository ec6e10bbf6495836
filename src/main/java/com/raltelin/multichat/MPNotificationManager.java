/*
 * Shows the app's notifications, toasts and alert sounds through the context from
 * CommonUtilFunctions.getContext(), and removes them by numeric notification id.
 * showMessageNotification appends each incoming message to the shared static pendingMessages list
 * and reposts id 1 as a summary of the whole list: one message, one sender's count, or a count of
 * senders and messages. The show methods also call playAlert, which vibrates and starts an
 * AlertSoundTimer depending on ringer mode and prefs. The clear methods cancel ids and delete rows
 * from the NotificationContract content URI, for one service or for all, and setContent rebuilds
 * each notification through Notification.Builder.
 */
package com.raltelin.multichat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.widget.Toast;

import com.raltelin.multichat.database.NotificationContract;
import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.session.ContactMessage;
import com.raltelin.multichat.session.SessionManager;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.ui.ChatWindowActivity;
import com.raltelin.multichat.ui.DummyActivity;
import com.raltelin.multichat.ui.PendingAddRequests;
import com.raltelin.multichat.ui.RedirectNotificationActivity;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.FavoritesManager;
import com.raltelin.multichat.util.KeyedString;

import java.util.ArrayList;
import java.util.List;

public class MPNotificationManager {

    // Messages collected into the current message notification
    public static List pendingMessages = new ArrayList();

    /**
     * Cancels a fixed set of ids (9, 0, 5, 1, 2, 3, 4, 12, 13, 7 and 15) and then empties the
     * notification table. With no context it does nothing, neither cancel nor delete.
     */
    public static void clearAllNotifications() {
        Context context = CommonUtilFunctions.getContext();
        if (context != null) {
            clearNotification(9);
            clearNotification(0);
            clearNotification(5);

            clearNotification(1);
            clearNotification(2);
            clearNotification(3);
            clearNotification(4);

            clearNotification(12);
            clearNotification(13);

            clearNotification(7);
            clearNotification(15);

            // A null selection matches every row, so records of all services are deleted, not just
            // one service's.
            CommonUtilFunctions.getContext().getContentResolver().delete(NotificationContract.contentUri, null, null);
        }
    }

    /**
     * Posts the generic notification under id 15, which clearServiceSixNotifications and
     * clearAllNotifications cancel. A count of exactly 1 shows that count followed by the
     * one_new_notification string; any other count, including 0, shows only the new_notification
     * string. Nothing happens when the enable_notification pref is false or there is no context;
     * otherwise the normal alert plays.
     */
    public static void showNotification(int notificationCount)
    {
        if (Prefs.getPrefBool("enable_notification", true))
        {
        	if(CommonUtilFunctions.getContext() != null)
        	{
        		// When the current context is the application context itself, no activity is at
        		// hand, and the redirect activity is told so through the noActivityContext extra.
        		Boolean noActivityContext = false;
        		if(CommonUtilFunctions.getContext().equals(MultichatApplication.getInstance().getApplicationContext())) {
        			noActivityContext = true;
        		}

	            Intent i = new Intent(CommonUtilFunctions.getContext(), RedirectNotificationActivity.class);
	            if (noActivityContext == true)
	            	i.putExtra("noActivityContext", true);
	            // Request code 0 with FLAG_UPDATE_CURRENT makes repeated posts share one
	            // PendingIntent for RedirectNotificationActivity, its extras replaced by the
	            // newest intent's.
	            PendingIntent contentIntent = PendingIntent.getActivity(CommonUtilFunctions.getContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	            if (notificationCount == 1) {
	                Notification notification = new Notification(CommonUtilFunctions.getGreyIcon(), ""+notificationCount+" "+CommonUtilFunctions.getContext().getResources().getString(R.string.one_new_notification), System.currentTimeMillis());
	                // These flags reach the posted notification only because setContent ORs the
	                // old flags into the one it builds; auto-cancel removes it on tap.
	                notification.flags = Notification.FLAG_AUTO_CANCEL |
	                        Notification.FLAG_INSISTENT;

	                NotificationManager notificationManager = (NotificationManager)CommonUtilFunctions.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
	                notification = setContent(notification,""+notificationCount +  " " +CommonUtilFunctions.getContext().getResources().getString(R.string.one_new_notification), "", contentIntent);
	                notificationManager.notify(15, notification);
	            } else {
	                Notification notification = new Notification(CommonUtilFunctions.getGreyIcon(), CommonUtilFunctions.getContext().getResources().getString(R.string.new_notification), System.currentTimeMillis());
	                notification.flags = Notification.FLAG_AUTO_CANCEL |
	                        Notification.FLAG_INSISTENT;

	                NotificationManager notificationManager = (NotificationManager)CommonUtilFunctions.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
	                notification = setContent(notification, CommonUtilFunctions.getContext().getResources().getString(R.string.new_notification), "", contentIntent);
	                // Both branches use id 15, so a new post replaces the shown one instead of
	                // adding a second.
	                notificationManager.notify(15, notification);
	            }
	            playAlert(false);
        	}
        }
    }

    /**
     * Adds the message to pendingMessages and reposts id 1 built from the whole list, so repeated
     * calls grow one notification instead of adding new ones. When notifications are off the list
     * is left untouched, but message 56 still goes to the session callback handler and the alert
     * still plays.
     */
    public static void showMessageNotification(final int serviceId,
                                               final String conversationId,
                                               final String messageText,
                                               final String displayName) {
        if(CommonUtilFunctions.getContext() == null) {
            return;
        }

        final boolean notificationsEnabled = Prefs.getPrefBool("enable_notification", true);
        if (notificationsEnabled) {
            boolean noActivityContext = false;
            // Without an activity context this also sets SessionManager.connected to true, besides
            // adding the noActivityContext extra to the chat intents below.
            if (CommonUtilFunctions.getContext().equals(MultichatApplication.getInstance().getApplicationContext())) {
                noActivityContext = true;
                SessionManager.connected = true;
            }

            final NotificationManager notificationManager = (NotificationManager) CommonUtilFunctions.getContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // The entry takes one of two forms depending on whether a display name was passed;
            // senders are told apart below by each entry's key.
            if(displayName != null) {
                pendingMessages.add(new KeyedString(displayName, messageText, conversationId));
            } else {
                pendingMessages.add(new KeyedString(conversationId, messageText));
            }

            // An entry was just added, so size is at least 1 and this branch means two or more
            // pending messages.
            if (pendingMessages.size() != 1) {
                final int notificationsCount = pendingMessages.size();
                // Collects distinct keys in first-seen order with a linear contains check; e.g.
                // keys A, B, A give two senders and three messages.
                final List messageSenders = new ArrayList();
                for (int i = 0; i < notificationsCount; i++) {
                    if (!messageSenders.contains(((KeyedString) pendingMessages.get(i)).key))
                        messageSenders.add(((KeyedString) pendingMessages.get(i)).key);
                }
                final int numberOfSenders = messageSenders.size();

                final String messageTitle;
                Notification notification;

                // One sender: the title is the first entry's label, a colon, the total count and
                // the message string, e.g. three messages give the label, ": 3 " and that string;
                // a tap opens the chat for the current conversationId through DummyActivity.
                if (numberOfSenders == 1) {
                    if(displayName != null) {
                        messageTitle = ((KeyedString) pendingMessages.get(0)).extra + ": " + notificationsCount + " " + CommonUtilFunctions.getContext().getResources().getString(R.string.message);
                        notification = new Notification(CommonUtilFunctions.getGreyIcon(), messageTitle, System.currentTimeMillis());
                        final Intent i = new Intent(CommonUtilFunctions.getContext(), DummyActivity.class);
                        i.putExtra("szContactId", conversationId);
                        i.putExtra("goToChat", true);
                        if (noActivityContext == true)
                            i.putExtra("noActivityContext", true);
                        // All DummyActivity intents here use request code 0 with
                        // FLAG_UPDATE_CURRENT, so they share one PendingIntent whose extras each
                        // new post replaces.
                        PendingIntent contentIntent = PendingIntent.getActivity(CommonUtilFunctions.getContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        notification = setContent(notification, ((KeyedString) pendingMessages.get(0)).extra,
                                "" + notificationsCount + " " + CommonUtilFunctions.getContext().getResources().getString(R.string.message), contentIntent);
                    }
                    else {
                        // Without a display name the label is the entry's key instead of its
                        // extra.
                        messageTitle = ((KeyedString) pendingMessages.get(0)).key + ": " + notificationsCount + " " + CommonUtilFunctions.getContext().getResources().getString(R.string.message);
                        notification = new Notification(CommonUtilFunctions.getGreyIcon(), messageTitle, System.currentTimeMillis());
                        final Intent i = new Intent(CommonUtilFunctions.getContext(), DummyActivity.class);
                        i.putExtra("szContactId", conversationId);
                        i.putExtra("goToChat", true);
                        if (noActivityContext == true)
                            i.putExtra("noActivityContext", true);
                        PendingIntent contentIntent = PendingIntent.getActivity(CommonUtilFunctions.getContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        notification = setContent(notification, ((KeyedString) pendingMessages.get(0)).key,
                                "" + notificationsCount + " " + CommonUtilFunctions.getContext().getResources().getString(R.string.message), contentIntent);
                    }
                } else {
                    // Several senders: e.g. keys A, B, A give 2, the conversation string, 3 and
                    // the message string; the tap intent carries only goToFragments, with no
                    // contact id or noActivityContext.
                    messageTitle = numberOfSenders + " " + CommonUtilFunctions.getContext().getResources().getString(R.string.conversation) + " "
                            + notificationsCount + " " + CommonUtilFunctions.getContext().getResources().getString(R.string.message);
                    notification = new Notification(CommonUtilFunctions.getGreyIcon(), messageTitle, System.currentTimeMillis());
                    final Intent i = new Intent(CommonUtilFunctions.getContext(), DummyActivity.class);
                    i.putExtra("goToFragments", true);
                    final PendingIntent contentIntent = PendingIntent.getActivity(CommonUtilFunctions.getContext(), 0, i,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    notification = setContent(notification, numberOfSenders + " " + CommonUtilFunctions.getContext().getResources().getString(R.string.conversation) + " ",
                            notificationsCount + " " + CommonUtilFunctions.getContext().getResources().getString(R.string.message), contentIntent);
                }

                // Applied after setContent, straight onto the rebuilt notification: default lights
                // plus auto-cancel and the show-lights flag.
                notification.defaults |= Notification.DEFAULT_LIGHTS;
                notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
                // Every message case posts under id 1, so the summary replaces the previous one;
                // clearServiceTwoNotifications and clearAllNotifications cancel it.
                notificationManager.notify(1, notification);
            } else {
                // Single pending message: the ticker joins its label and text, and the content
                // shows them as title and body.
                if(displayName != null) {
                    final String messageTitle = ((KeyedString) pendingMessages.get(0)).extra + ": " + ((KeyedString) pendingMessages.get(0)).value;
                    Notification notification = new Notification(CommonUtilFunctions.getGreyIcon(), messageTitle, System.currentTimeMillis());
                    final Intent i = new Intent(CommonUtilFunctions.getContext(), DummyActivity.class);
                    i.putExtra("szContactId", conversationId);
                    i.putExtra("goToChat", true);
                    if (noActivityContext == true) {
                        i.putExtra("noActivityContext", true);
                    }
                    // Set before setContent, these still take effect because setContent ORs the
                    // old defaults and flags into the notification it returns.
                    notification.defaults |= Notification.DEFAULT_LIGHTS;
                    notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
                    PendingIntent contentIntent = PendingIntent.getActivity(CommonUtilFunctions.getContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    notification = setContent(notification, ((KeyedString) pendingMessages.get(0)).extra,
                            ((KeyedString) pendingMessages.get(0)).value, contentIntent);
                    notificationManager.notify(1, notification);
                }
                else {
                    final String messageTitle = ((KeyedString) pendingMessages.get(0)).key + ": " + ((KeyedString) pendingMessages.get(0)).value;
                    Notification notification = new Notification(CommonUtilFunctions.getGreyIcon(), messageTitle, System.currentTimeMillis());
                    final Intent i = new Intent(CommonUtilFunctions.getContext(), DummyActivity.class);
                    i.putExtra("szContactId", conversationId);
                    i.putExtra("goToChat", true);
                    if (noActivityContext == true) {
                        i.putExtra("noActivityContext", true);
                    }
                    // Only this branch marks the started activity to be cleared when its task is
                    // reset.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    notification.defaults |= Notification.DEFAULT_LIGHTS;
                    notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
                    final PendingIntent contentIntent = PendingIntent.getActivity(CommonUtilFunctions.getContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    notification = setContent(notification, ((KeyedString) pendingMessages.get(0)).key,
                            ((KeyedString) pendingMessages.get(0)).value, contentIntent);
                    notificationManager.notify(1, notification);
                }
            }
        }

        // Runs whether or not notifications are enabled; MPService.getInstance().getSession() must
        // return a session here, as it is dereferenced without a check.
        if (MPService.getInstance().getSession().callbackHandler != null)
            MPService.getInstance().getSession().callbackHandler.sendEmptyMessage(56);

        // Favourite contacts get the high-priority alert, which reads the
        // notification_uri_favorites sound pref.
        playAlert(FavoritesManager.isContactFavorite(conversationId));
    }

    /**
     * Only writes a debug log line.
     */
    public static void init(Context context) {
        CommonUtilFunctions.logDebug("MPNotificationManager", "--- init ----");
    }

    /**
     * Posts under id 9 only when msg.type is 2, with a service-name string as title; for any other
     * type nothing is posted, yet the alert still plays. Does nothing without a context.
     */
    public static void showFriendRequest(ContactMessage msg) {
    	if(CommonUtilFunctions.getContext() != null)
    	{
            Intent i = new Intent(CommonUtilFunctions.getContext(), PendingAddRequests.class);

            NotificationManager notificationManager = (NotificationManager)CommonUtilFunctions.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // The ticker joins the friend_request string and the full name of the sender's
            // service, separated by a space.
            Notification  notification =new Notification(R.drawable.notification_new_contact, CommonUtilFunctions.getContext().getResources().getString(R.string.friend_request)+" "+
            		CommonUtilFunctions.getServiceFullName(msg.type), System.currentTimeMillis());
            notification.flags = Notification.FLAG_AUTO_CANCEL |
                                Notification.FLAG_INSISTENT;

    		 if(msg.type == 2)
             {
	    		 PendingIntent contentIntent = PendingIntent.getActivity(CommonUtilFunctions.getContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	             notification = setContent(notification,CommonUtilFunctions.getContext().getResources().getString(R.string.Yahoo_svc_name),
	                                            CommonUtilFunctions.getContext().getResources().getString(R.string.NOTIFICATION_FRIEND_REQUEST), contentIntent);
	             notificationManager.notify(9, notification);
             }
            
             playAlert(false);
    	}
       
    }

    /**
     * Shows a long toast rather than a notification, e.g. the display name, the contact-online
     * string and the service's full name joined by spaces, then plays the normal alert; with no
     * context nothing happens.
     */
    public static void showContactOnline(String contactDisplayName, int serviceType)
    {
        if(CommonUtilFunctions.getContext() != null)
        {
            CharSequence text = contactDisplayName+ " " + CommonUtilFunctions.getContext().getResources().getString(R.string.NOTIFICATION_CONTACT_ONLINE)+" "+
                    CommonUtilFunctions.getServiceFullName(serviceType);
	        int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(CommonUtilFunctions.getContext(), text, duration);
            toast.show();

            playAlert(false);
        }
    }

    /**
     * Gives the audible and tactile alert for the show methods. highPriority only picks which
     * sound pref is read, notification_uri_favorites instead of notification_uri; nothing else
     * changes.
     */
    public static void playAlert(boolean highPriority)
    {
    	if(CommonUtilFunctions.getContext() != null)
    	{
	        AudioManager audioManager = (AudioManager) CommonUtilFunctions.getContext().getSystemService(Context.AUDIO_SERVICE);
	        // Vibrate and normal ringer modes both allow the 500 ms buzz when enable_nudge is
	        // true; silent mode blocks it.
	        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
	            if (Prefs.getPrefBool("enable_nudge", true)) {
	                Vibrator v = (Vibrator) CommonUtilFunctions.getContext().getSystemService(Context.VIBRATOR_SERVICE);
	                v.vibrate(500);
	            }
	        }

	        // Sound plays only in normal mode, so vibrate mode buzzes without sound.
	        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
	            boolean enableSound = Prefs.getPrefBool("enable_sound", true);
	            // Any exception while choosing or starting the sound is swallowed, so the
	            // vibration already done and the caller are unaffected.
	            try {
	                if (enableSound) {
	                    Uri uri;
	                    if (highPriority)
	                        uri = Uri.parse(Prefs.getPrefString("notification_uri_favorites", ""));
	                    else
	                        uri = Uri.parse(Prefs.getPrefString("notification_uri", ""));

	                    // An unset pref parses to an empty Uri, which falls back to the system
	                    // default notification sound.
	                    if (uri.toString().equalsIgnoreCase("")) {
	                        uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	                    }
	                    // MediaPlayer.create returns null if the sound cannot be prepared;
	                    // AlertSoundTimer's catches absorb the resulting errors.
	                    MediaPlayer mp = MediaPlayer.create(CommonUtilFunctions.getContext(), uri);
	                    // Runs for 3000 ms with a tick each 1000 ms; each tick calls start and the
	                    // finish calls stop, so the sound is cut off after about three seconds.
	                    CountDownTimer t = new AlertSoundTimer(3000, 1 * 1000, mp);
	
	                    t.start();
	                }

	            } catch (Exception e) {

	            }
	        }
    	}
    }

    /**
     * Cancels ids 9, 1 and 12 and deletes the table rows for service 2. The delete uses
     * MultichatApplication's app context, so it does not depend on
     * CommonUtilFunctions.getContext(), while clearNotification still does.
     */
    public static void clearServiceTwoNotifications() {
        clearNotification(9);
        clearNotification(1);
        clearNotification(12);
        MultichatApplication.getInstance().getAppContext().getContentResolver().delete(NotificationContract.contentUri, "service=2", null);
    }

    /**
     * Cancels one id through the system NotificationManager, skipped when there is no context or
     * no such service; cancelling an id that is not showing has no effect.
     */
    public static void clearNotification(int id) {
    	if((CommonUtilFunctions.getContext() != null) && (NotificationManager)CommonUtilFunctions.getContext().getSystemService(Context.NOTIFICATION_SERVICE) != null)
    		((NotificationManager)CommonUtilFunctions.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    /**
     * Adds one row for msg to the notification table and notifies the URI's observers so they
     * reload. notificationtype is set to 9 only for type 2; other types leave that column out of
     * the row.
     */
    public static void insertNotificationRecord(ContactMessage msg) {
        ContentValues notificationValues = new ContentValues();
        if (msg.type == 2) {
            notificationValues.put("notificationtype", 9);
        }
        notificationValues.put("service", msg.type);
        notificationValues.put("notificationusername", msg.userName);
        notificationValues.put("notificationdisplayname", msg.displayName);


        MultichatApplication.getInstance().getAppContext().getContentResolver().insert(NotificationContract.contentUri, notificationValues);
        MultichatApplication.getInstance().getAppContext().getContentResolver().notifyChange(NotificationContract.contentUri, null);
    }

    /**
     * Needs a non-null context, because nothing checks it here. The notification is posted under
     * id 4 only for service 2, but the alert always plays. A tap opens the chat with contactId.
     */
    public static void showFileReceived(String userName, int service, String contactId) {
        NotificationManager notificationManager = (NotificationManager)CommonUtilFunctions.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification  notification =new Notification(R.drawable.notification_new_transfer, CommonUtilFunctions.getContext().getResources().getString(R.string.NOTIFICATION_FILE_RECEIVED), System.currentTimeMillis());
        notification.flags = Notification.FLAG_AUTO_CANCEL |
                            Notification.FLAG_INSISTENT;

	     if(service == 2)
	     {
	    	 Intent i = new Intent(CommonUtilFunctions.getContext(), ChatWindowActivity.class);
		     i.putExtra("szContactId", contactId);
		     PendingIntent contentIntent = PendingIntent.getActivity(CommonUtilFunctions.getContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		     notification = setContent(notification,CommonUtilFunctions.getContext().getResources().getString(R.string.Yahoo_svc_name),
		                                    CommonUtilFunctions.getContext().getResources().getString(R.string.NOTIFICATION_FILE_RECEIVED)+" from "+userName, contentIntent);
		    notificationManager.notify(4, notification);
	     }
        
        playAlert(false);
    }

    /**
     * Cancels ids 2 and 13 and deletes service 3 rows, again through the app context.
     */
    public static void clearServiceThreeNotifications() {
        clearNotification(2);
        clearNotification(13);
        MultichatApplication.getInstance().getAppContext().getContentResolver().delete(NotificationContract.contentUri, "service=3", null);
    }

    /**
     * Routes a service type to its clear method. Service 6 runs two methods, cancelling ids 5 and
     * 15, and each deletes service 6 rows; types other than 2 to 6 do nothing.
     */
    public static void clearByService(int serviceType) {
        switch (serviceType) {
            case 2:
                clearServiceTwoNotifications();
                break;
            case 3:
                clearServiceThreeNotifications();
                break;
            case 4:
                clearServiceFourNotifications();
                break;
            case 5:
                clearServiceFiveNotifications();
                break;
            case 6:
                clearServiceSixTransfers();
                clearServiceSixNotifications();
                break;
            default:
                break;
        }
    }

    /**
     * Cancels id 15, the id showNotification posts under, and deletes service 6 rows via the app
     * context.
     */
    public static void clearServiceSixNotifications() {
        clearNotification(15);
        MultichatApplication.getInstance().getAppContext().getContentResolver().delete(NotificationContract.contentUri, "service=6", null);
    }

    /**
     * Cancels ids 3 and 14 and deletes service 4 rows; does nothing without a context.
     */
    public static void clearServiceFourNotifications() {
    	if(CommonUtilFunctions.getContext() != null)
    	{
	        clearNotification(3);
	        clearNotification(14);
	        CommonUtilFunctions.getContext().getContentResolver().delete(NotificationContract.contentUri, "service=4", null);
    	}
    }

    /**
     * Cancels id 0 and deletes service 5 rows; does nothing without a context.
     */
    public static void clearServiceFiveNotifications() {
    	if(CommonUtilFunctions.getContext() != null)
    	{
	        clearNotification(0);
	        CommonUtilFunctions.getContext().getContentResolver().delete(NotificationContract.contentUri, "service=5", null);
    	}
    }

    /**
     * Cancels id 5 and deletes service 6 rows; does nothing without a context.
     */
    public static void clearServiceSixTransfers() {
    	if(CommonUtilFunctions.getContext() != null)
    	{
	        clearNotification(5);
	        CommonUtilFunctions.getContext().getContentResolver().delete(NotificationContract.contentUri, "service=6", null);
    	}
    }

    /**
     * Cancels id 7 only; the notification table is left as it is.
     */
    public static void clearNotificationSeven() {
        clearNotification(7);
    }

    /**
     * Stands for setLatestEventInfo, which API 23 dropped: builds the notification again with the
     * same icon, ticker, time, flags and defaults and the given content, on the app's channel from
     * API 26 on.
     */
    private static Notification setContent(Notification notification, CharSequence title, CharSequence text, PendingIntent contentIntent) {
        Context context = CommonUtilFunctions.getContext();
        Notification.Builder builder = new Notification.Builder(context);
        // Channels exist from API 26 on; creating channel multichat again on each call leaves the
        // existing channel in place, so only the first call registers it.
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("multichat", "Multichat", NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("multichat");
        }
        // The caller's icon, ticker and time carry over; title, text and tap intent come from the
        // arguments.
        Notification built = builder.setSmallIcon(notification.icon).setTicker(notification.tickerText).setWhen(notification.when)
                .setContentTitle(title).setContentText(text).setContentIntent(contentIntent).build();
        // ORing keeps the builder's own flags and adds the caller's, e.g. AUTO_CANCEL and
        // INSISTENT from showNotification or the light flags from the single-message branch.
        built.flags |= notification.flags;
        built.defaults |= notification.defaults;
        return built;
    }
 
}
