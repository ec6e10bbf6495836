/*
 * Sends an install referrer report off the main thread. doInBackground calls sendReferrer, which
 * hands a non-empty referrer extra to the SDK receiver, builds an XML body with the device
 * identifier and package name, and posts it. Each failed post advances the static
 * InstallReceiver.hostIndex. Any exception outside that retry loop is swallowed, so the task
 * always returns null.
 */
package com.raltelin.multichat.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

class InstallReferrerTask extends AsyncTask<Void, Void, Void>{
    final InstallReceiver receiver;

    private final Intent intent;
    private final Context context;

    InstallReferrerTask(InstallReceiver installReceiver, Intent intent, Context context)
    {
        this.receiver = installReceiver;
        this.intent = intent;
        this.context = context;
    }

    protected Void sendReferrer(Void...params)
    {
        try
        {
            //Save the referrer and send it to /init
            String referrer = "no_referrer"; // NON-NLS
            String packageStr = "com.raltelin.multichat"; 	//NON-NLS

            String storedString = intent.getStringExtra("referrer"); // NON-NLS
            // Only a non-empty referrer extra is handed to the SDK's ReferrerReceiver and replaces the
            // "no_referrer" default.
            if(storedString != null && !storedString.equals("")) // NON-NLS
            {
                com.obderen.sdk.ReferrerReceiver refReceiver = new com.obderen.sdk.ReferrerReceiver();
                refReceiver.onReceive(context, intent);
                referrer = storedString;
            }
            String deviceIdentifier = receiver.getDeviceIdentifier(context);

            // referrer defaults to a non-empty value and packageStr is a constant, so only a
            // missing or empty device identifier stops the report here.
            if(referrer != null && !referrer.equals("") && //NON-NLS
                    deviceIdentifier != null && !deviceIdentifier.equals("") && //NON-NLS
                    packageStr != null && !packageStr.equals(""))
            {
                String body = receiver.buildReferrerXml(referrer, deviceIdentifier, packageStr);
                boolean sent = false;
                // hostIndex is static and shared, so it is reset before retrying. Success stops
                // the loop and each failure increments the index, so at most HOST_NAMES.length
                // posts are tried, and none if that array is empty.
                InstallReceiver.hostIndex = 0;
                //Retry until sent or the attempt limit is reached
                while(!sent && InstallReceiver.hostIndex < InstallReceiver.HOST_NAMES.length)
                {
                    try
                    {
                        receiver.postToServer(body, "/v1/init/0/ins"); 	//NON-NLS
                        sent = true;
                    }
                    catch(Exception ex)
                    {
                        InstallReceiver.hostIndex++;
                        sent = false;
                    }
                }
            }
        }
        catch(Exception ex)
        {
        }
        return null;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        return sendReferrer(params);
    }
}
