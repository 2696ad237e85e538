/*
 * Every server call goes through two helpers. open connects to the configured base URL plus a path
 * and sets the timeouts, the user agent and, once an id is stored, the controller id header.
 * request writes an optional JSON body, reads the answer from the input or error stream depending
 * on the result code, and wraps it in a ServerResponse. Per-device paths are built by receiver,
 * which URL-encodes the id. Every call blocks, so the tasks make them in doInBackground.
 */
package net.soltarel.childlock.crypto;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import net.soltarel.childlock.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The requests to the app's backend at the "server_url" setting, JSON both ways. The controller's
 * requests carry its id in the Controller-Id header. Each returns the answer, or null when none
 * came.
 */
public final class HttpUtil {
	/**
	 * Used for both the connect timeout and the read timeout, 15 seconds each.
	 */
	private static final int timeoutMs = 15000;

	public static boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as having no network.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// Enrolls the controlling phone; the answer holds its controllerId.
	public static ServerResponse registerController(String deviceId, String deviceName) {
		return request("POST", "/controllers", body("deviceId", deviceId, "deviceName", deviceName));
	}

	// Enrolls the controlled phone; the answer holds its receiverId and bindCode.
	public static ServerResponse enrollReceiver(String receiverName, String receiverType) {
		return request("POST", "/receivers",
				body("receiverName", receiverName, "receiverType", receiverType));
	}

	public static ServerResponse bindReceiver(String deviceId, String bindCode) {
		return request("POST", receiver(deviceId, "bind"), body("bindCode", bindCode));
	}

	public static ServerResponse unbindReceiver(String deviceId) {
		return request("DELETE", receiver(deviceId, "bind"), null);
	}

	public static ServerResponse getReceivers() {
		return request("GET", "/receivers", null);
	}

	public static ServerResponse getReceiversStatus() {
		return request("GET", "/receivers/status", null);
	}

	public static ServerResponse getConnectStatus() {
		return request("GET", "/receivers/connect", null);
	}

	public static ServerResponse getReceiverStatus(String deviceId) {
		return request("GET", receiver(deviceId, "status"), null);
	}

	public static ServerResponse putRestrict(String deviceId) {
		return request("PUT", receiver(deviceId, "restrict"), null);
	}

	public static ServerResponse putLift(String deviceId) {
		return request("PUT", receiver(deviceId, "lift"), null);
	}

	// Restricts the device after interval minutes.
	public static ServerResponse postFixedRestrict(String deviceId, int interval) {
		JSONObject body = new JSONObject();
		try {
			// Stored as an int, unlike body's pairs, whose values are all strings.
			body.put("interval", interval);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request("POST", receiver(deviceId, "restrict"), body);
	}

	// Restricts the device now and lifts it at fixedTime ("HH:mm").
	public static ServerResponse postFixedLift(String deviceId, String fixedTime) {
		return request("POST", receiver(deviceId, "lift"), body("fixedTime", fixedTime));
	}

	public static ServerResponse getReport(String deviceId, String startDate, String endDate) {
		// Both dates are URL-encoded as query values, and a null date becomes an empty value.
		return request("GET", receiver(deviceId, "report") + "?start=" + encode(startDate)
				+ "&end=" + encode(endDate), null);
	}

	public static ServerResponse getLocation(String deviceId) {
		return request("GET", receiver(deviceId, "location"), null);
	}

	public static ServerResponse postAdvice(String advice, String deviceName, String deviceType,
			String value) {
		return request("POST", "/advice", body("advice", advice, "deviceName", deviceName,
				"deviceType", deviceType, "value", value));
	}

	// The newest version of the app; the answer holds its name under "version".
	public static ServerResponse getNewestVersion() {
		return request("GET", "/update", null);
	}

	// Writes the newest version's file to target; true when it was written whole.
	public static boolean downloadUpdate(File target) {
		HttpURLConnection connection = null;
		try {
			connection = open("GET", "/update/file");
			// Any status other than 200 returns false before the target file is opened, so no file
			// is created.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(target);
			// The file stream is closed before the input stream even when copying fails; that
			// exception then reaches the catch, which returns false.
			try {
				copy(in, out);
			} finally {
				out.close();
				in.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Disconnect runs on every exit, including the early false return.
			if (connection != null) connection.disconnect();
		}
	}

	private static String receiver(String deviceId, String action) {
		return "/receivers/" + encode(deviceId) + "/" + action;
	}

	private static String encode(String value) {
		try {
			// A null value is sent as an empty string, so a null id gives the path
			// "/receivers//bind".
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject body(String... pairs) {
		JSONObject json = new JSONObject();
		try {
			// Keys and values alternate, and an odd trailing key has no value and is dropped; for
			// example, three arguments give one pair.
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				// A null value is stored as an empty string.
				json.put(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	private static HttpURLConnection open(String method, String path) throws IOException {
		// The path is appended to the base URL as plain text; every path here starts with a slash,
		// so the setting must not end with one.
		URL url = new URL(ServerConfig.getProperty("server_url") + path);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod(method);
		connection.setConnectTimeout(timeoutMs);
		connection.setReadTimeout(timeoutMs);
		connection.setRequestProperty("User-Agent", AppUtils.getUserAgent());
		// The id is read on every call, so a newly stored id applies from the next request on.
		String controllerId = ServerConfig.getPreferences().getString("controller_id", null);
		if (controllerId != null) connection.setRequestProperty("Controller-Id", controllerId);
		return connection;
	}

	private static ServerResponse request(String method, String path, JSONObject body) {
		HttpURLConnection connection = null;
		try {
			connection = open(method, path);
			if (body != null) {
				// The body is turned into bytes first, because fixed-length streaming needs the
				// exact byte count before anything is written.
				byte[] bytes = body.toString().getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				connection.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = connection.getOutputStream();
				out.write(bytes);
				out.close();
			}
			int resultCode = connection.getResponseCode();
			// Codes of 400 and above keep their body on the error stream, and getInputStream would
			// throw for them.
			InputStream in = resultCode < 400 ? connection.getInputStream()
					: connection.getErrorStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			// The error stream can be null when there is no body; the answer is then empty, and
			// ServerResponse turns it into an empty JSON object with status 0.
			if (in != null) {
				copy(in, answer);
				in.close();
			}
			Logger.print(method + " " + path + " -> " + resultCode);
			return new ServerResponse(resultCode, answer.toString("UTF-8"));
		} catch (IOException e) {
			// Connect, write and read failures all end as null, which callers treat as no answer.
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) connection.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB chunks until read returns -1, writing only the bytes read each time.
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}
}
