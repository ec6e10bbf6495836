package com.obderen.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the ad SDK's ad server (an ad service, not rebuilt): on this machine it serves
 * v2/getAds.jsp and the app wall with the ad script of the requested site (empty for a site with
 * none), and records each install tracking call. The SDK reaches it through ObderenConfig.properties.
 */
public class AdServerStub {
	/** siteId -> ad script */
	public final Map<String, String> ads = new ConcurrentHashMap<String, String>();
	/** query parameters of each install tracking call */
	public final BlockingQueue<Map<String, String>> installs = new LinkedBlockingQueue<Map<String, String>>();
	private final HttpServer server;

	public AdServerStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/v2/getAds.jsp", exchange -> answer(exchange, adFor(exchange)));
		server.createContext("/appwall", exchange -> {
			String ad = adFor(exchange);
			answer(exchange, ad.isEmpty() ? "" : "<html><body>" + ad + "</body></html>");
		});
		server.createContext("/install", exchange -> {
			installs.add(query(exchange));
			answer(exchange, "OK");
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private String adFor(HttpExchange exchange) {
		String ad = ads.get(String.valueOf(query(exchange).get("siteId")));
		return ad == null ? "" : ad;
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] nameValue = pair.split("=", 2);
				params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
						nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
