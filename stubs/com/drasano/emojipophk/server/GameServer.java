package com.drasano.emojipophk.server;

import com.drasano.emojipophk.Config;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game's server (the emoji game's web service under /fb_hk/): a small HTTP
 * server on Config.ENDPOINT answering the URLs GameActivity, SideMenu and RestAPIHelper build
 * from Config. Each answer is the JSON file beside this class named after the endpoint
 * (xsell.php answers xsell.json, ...), with "{host}" replaced by the host:port it was reached
 * at; *.png paths answer the image file of that name.
 * The quiz update endpoints answer status 1 with quiz_update.json's version and questions when
 * the client's current_version is older than that version, else status 0.
 * Every request's endpoint and query are kept in {@link #requests}, for the tests. While
 * {@link #down} is set (only a test sets it), every request is answered 503.
 */
public class GameServer {

	/** "endpoint?query" of each request received, oldest first. */
	public static final List<String> requests = new CopyOnWriteArrayList<String>();

	/** The server is down: each request gets 503 Service Unavailable. */
	public static volatile boolean down;

	private static HttpServer server;
	private static boolean running;

	/**
	 * Starts the server once; returns when it is listening. A port already bound by an earlier
	 * start in this JVM (this class loaded by another class loader; a system property marks it)
	 * counts as running.
	 */
	public static synchronized void start() {
		if (running) {
			return;
		}
		String[] hostPort = Config.ENDPOINT.split(":");
		String marker = GameServer.class.getName() + "." + Config.ENDPOINT;
		// Another process holding the port (such as a second test run) gets up to a minute to
		// let it go.
		for (int tries = 0; server == null; tries++) {
			try {
				server = HttpServer.create(new InetSocketAddress(hostPort[0],
						Integer.parseInt(hostPort[1])), 0);
			} catch (BindException e) {
				if (System.getProperty(marker) != null) {
					running = true;
					return;
				}
				if (tries == 300) {
					throw new IllegalStateException(Config.ENDPOINT + " is in use", e);
				}
				sleep(200);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		server.createContext("/fb_" + Config.LANG + "/", new Handler());
		server.start();
		System.setProperty(marker, "running");
		running = true;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	private static class Handler implements HttpHandler {
		public void handle(HttpExchange exchange) throws IOException {
			String path = exchange.getRequestURI().getPath();
			String endpoint = path.substring(path.lastIndexOf('/') + 1);
			String query = exchange.getRequestURI().getRawQuery();
			requests.add(endpoint + "?" + (query == null ? "" : query));
			if (down) {
				exchange.sendResponseHeaders(503, -1);
				exchange.close();
				return;
			}

			byte[] body = null;
			String type = "application/json; charset=utf-8";
			try {
				if (endpoint.endsWith(".png")) {
					body = read(endpoint);
					type = "image/png";
				} else if (endpoint.equals(Config.QUIZ_UPDATE_EP)
						|| endpoint.equals(Config.QUIZ_UPDATE_TEST_EP)) {
					body = quizUpdate(param(query, "current_version")).getBytes("UTF-8");
				} else if (endpoint.endsWith(".php")) {
					byte[] json = read(endpoint.substring(0, endpoint.length() - 4) + ".json");
					if (json != null) {
						String host = exchange.getRequestHeaders().getFirst("Host");
						body = new String(json, "UTF-8").replace("{host}", host).getBytes("UTF-8");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				body = null;
			}

			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static String quizUpdate(String currentVersion) throws Exception {
		JSONObject update = new JSONObject(new String(read("quiz_update.json"), "UTF-8"));
		long current = currentVersion == null ? 0 : Long.parseLong(currentVersion);
		if (current < update.getLong("version")) {
			update.put("status", 1);
			return update.toString();
		}
		return "{\"status\": 0}";
	}

	private static String param(String query, String name) {
		if (query == null) {
			return null;
		}
		for (String pair : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return null;
	}

	private static byte[] read(String name) throws IOException {
		InputStream in = GameServer.class.getResourceAsStream(name);
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
