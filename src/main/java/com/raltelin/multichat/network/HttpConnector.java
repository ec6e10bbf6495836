/*
 * Sends one request to the configured server and returns the response body as a string, mapping
 * connectivity, protocol and status failures to a MultichatException with a numeric code. It
 * checks for a network, builds either a POST whose body carries a two-byte length prefix or a
 * plain GET, and runs it against the server host and port from MultichatApplication. It then
 * strips the response's own two-byte prefix and reads the rest line by line. A 404 response also
 * ends the current session and empties the RequestScheduler queue before throwing. Each call
 * creates and shuts down its own HTTP client.
 */
package com.raltelin.multichat.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.parser.MultichatException;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.util.CommonUtilFunctions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

public class HttpConnector  {
    /**
     * Blocks until the server answers or a timeout fires; ServerRequestTask calls it from
     * doInBackground.
     */
    public static String sendRequest(String xml, String uri, int method) throws MultichatException {
        BufferedReader reader = null;
        InputStreamReader inStream = null;
        HttpEntity entity = null;
        HttpResponse response = null;
        String line = null;
        StringBuilder returnString = new StringBuilder();
        HttpRequestBase httpRequest = null;
        HttpPost httpPost = null;
        HttpGet httpGet = null;
        byte[] data = null;
        CommonUtilFunctions.logDebug("ServerData - ", "SENT - " + MultichatApplication.getInstance().getServerName() + " URI - " + uri + " XML - " + xml);

        ConnectivityManager connMgr = (ConnectivityManager) MultichatApplication.getInstance().getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // With no active network, or one that is not connecting, this fails fast with code 1001,
        // the same code used for transport errors, before any client is built.
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            throw new MultichatException("HttpConnectError", 1001);
        }

        HttpParams httpParams = null;
        // Connect and read timeouts are both 10000 ms, so a stalled server surfaces as an
        // IOException and then code 1001.
        HttpConnectionParams.setConnectionTimeout(
                (httpParams = new BasicHttpParams()), 10000);
        HttpConnectionParams.setSoTimeout(httpParams, 10000);

        DefaultHttpClient defaultHttpClient = new DefaultHttpClient(httpParams);
        // method 1 is POST, method 2 is GET
        if (method == 1) {
            httpPost = new HttpPost();
            data = null;
            try {
                // An empty xml leaves data null, so the POST goes out with an empty entity and
                // without the two length bytes.
                if (xml.length() > 0) {
                    byte[] b = null;
                    // l counts bytes, not characters; for example, a 300-byte body gives the
                    // header bytes 0x01 and 0x2C.
                    int l = xml.getBytes().length;
                    // the body is prefixed with its length as two big-endian bytes
                    byte[] header = new byte[]{(byte) ((l >>> 8) & 0xFF), (byte) (l & 0xFF)};
                    b = (new String(xml.getBytes(), "UTF-8")).getBytes();
                    ByteArrayBuffer baf = new ByteArrayBuffer(header.length + b.length);
                    baf.append(header, 0, header.length);
                    baf.append(b, 0, b.length);
                    data = baf.toByteArray();
                }
                if (data != null) {
                    httpPost.setEntity(new ByteArrayEntity(data));    //Initialisierung des Nachrichtenkoerpers beim HTTP Post Request
                } else {
                    httpPost.setEntity(new ByteArrayEntity("".getBytes()));
                }
            } catch (Exception ex) {
                // Any failure while building the body is reported as code 1001, the same as a
                // network error.
                CommonUtilFunctions.logDebug("HttpConnect - HTTPGet I -", ex.getMessage());
                throw new MultichatException("HttpConnectError", 1001);
            }
            try {
                httpPost.setURI(new URI(uri));
            } catch (URISyntaxException ex) {
                CommonUtilFunctions.logDebug("HttpConnect - HTTPGet - II", ex.getMessage());
                throw new MultichatException("HttpConnectError", 1001);
            }
            httpRequest = httpPost;
        } else if (method == 2) {
            // HttpGet(String) throws IllegalArgumentException for a malformed uri, and this is
            // outside the try blocks that map errors to MultichatException.
            httpRequest = httpGet = new HttpGet(uri);
        }

        // Content-Type is octet-stream for GET as well as POST, in line with the binary
        // length-prefixed framing.
        httpRequest.setHeader("Connection", "Keep-Alive");
        if (!CommonUtilFunctions.isSoundEnabled)
            httpRequest.setHeader("INI-Phone-Number", "00555123");
        httpRequest.setHeader("Content-Type", "application/octet-stream");

        // The host and port are read from MultichatApplication on each call, so a changed server
        // name takes effect on the next request.
        HttpHost httpHost = new HttpHost(MultichatApplication.getInstance().getServerName(), MultichatApplication.getInstance().getDefaultPort());
        try {
            response = defaultHttpClient.execute(httpHost, httpRequest);

            int statusCode = response.getStatusLine().getStatusCode();

            // A 400 gets its own code, 1002, which ServerRequestTask turns into a distinct error;
            // no body is read.
            if (statusCode == 400) {
                throw new MultichatException("HttpConnectError", 1002);
            }

            // Of the other non-200 statuses only 404 is handled; any other status falls through,
            // and its body is read and returned like a 200.
            if (statusCode != 200) {
                if (statusCode == 404) {
                    CommonUtilFunctions.logDebug("SERVICE", "VINO 404");
                    // The session is disconnected and the queue emptied before the throw, so
                    // nothing already queued is dispatched afterwards; callers see code 989898.
                    MPService.getInstance().getSession().disconnect();
                    RequestScheduler.getInstance().clear();
                    CommonUtilFunctions.logDebug("PSV", "Expiro sesion");

                    throw new MultichatException("Expir\u00f3Session", 989898);
                }
            }

            entity = response.getEntity();
            InputStream content = entity.getContent();
            // skip the two-byte length prefix of the response, as bytes: read as characters, two
            // bytes that form one UTF-8 character would take the body's first character with them
            try {
                content.read();
                content.read();
            } catch (Exception e) {
            }
            // InputStreamReader decodes the body with the platform default charset.
            inStream = new InputStreamReader(content);
            reader = new BufferedReader(inStream);
            returnString = new StringBuilder();
            // readLine drops line terminators, so a multi-line body comes back joined with no
            // separators.
            while (null != (line = reader.readLine())) {
                returnString.append(line);
            }
            reader.close();
            inStream.close();
            String sContent = returnString.toString();
            // The round trip through a char array yields a string equal to sContent.
            char[] buffer1 = sContent.toCharArray();
            String str = new String(buffer1);

            CommonUtilFunctions.logDebug("ServerData - ", "RECEIVED - " + str);

            return str;
        } catch (ClientProtocolException e) {
            String msg = e.getMessage();
            if (msg != null) {
                CommonUtilFunctions.logDebug("HTTPGetResponse - ClientProtocolException", msg);
            }
            throw new MultichatException("HttpConnectError", 1001);
        } catch (UnknownHostException e) {
            String msg = e.getMessage();
            if (msg != null) {
                CommonUtilFunctions.logDebug("HTTPGetResponse - UnknownHostException", msg);
            }
            throw new MultichatException("HttpConnectError", 1001);
        } catch (IOException e) {
            String msg = e.getMessage();
            if (msg != null) {
                CommonUtilFunctions.logDebug("HTTPGetResponse - IOException", msg);
            }
            throw new MultichatException("HttpConnectError", 1001);
        } finally {
            // Runs on success and failure alike and releases the client's connections; the reader
            // is closed again here for the case where the read loop threw after it was opened.
            defaultHttpClient.getConnectionManager().shutdown();
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
