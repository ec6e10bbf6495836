package com.raltelin.multichat.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

public class InstallReceiver extends BroadcastReceiver {

	public static final String[] HOST_NAMES = new String[] {
		    "mc01.relay.example",
		    "mc02.relay.example",
		    "mc03.relay.example",
		    "mc04.relay.example",
		    "mc05.relay.example",
		    "mc06.relay.example",
		    "mc07.relay.example",
		    "mc08.relay.example",
		    "mc09.relay.example",
		    "mc10.relay.example",
		    "mc11.relay.example",
		    "mc12.relay.example"
		};
	
	/**
	 * Picks the host used for every post, so it must stay within 0 to 11 for the twelve entries.
	 */
	public static int hostIndex = 0;
	
	/**
	 * Returns an uppercase hex SHA-1 of the best available device id, so callers only ever get the
	 * hash.
	 */
	String getDeviceIdentifier(Context context) 
	{
	    String deviceId = Settings.Secure.getString(
	    		context.getContentResolver(),
	            Settings.Secure.ANDROID_ID); 

	    // fall back to the telephony id, then to a random value
	    if (deviceId == null || deviceId.equals("9774d56d682e549c")) 
	    {
	        // Reached when ANDROID_ID is missing or equals the one value rejected above.
	        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	        deviceId = telephonyManager.getDeviceId(); 
	        
	        if (deviceId == null) 
	        {
	            // With this random fallback, the id differs on every call on such devices.
	            deviceId = String.valueOf(new Random().nextLong());
	        } 
	    }
	    deviceId = sha1Hex(deviceId);
	    return deviceId;
	}

	private String sha1Hex(String data)
	{  
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} 
		
		byte[]digest = null;
		try {
			digest = messageDigest.digest(data.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		for(byte x : digest)
		{
			// Writes two uppercase hex digits per byte, so the 20-byte digest yields 40
			// characters.
			sb.append(String.format("%02X", x));
		}
		
		return sb.toString();
	}

	final String buildReferrerXml(String referrer, String androidId, String packageName)
	{
		// Attributes are single-quoted, so each value goes through the escaper. A null value is
		// appended as "null".
		String xmlData = new StringBuffer().append("<install referrer='")
				.append(escapeXmlAttribute(referrer))
				.append("' packageName='")
				.append(escapeXmlAttribute(packageName))
				.append("' androidId='")
				.append(escapeXmlAttribute(androidId))
				.append("'")
				.append(" />")
				.toString();

		return xmlData;
	}

	// escapes characters that would break a single-quoted XML attribute
	private static String escapeXmlAttribute(String value)
	{
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first so that entities added by later steps are not escaped
		// twice.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}
	
	// sends the data with a two-byte big-endian length prefix
	final void postToServer(String data, String url) throws Exception
	{
		HttpParams httpParams = new BasicHttpParams();   
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000); 
		HttpConnectionParams.setSoTimeout(httpParams, 10000); 
		HttpClient client = new DefaultHttpClient(httpParams);      

		HttpPost httpsPost = new HttpPost();
		
		byte[] jsonData = null;
		
		try {
			// Empty data produces no length prefix and an empty body.
			if (data.length() > 0) {
				// The length counts bytes, not characters. For example, 300 bytes gives the prefix
				// 0x01 0x2C. Above 65535, only the low 16 bits are kept.
				int dataLength = data.getBytes().length;

				byte[] sizeBuffer = 
					{ 
						(byte)((dataLength >>> 8) & 0xFF), 
						(byte)((dataLength >>> 0) & 0xFF)
					};
								          
				byte[] dataInBytes = new String(data.getBytes(), "UTF-8").getBytes();
				ByteArrayBuffer baf = 
						new ByteArrayBuffer((sizeBuffer.length + dataInBytes.length));

				baf.append(sizeBuffer, 0, sizeBuffer.length);
				baf.append(dataInBytes, 0, dataInBytes.length);
								          
				jsonData = baf.toByteArray();
			}
		} catch (Exception e) {
			// on failure an empty body is sent
		}
	
		if (jsonData != null) {
			httpsPost.setEntity(new ByteArrayEntity(jsonData));
		} else {
			httpsPost.setEntity(new ByteArrayEntity("".getBytes()));
		}
		
		try {
			// A malformed URL leaves the URI unset, and the request still goes out.
			httpsPost.setURI(new URI(url));
		} catch (URISyntaxException e1) {
		}
		
		httpsPost.setHeader("Connection", "Keep-Alive");
		httpsPost.setHeader("Content-Type", "application/octet-stream");
      
		try {
		// The request is sent to the host chosen by hostIndex on port 80.
		HttpResponse response = client.execute(new HttpHost(HOST_NAMES[hostIndex], 80), httpsPost);
		
		int code = response.getStatusLine().getStatusCode();
		if (response.getEntity() != null) {
			response.getEntity().consumeContent();
		}
		
		// Any status other than 200 reaches the caller as an exception.
		if (code != 200) {
			throw new Exception();
		} 
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
		
	@Override
	public void onReceive(Context context, Intent intent)
	{
        try 
        {
           // The work runs in a background task. Failures while starting it are ignored, so the
           // broadcast never throws.
           new InstallReferrerTask(this, intent, context).execute(new Void[0]);
        }
        catch (Exception e) 
        {	
        	
        }
	}

}
