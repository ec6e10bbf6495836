/*
 * Application subclass that holds process-wide state for the chat app. Static fields carry session
 * times, an activity registry keyed by hash code, saved and pending Parcelable states, and
 * foreground, connected and locked flags whose accessors synchronize on the class. Instance fields
 * hold connection settings, a shuffled server list and one shared background bitmap drawn into a
 * single LinearLayout. onCreate fills in the static instance and the defaults the getters rely on,
 * so getInstance and those defaults are unset before it runs; shuffleServers must run before
 * nextServer because only it creates the server array.
 */
package com.raltelin.multichat;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Parcelable;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.SparseArray;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.raltelin.multichat.log.Prefs;
import com.raltelin.multichat.util.BitmapUtils;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ServerHosts;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class MultichatApplication extends Application {

    public static long sessionStartTime, sessionEndTime;

    private static MultichatApplication instance;

    private static Parcelable savedState = null;

    private static Parcelable pendingState = null;

    private static boolean stateRestored = false;

    public static boolean loggingEnabled = false;

    public static SparseArray activities = new SparseArray();

    public static boolean isSessionExpired() {
        // Start times of 2000 or less never count as expired; otherwise the session expires once
        // it lasts over an hour, e.g. start 10,000 and end 3,700,000 gives 3,690,000 ms, which is
        // over 3,600,000, so true.
        if (sessionStartTime > 2000) {
            return ((sessionEndTime - sessionStartTime) > 3600000);
        } else {
            return false;
        }
    }

    public static int activityCount() {
        return activities.size();
    }

    public static void registerActivity(Activity activity) {
        // Keyed by hashCode, so two activities with the same hash code keep only the later one.
        activities.put(activity.hashCode(), activity);
    }

    public static void unregisterActivity(Activity activity, boolean ending) {
        activities.remove(activity.hashCode());
        // A false ending flag means the activity is still running and is finished here as it is
        // removed.
        if (!ending) {
            activity.finish();
        }
    }

    private static boolean foreground = false;

    public static synchronized boolean isForeground() {
        return foreground;
    }

    private static boolean connected = false;

    public static synchronized boolean isConnected() {
        return connected;
    }

    private static boolean locked = false;

    public static synchronized boolean isLocked() {
        return locked;
    }

    public static synchronized void setForeground(boolean foreground_) {
        foreground = foreground_;
    }

    public static synchronized void setConnected(boolean connected_) {
        connected = connected_;
    }

    public static synchronized void setLocked(boolean locked_) {
        locked = locked_;
    }

    public static MultichatApplication getInstance() {
        return instance;
    }

    /**
     * Every registered activity except MultichatMainActivity is finished, but the whole registry
     * is cleared afterwards, main activity included.
     */
    public static void finishOtherActivities() {
        for (int n = 0; n < MultichatApplication.activities.size(); n++) {
            Activity a = (Activity) MultichatApplication.activities.get(MultichatApplication.activities.keyAt(n));
            if (!(a instanceof MultichatMainActivity)) {
                a.finish();
            }
        }
        MultichatApplication.activities.clear();
    }

    private String defaultLocale, chatName, port, deviceKey, serverName, campaignId;

    private int mode, counter, defaultPort = 80, serverIndex = 0;

    private String[] serverNames;

    private boolean active;

    private Context appContext;

    private Object lock = new Object();

    private LinearLayout backgroundView;

    private Bitmap backgroundBitmap;

    private BitmapDrawable backgroundDrawable;

    private boolean backgroundRetry;

    /**
     * Detaches the drawable from the view before recycling the bitmap behind it, so the view is
     * never left drawing a recycled bitmap.
     */
    public void releaseBackground() {
        if (backgroundView != null) {
            if (Build.VERSION.SDK_INT < 16) {
                backgroundView.setBackgroundDrawable(null);
            }
            else {
                backgroundView.setBackground(null);
            }
        }
        if (backgroundDrawable != null) {
            backgroundBitmap.recycle();
        }
        backgroundDrawable = null;
    }

    /**
     * Decodes the raw resource twice: the first pass, with inJustDecodeBounds, fills only the
     * image size into options, which BitmapUtils turns into a sample size against the screen size;
     * the second pass decodes the scaled-down image in RGB_565, two bytes per pixel, then sets it
     * as the view's background.
     */
    public void loadBackground(int id, int bgRes) {
        int width = 0, height = 0;
        WindowManager wm = (WindowManager) MultichatApplication.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (android.os.Build.VERSION.SDK_INT < 13) {
            width = display.getWidth();
            height = display.getHeight();
        } else {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        }
        try {
            Runtime.getRuntime().gc();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            backgroundBitmap = decodeRaw(bgRes, options);
            options.inSampleSize = BitmapUtils.calculateInSampleSize(options, width, height);
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = false;
            backgroundBitmap = decodeRaw(bgRes, options);
            backgroundDrawable = new BitmapDrawable(CommonUtilFunctions.resources, backgroundBitmap);
        } catch (OutOfMemoryError oomError) {
            // Frees the current bitmap, then retries the whole load once.
            releaseBackground();
            Runtime.getRuntime().gc();
            // The backgroundRetry flag allows only one nested retry; a second out-of-memory error
            // inside it just returns, and the outer call also returns without touching the view,
            // since the retry already set the background.
            if (!backgroundRetry) {
                backgroundRetry = true;
                loadBackground(id, bgRes);
                backgroundRetry = false;
            }
            return;
        } catch (Exception e) {

        }
        if (Build.VERSION.SDK_INT < 16) {
            backgroundView.setBackgroundDrawable(backgroundDrawable);
        }
        else {
            backgroundView.setBackground(backgroundDrawable);
        }
    }

    /**
     * The stream is closed in finally whether decoding succeeds or throws; the empty Rect only
     * receives padding from the decoder.
     */
    private Bitmap decodeRaw(int bgRes, BitmapFactory.Options options) throws IOException {
        InputStream in = getResources().openRawResource(bgRes);
        try {
            return BitmapFactory.decodeStream(in, new Rect(), options);
        } finally {
            in.close();
        }
    }

    public void setSavedState(Parcelable savedState_) {
        savedState = savedState_;
    }

    public void setBackgroundFor(LinearLayout context, int id) {
        int bgRes = CommonUtilFunctions.getThemeResource(id);
        // A result of -1 means the theme has no background for this id, and the current view and
        // bitmap are left as they are.
        if (bgRes != -1) {
            // The old background is released while backgroundView still points at the previous
            // layout, so that layout is the one cleared.
            releaseBackground();
            backgroundView = context;
            loadBackground(id, bgRes);
        }
    }

    public void onNotify(String message) {

    }

    public void sendSms(String phoneNumber, String message) {

        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
                new Intent("SMS_SENT"), PendingIntent.FLAG_IMMUTABLE);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
                new Intent("SMS_DELIVERED"), PendingIntent.FLAG_IMMUTABLE);

        ApplicationResultReceiver smsSentReceiver = new ApplicationResultReceiver(this);
        // New receivers are registered on every send; API 33+ wants them marked not exported.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(smsSentReceiver, new IntentFilter("SMS_SENT"), Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(smsSentReceiver, new IntentFilter("SMS_SENT"));

        ApplicationBroadcastReceiver smsDeliveredReceiver = new ApplicationBroadcastReceiver(this);
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(smsDeliveredReceiver, new IntentFilter("SMS_DELIVERED"), Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(smsDeliveredReceiver, new IntentFilter("SMS_DELIVERED"));

        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
    }

    public void setActive(boolean active_) {
        active = active_;
    }

    public void setPendingState(Parcelable pending_) {
        pendingState = pending_;
    }

    public void setServerName(String serverName_) {
        serverName = serverName_;
    }

    public void setStateRestored(boolean sr) {
        stateRestored = sr;
    }

    public int getMode() {
        return mode;
    }

    public void setCampaignId(String campaignId_) {
        campaignId = campaignId_;
    }

    /**
     * Maps only the language prefix, so pt_PT becomes pt-BR, es_MX es-ES and en_GB en-US; any
     * other language, or an exception, falls back to defaultLocale, which onCreate sets to en-EN.
     */
    public String getLocale() {
        String locale = defaultLocale;
        try {
            Configuration config = getResources().getConfiguration();
            Locale current = config.locale;
            locale = current.toString();
            if (locale.startsWith("pt")) {
                locale = "pt-BR";
            } else if (locale.startsWith("es")) {
                locale = "es-ES";
            } else if (locale.startsWith("en")) {
                locale = "en-US";
            } else {
                locale = defaultLocale;
            }
        } catch (Exception e) {
            locale = defaultLocale;
        }
        return locale;
    }

    public void setPort(String port_) {
        port = port_;
    }

    public String getServerName() {
        return serverName;
    }

    public void setChatName(String chatName_) {
        chatName = chatName_;
    }

    public int getDefaultPort() {
        return defaultPort;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public String getCampaignId() {
        // A null or empty id is replaced by "0" and stored, so later calls return "0" until
        // setCampaignId gives another value.
        if (campaignId == null || campaignId.equals("")) {
            setCampaignId("0");
        }
        return campaignId;
    }

    public String getPort() {
        return port;
    }

    /**
     * Draws hosts at random without replacement: each pass picks a random index from the shrinking
     * list and removes it, so with three hosts the array gets all three, trimmed, each once, in
     * random order.
     */
    public void shuffleServers() {
        Random random = new Random();
        List<String> serverNames = new ArrayList<String>(Arrays.asList(ServerHosts.hostNames));
        int runs = ServerHosts.hostNames.length;
        this.serverNames = new String[runs];
        for (int n = 0; n < runs; n++) {
            int r = random.nextInt(serverNames.size());
            this.serverNames[n] = serverNames.get(r).trim();
            serverNames.remove(r);
        }
    }

    /**
     * When the index passes the end it wraps to 0, so with hosts A, B, C successive calls give A,
     * B, C, A; the chosen host is also stored in preferences under MCServer.
     */
    public synchronized void nextServer() {
        if (serverIndex >= serverNames.length) {
            resetServerIndex();
            serverName = serverNames[serverIndex++];
        } else {
            serverName = serverNames[serverIndex++];
        }
        Prefs.setPrefString("MCServer", serverName);
    }

    public void resetServerIndex() {
        serverIndex = 0;
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * onCreate starts counter at 1, so the first call returns 2.
     */
    public synchronized int incrementCounter() {
        synchronized (lock) {
            counter++;
        }
        return counter;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so static getInstance callers, such as loadBackground and getDeviceId3, can
        // reach this object.
        instance = this;
        defaultLocale = "en-EN";
        appContext = getApplicationContext();
        deviceKey = CommonUtilFunctions.getAppVersion(appContext);
        mode = 0;
        active = true;
        counter = 1;
        // Prefs needs its context before anything that writes preferences, such as nextServer,
        // runs.
        Prefs.setContext(getApplicationContext());
        port = "49152";
        CommonUtilFunctions.initResources();
    }

    public int getConnectionState() {
        // Maps the active flag to 0 for active and 1 for inactive; onCreate starts it as active.
        return active ? 0 : 1;
    }

    public String getDeviceId3() {
        // "0" is returned only if the telephony lookup throws; otherwise the manager's own result
        // is passed on.
        String device_id = "0";
        try {
            TelephonyManager tm = (TelephonyManager) getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            device_id = tm.getDeviceId();
        } catch (Exception e) {
        }
        return device_id;
    }

    public Parcelable getSavedState() {
        return savedState;
    }

    public Parcelable getPendingState() {
        return pendingState;
    }

    public boolean isStateRestored() {
        return stateRestored;
    }

    public String getChatName() {
        return chatName;
    }

    public String generateToken() {
        // The token is "token" followed by the decimal text of a random double between 0 and 1.
        return "token" + Math.random();
    }

    private long pendingCount;

    /**
     * The pending count has no lower bound and goes negative if decrements outnumber increments.
     */
    public void incrementPending() {
        pendingCount++;
    }

    public void decrementPending() {
        pendingCount--;
    }

    public long getPendingCount() {
        return pendingCount;
    }

    public static boolean debugEnabled = false;

}
