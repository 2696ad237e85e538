/*
 * Serves the app's HTTP protocol from one handler: a request for the update file is answered
 * outside the object's lock, while every other request is routed by dispatch while holding the
 * server's monitor, so the test-side methods and request handling do not interleave. The JSON
 * status of the answer becomes the HTTP code (1 to 200, 2 to 400, 3 to 503, anything else to 404),
 * and a route that dispatch does not know gives a bare 404. Pending locks and lifts are not timed;
 * settle applies them when a receiver is read, against now(), which includes the clock offset from
 * passMinutes.
 */
package net.soltarel.childlock.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the child-lock backend, the server that the app's crypto.HttpUtil talks to and that
 * commands the children's devices. It keeps its state in memory and listens on loopback only.
 * What only a child's device could tell it (location, daily usage, reachability, a removed
 * certificate) is handed to it through the device-side methods below; a test may also turn its
 * clock forward. Run on its own with: java ... BackendServer [port] (default 18765).
 */
public final class BackendServer implements HttpHandler {
	public static final int defaultPort = 18765;

	static final int STATUS_DONE = 1;
	static final int STATUS_BAD_PARAMETERS = 2;
	static final int STATUS_UNREACHABLE = 3;
	static final int STATUS_UNKNOWN_ID = -1;
	static final int STATUS_NO_DATA = 0;

	static final int CONTROL_LOCKED = -1;
	static final int CONTROL_FREE = 0;
	static final int CONTROL_TOBE_LOCKED = 1;
	static final int CONTROL_TOBE_FREE = 2;

	static final int CONNECT_NORMAL = 1;

	private static final class Receiver {
		final String id;
		final String name;
		final String type;
		final String bindCode;
		int controlStatus = CONTROL_FREE;
		long lockAt;
		long freeAt;
		String fixedTime = "";
		int connectStatus = CONNECT_NORMAL;
		boolean located;
		double latitude;
		double longitude;
		String datetime;
		final Map<String, Integer> usage = new TreeMap<String, Integer>();

		Receiver(String id, String name, String type, String bindCode) {
			this.id = id;
			this.name = name;
			this.type = type;
			this.bindCode = bindCode;
		}
	}

	private final HttpServer server;
	private final Random random = new Random();
	private final Map<String, Set<String>> controllers = new HashMap<String, Set<String>>();
	private final Map<String, Receiver> receivers = new LinkedHashMap<String, Receiver>();
	private final List<String> advice = new ArrayList<String>();
	private long clockOffset = 0;
	private String newestVersion;
	private byte[] newestFile;

	private BackendServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
	}

	public static BackendServer start(int port) throws IOException {
		BackendServer backend = new BackendServer(port);
		backend.server.start();
		return backend;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : defaultPort;
		start(port);
		System.out.println("stand-in backend on http://localhost:" + port);
	}

	// ---- the device side: what the child's device and the release would tell the server ----

	// Enrolls a controlled device as the device itself would; returns { receiverId, bindCode }.
	public synchronized String[] enroll(String name, String type) {
		Receiver receiver = enrollReceiver(base64(name), type);
		return new String[] { receiver.id, receiver.bindCode };
	}

	// 1 reachable, 0 unreachable, -1 certificate removed.
	public synchronized void setConnectStatus(String receiverId, int connectStatus) {
		receivers.get(receiverId).connectStatus = connectStatus;
	}

	public synchronized void setLocation(String receiverId, double latitude, double longitude,
			String datetime) {
		Receiver receiver = receivers.get(receiverId);
		receiver.located = true;
		receiver.latitude = latitude;
		receiver.longitude = longitude;
		receiver.datetime = datetime;
	}

	// The minutes the device was used on a day ("yyyy-MM-dd").
	public synchronized void addUsage(String receiverId, String date, int minutes) {
		receivers.get(receiverId).usage.put(date, minutes);
	}

	public synchronized void setNewestVersion(String version, byte[] file) {
		newestVersion = version;
		newestFile = file;
	}

	// Turns the server's clock forward, so pending locks and lifts fall due.
	public synchronized void passMinutes(int minutes) {
		clockOffset += minutes * 60000L;
	}

	// ---- what a test may read back ----

	public synchronized int controlStatus(String receiverId) {
		Receiver receiver = receivers.get(receiverId);
		settle(receiver);
		return receiver.controlStatus;
	}

	public synchronized boolean isBound(String controllerId, String receiverId) {
		Set<String> bound = controllers.get(controllerId);
		return bound != null && bound.contains(receiverId);
	}

	public synchronized List<String> advice() {
		return new ArrayList<String>(advice);
	}

	// ---- the protocol ----

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (exchange.getRequestURI().getPath().equals("/update/file")) {
			byte[] file;
			synchronized (this) {
				file = newestFile;
			}
			if (file == null) {
				send(exchange, 404, "text/plain", new byte[0]);
			} else {
				send(exchange, 200, "application/vnd.android.package-archive", file);
			}
			return;
		}
		JSONObject answer;
		try {
			synchronized (this) {
				answer = dispatch(exchange);
			}
		} catch (JSONException e) {
			answer = status(STATUS_BAD_PARAMETERS);
		}
		if (answer == null) {
			send(exchange, 404, "text/plain", new byte[0]);
		} else {
			send(exchange, httpCode(answer), "application/json; charset=utf-8",
					answer.toString().getBytes("UTF-8"));
		}
	}

	private JSONObject dispatch(HttpExchange exchange) throws IOException, JSONException {
		String method = exchange.getRequestMethod();
		String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		JSONObject body = body(exchange);

		if (path.length == 1 && path[0].equals("controllers") && method.equals("POST")) {
			String controllerId = newId();
			controllers.put(controllerId, new LinkedHashSet<String>());
			return done().put("controllerId", controllerId);
		}
		if (path.length == 1 && path[0].equals("receivers") && method.equals("POST")) {
			Receiver receiver = enrollReceiver(body.optString("receiverName"),
					body.optString("receiverType"));
			return done().put("receiverId", receiver.id).put("bindCode", receiver.bindCode);
		}
		if (path.length == 1 && path[0].equals("update") && method.equals("GET")) {
			return newestVersion == null ? status(STATUS_NO_DATA)
					: done().put("version", newestVersion);
		}

		// Everything else is the controller's and names it in the Controller-Id header.
		Set<String> bound = controllers.get(exchange.getRequestHeaders().getFirst("Controller-Id"));
		if (bound == null) return status(STATUS_UNKNOWN_ID);

		if (path.length == 1 && path[0].equals("advice") && method.equals("POST")) {
			String text = body.optString("advice").trim();
			if (text.length() == 0) return status(STATUS_BAD_PARAMETERS);
			advice.add(text);
			return done();
		}
		if (path.length == 1 && path[0].equals("receivers") && method.equals("GET")) {
			return list(bound);
		}
		if (path.length == 2 && path[0].equals("receivers") && method.equals("GET")
				&& (path[1].equals("status") || path[1].equals("connect"))) {
			return list(bound);
		}
		if (path.length != 3 || !path[0].equals("receivers")) return null;

		Receiver receiver = receivers.get(path[1]);
		String action = method + " " + path[2];
		if (action.equals("POST bind")) {
			if (receiver == null) return status(STATUS_UNKNOWN_ID);
			if (!receiver.bindCode.equals(body.optString("bindCode"))) {
				return status(STATUS_BAD_PARAMETERS);
			}
			bound.add(receiver.id);
			return done();
		}
		if (receiver == null || !bound.contains(receiver.id)) return status(STATUS_UNKNOWN_ID);
		settle(receiver);

		if (action.equals("DELETE bind")) {
			bound.remove(receiver.id);
			return done();
		}
		if (action.equals("GET status")) {
			return describe(receiver, done());
		}
		if (action.equals("GET location")) {
			return !receiver.located ? status(STATUS_NO_DATA)
					: done().put("latitude", receiver.latitude).put("longitude", receiver.longitude)
							.put("datetime", receiver.datetime);
		}
		if (action.equals("GET report")) {
			String start = query.get("start");
			String end = query.get("end");
			if (start == null || end == null) return status(STATUS_BAD_PARAMETERS);
			JSONArray reports = new JSONArray();
			for (Map.Entry<String, Integer> day : receiver.usage.entrySet()) {
				if (day.getKey().compareTo(start) >= 0 && day.getKey().compareTo(end) <= 0) {
					reports.put(new JSONObject().put("date", day.getKey()).put("time", day.getValue()));
				}
			}
			return done().put("reports", reports);
		}
		return command(receiver, action, body);
	}

	// Restrict or lift, now or on a schedule; a device that cannot be reached is not commanded.
	private JSONObject command(Receiver receiver, String action, JSONObject body) {
		if (action.equals("POST restrict")) {
			int interval = body.optInt("interval", 0);
			if (interval <= 0) return status(STATUS_BAD_PARAMETERS);
			if (receiver.connectStatus != CONNECT_NORMAL) return status(STATUS_UNREACHABLE);
			receiver.controlStatus = CONTROL_TOBE_LOCKED;
			receiver.lockAt = now() + interval * 60000L;
		} else if (action.equals("POST lift")) {
			String fixedTime = body.optString("fixedTime");
			if (!fixedTime.matches("([01][0-9]|2[0-3]):[0-5][0-9]")) {
				return status(STATUS_BAD_PARAMETERS);
			}
			if (receiver.connectStatus != CONNECT_NORMAL) return status(STATUS_UNREACHABLE);
			Calendar freeAt = Calendar.getInstance();
			freeAt.setTimeInMillis(now());
			freeAt.set(Calendar.HOUR_OF_DAY, Integer.parseInt(fixedTime.substring(0, 2)));
			freeAt.set(Calendar.MINUTE, Integer.parseInt(fixedTime.substring(3)));
			freeAt.set(Calendar.SECOND, 0);
			freeAt.set(Calendar.MILLISECOND, 0);
			if (freeAt.getTimeInMillis() <= now()) freeAt.add(Calendar.DAY_OF_YEAR, 1);
			receiver.controlStatus = CONTROL_TOBE_FREE;
			receiver.freeAt = freeAt.getTimeInMillis();
			receiver.fixedTime = fixedTime;
		} else if (action.equals("PUT restrict") || action.equals("PUT lift")) {
			if (receiver.connectStatus != CONNECT_NORMAL) return status(STATUS_UNREACHABLE);
			receiver.controlStatus = action.equals("PUT restrict") ? CONTROL_LOCKED : CONTROL_FREE;
		} else {
			return null;
		}
		return done();
	}

	private JSONObject list(Set<String> bound) throws JSONException {
		JSONArray list = new JSONArray();
		for (String id : bound) {
			Receiver receiver = receivers.get(id);
			settle(receiver);
			list.put(describe(receiver, new JSONObject()));
		}
		return done().put("list", list);
	}

	private JSONObject describe(Receiver receiver, JSONObject json) throws JSONException {
		json.put("deviceId", receiver.id).put("deviceName", receiver.name)
				.put("deviceType", receiver.type).put("controlStatus", receiver.controlStatus)
				.put("connectStatus", receiver.connectStatus);
		if (receiver.controlStatus == CONTROL_TOBE_LOCKED) {
			// whole minutes left, rounded up
			json.put("interval", (receiver.lockAt - now() + 59999) / 60000);
		} else if (receiver.controlStatus == CONTROL_TOBE_FREE) {
			json.put("fixedTime", receiver.fixedTime);
		}
		return json;
	}

	// A pending lock or lift whose time has come takes effect.
	private void settle(Receiver receiver) {
		if (receiver.controlStatus == CONTROL_TOBE_LOCKED && now() >= receiver.lockAt) {
			receiver.controlStatus = CONTROL_LOCKED;
		} else if (receiver.controlStatus == CONTROL_TOBE_FREE && now() >= receiver.freeAt) {
			receiver.controlStatus = CONTROL_FREE;
		}
	}

	private Receiver enrollReceiver(String name, String type) {
		Receiver receiver = new Receiver(newId(), name, type,
				String.valueOf(100000 + random.nextInt(900000)));
		receivers.put(receiver.id, receiver);
		return receiver;
	}

	private long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	private String newId() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
	}

	private static String base64(String text) {
		try {
			return java.util.Base64.getEncoder().encodeToString(text.getBytes("UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject done() {
		return status(STATUS_DONE);
	}

	private static JSONObject status(int status) {
		try {
			return new JSONObject().put("status", status);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static int httpCode(JSONObject answer) {
		switch (answer.optInt("status")) {
		case STATUS_DONE:
			return 200;
		case STATUS_BAD_PARAMETERS:
			return 400;
		case STATUS_UNREACHABLE:
			return 503;
		default:
			return 404;
		}
	}

	private static JSONObject body(HttpExchange exchange) throws IOException, JSONException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) bytes.write(buffer, 0, count);
		String text = bytes.toString("UTF-8").trim();
		return text.length() == 0 ? new JSONObject() : new JSONObject(text);
	}

	private static Map<String, String> query(String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery == null) return query;
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return query;
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] bytes)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		// No kept-alive connections, so a server stopped between tests leaves none behind.
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
