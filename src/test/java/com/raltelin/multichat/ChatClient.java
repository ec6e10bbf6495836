package com.raltelin.multichat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Another user of the stand-in chat server for tests: it speaks the app's protocol as the app does
 * (2-byte length before each body, replies "F1F2|SVC|<xml/>").
 */
public class ChatClient {
	private final String sid;

	/** Opens a session on the server that the app uses. */
	public ChatClient() throws IOException {
		String init = send("POST", "/v1/init/", "<init />");
		sid = init.substring(init.indexOf("sid='") + 5, init.indexOf("' serverTime"));
	}

	/** Sends one request element for the service (e.g. FBS) and returns the reply. */
	public String request(String service, String xml) throws IOException {
		return send("POST", "/v1/ses/" + sid + "/" + service + "?rid=0&lrs=0", xml);
	}

	/** Polls once: the next event ("F1F2|SVC|<xml/>") or "00" when none waits. */
	public String poll() throws IOException {
		return send("GET", "/v1/ses/" + sid + "?rid=0&lrs=0", "");
	}

	private static String send(String method, String path, String xml) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http", "localhost",
				MultichatApplication.getInstance().getDefaultPort(), path).openConnection();
		connection.setRequestMethod(method);
		if (!xml.isEmpty()) {
			byte[] body = xml.getBytes(StandardCharsets.UTF_8);
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(new byte[] { (byte) (body.length >>> 8), (byte) body.length });
			out.write(body);
		}
		try (InputStream in = connection.getInputStream()) {
			byte[] reply = in.readAllBytes();
			return new String(reply, 2, reply.length - 2, StandardCharsets.UTF_8);
		}
	}
}
