// Stands in for the game's web API (the server NotificationReceiver's replies post to): an HTTPS endpoint for
// POST conversations/{id}/messages that keeps each request it gets (method, Host, path, Authorization,
// User, body) and answers the status set (201 unless told).
package com.pz.life.webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WebApiStandIn {
	/** One request as it arrived. */
	public static final class Request {
		public final String method, host, path, authorization, user, body;

		Request(String method, String host, String path, String authorization, String user, String body) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.authorization = authorization;
			this.user = user;
			this.body = body;
		}

		@Override
		public String toString() {
			return method + " " + host + path + " Authorization=" + authorization + " User=" + user + " " + body;
		}
	}

	public static final List<Request> received = new CopyOnWriteArrayList<>();
	/** The status every post is answered with. */
	public static volatile int status = 201;
	private static HttpsServer server;

	private WebApiStandIn() {}

	/**
	 * Serves on the port with the key in the keystore (by default the file and password of the JVM settings
	 * javax.net.ssl.trustStore / trustStorePassword, so the client trusts what the server shows).
	 */
	public static synchronized void start(int port, String keyStore, String password) throws Exception {
		if (server != null) return;
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, password.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer s = HttpsServer.create(new InetSocketAddress(port), 0);
		s.setHttpsConfigurator(new HttpsConfigurator(ssl));
		s.createContext("/", WebApiStandIn::handle);
		s.start();
		server = s;
	}

	public static void start() throws Exception {
		start(443, System.getProperty("javax.net.ssl.trustStore"), System.getProperty("javax.net.ssl.trustStorePassword"));
	}

	public static synchronized void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int answer = 404;
		if ("POST".equals(exchange.getRequestMethod()) && path.matches("/conversations/[^/]+/messages")) {
			Request request = new Request(exchange.getRequestMethod(),
					exchange.getRequestHeaders().getFirst("Host"), path,
					exchange.getRequestHeaders().getFirst("Authorization"),
					exchange.getRequestHeaders().getFirst("User"), body);
			received.add(request);
			System.out.println("WebApiStandIn: " + request);
			answer = status;
		}
		byte[] out = "{}".getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(answer, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	/** Arguments: keystore, password, and optionally the port (443). */
	public static void main(String[] args) throws Exception {
		start(args.length > 2 ? Integer.parseInt(args[2]) : 443, args[0], args[1]);
		System.out.println("WebApiStandIn: serving");
	}
}
