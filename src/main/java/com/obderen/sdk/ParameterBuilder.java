/*
 * Gathers device and app identifiers into a ParamMap of request parameters. init must run first,
 * off the main thread: it prepares a Looper if the thread lacks one and, unless OpenUDID is opted
 * out or no provider service answers, starts OpenUdidManager and polls it for up to about three
 * seconds. buildParameters then reads the Android ID, telephony device ID, Wi-Fi MAC, package name
 * and OpenUDID, each through a helper that returns null instead of throwing, and adds only
 * non-empty values. A non-null OpenUDID, once read, is kept in a static field shared by all
 * instances.
 */
package com.obderen.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;

import openudid.lib.OpenUdidManager;
import com.obderen.markup.ParamMap;

public class ParameterBuilder {
    private final static String TAG = "ParameterBuilder";
    private static String openUdid;

    public static void init(Context context) throws IllegalAccessException {
        //
        // This must not be invoked on the main thread.
        //
        Thread thisThread = Thread.currentThread();
        Thread mainThread = Looper.getMainLooper().getThread();

        // The polling below sleeps the calling thread, so calls from the UI thread are refused
        // with a checked exception instead of blocking it.
        if (mainThread.equals(thisThread)) {
            throw new IllegalAccessException("Cannot call init() from the main UI thread");
        }

        //
        // Make sure the current thread has a Looper.
        //
        if (Looper.myLooper() == null) {
            // Looper.prepare throws if the thread already has a looper, which is why it only runs
            // when myLooper() is null.
            Looper.prepare();
        }

        if (isOpenUdidEnabled(context) == false) {
            SdkLog.logInfo(TAG, "Open UDID has been disabled");
        } else {
            OpenUdidManager.init(context);

            try {
                // The 3000 budget is spent in 10 ms steps, so there are at most 300 sleeps; the
                // modulo check logs only when the budget is 3000, 2000 or 1000, about once a
                // second.
                int waitMilli = 3000;

                do {
                    if (waitMilli % 1000 == 0) {
                        SdkLog.logVerbose(TAG, "UsageTrackingParameterBuilder.init() Sleeping...");
                    }

                    Thread.sleep(10);

                    if (OpenUdidManager.isInitialized()) {
                        SdkLog.logDebug(TAG, "UDID initialized: " + OpenUdidManager.getUdid());
                        break;
                    }

                    waitMilli -= 10;
                }
                while (waitMilli > 0);

                // A successful break leaves waitMilli positive, while running out takes it from
                // 3000 down to exactly 0 because 3000 is a multiple of 10, so this test only
                // catches the timeout.
                if (waitMilli == 0) {
                    SdkLog.logWarning(TAG, "Unable to get Open UDID: timeout reached.");
                }
            }
            catch (Exception ex) {
                // Any failure here, including an interrupted sleep, is only logged and init
                // returns normally.
                SdkLog.logDebug(TAG, "Error when retrieving Open UDID");
            }
        }
    }


    private String getMacAddress(Context context) {
        String macAddress = null;

        try {
            // A missing service, missing Wi-Fi state or refused permission all land in the catch,
            // so callers only ever see a MAC string or null.
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
        }
        catch (Exception ex) {
            SdkLog.logWarning(TAG, "Unable to get MAC. " + ex.getMessage());
        }
        return macAddress;
    }

    private String getPackageName(Context context)
    {
        String name = null;

        try
        {
            Context applicationContext = context.getApplicationContext();

            if(applicationContext != null)
            {
                name = applicationContext.getPackageName();
            }
        }
        catch(Exception ex)
        {
            SdkLog.logDebug(TAG, "Unable to get package name. "+ex.getMessage());
        }
        return name;
    }

    private String getDeviceId(Context context) {
        String deviceId = null;

        try {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(
                    Context.TELEPHONY_SERVICE
            );

            // Failures such as a device without telephony or a missing permission are logged and
            // turned into a null result.
            deviceId = telephonyManager.getDeviceId();
        }
        catch (Exception ex) {
            SdkLog.logWarning(TAG, "Unable to get IMEI/ESN. " + ex.getMessage());
        }
        return deviceId;
    }

    private String getAndroidId(Context context) {
        String androidId = null;

        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            SdkLog.logWarning(TAG, "Unable to get Android ID. " + ex.getMessage());
        }
        return androidId;
    }

    /**
     * Returns false for a null context, or when any service answers the opt-out action built from
     * the package name (package a.b gives the action a.b.OPENUDIDOPTOUT); otherwise it is true
     * only if at least one service answers the OpenUDID request action.
     */
    private static boolean isOpenUdidEnabled(Context context) {
        boolean result = true;

        if (context == null) {
            Log.w(TAG, "isOpenUdidEnabled: context is null");
            result = false;
        }
        else {
            String opt_out_filter = String.format("%s.OPENUDIDOPTOUT", context.getPackageName());

            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> opt_out = pm.queryIntentServices(new Intent(opt_out_filter), 0);

            if (opt_out.size() > 0) {
                SdkLog.logInfo(TAG, "OpenUDID opt-out found - OpenUDID disabled");
                result = false;
            }
            else {
                // Check if we have implemented the call for Open UDID
                PackageManager pm2 = context.getPackageManager();
                List<ResolveInfo> listOfUdidProviders = pm2.queryIntentServices(new Intent("org.OpenUDID.GETUDID"), 0);

                result = listOfUdidProviders.size() > 0;
            }
        }

        return result;
    }

    private String getOpenUdid(Context context) {
        // Only a non-null UDID is cached, so a null result, or OpenUDID being disabled, means the
        // lookup is tried again on the next build.
        if ((openUdid == null) && (isOpenUdidEnabled(context) == true)) {
            // Initialize the OpenUDID manager if needed before reading the UDID.
            if (OpenUdidManager.isInitialized() == false) {
                OpenUdidManager.init(context);
            }

            openUdid = OpenUdidManager.getUdid();
        }

        return openUdid;
    }

    /**
     * The referrer is added whenever it is non-null, even if empty, while each device value is
     * added under its key only when non-null and non-empty; every missing value is logged at debug
     * level and the map is still returned.
     */
    public ParamMap buildParameters(Context context, String referrer) {
        ParamMap paramMap = new ParamMap();

        if (referrer != null)
            paramMap.put("referrer", referrer);

        String androidId = getAndroidId(context);
        if( androidId != null && androidId.length() > 0 ){
            paramMap.put("androidId", androidId);
        }else{
            SdkLog.logDebug(TAG,"Android ID is not available");
        }

        String imei_esn = getDeviceId(context);
        if (imei_esn != null && imei_esn.length() > 0) {
            paramMap.put("handsetId", imei_esn);
        } else {
            SdkLog.logDebug(TAG, "IMEI/ESN is not available");
        }

        String macAddress = getMacAddress(context);
        if (macAddress != null && macAddress.length() > 0) {
            paramMap.put("macAddress", macAddress);
        }
        else {
            SdkLog.logDebug(TAG, "MAC Address is not available");
        }

        String packageName = getPackageName(context);
        if (packageName != null && packageName.length() > 0) {
            paramMap.put("packageName", packageName);
        }
        else {
            SdkLog.logDebug(TAG, "Package Name is not available");
        }

        String deviceUdid = getOpenUdid(context);

        if (deviceUdid != null && deviceUdid.length() > 0) {
            paramMap.put("udid", deviceUdid);
        } else {
            SdkLog.logDebug(TAG, "Open UDID is not available");
        }

        return paramMap;
    }
}
