package net.soltarel.childlock.crypto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One answer of the server: the HTTP result code and the JSON body, whose "status" says how the
 * request went (1 done, 2 bad parameters, 3 device unreachable, -1 unknown id).
 */
public final class ServerResponse {
	private final int resultCode;
	private final JSONObject json;

	ServerResponse(int resultCode, String body) {
		this.resultCode = resultCode;
		JSONObject parsed;
		try {
			parsed = new JSONObject(body);
		} catch (JSONException e) {
			// A body that is not JSON carries no status.
			parsed = new JSONObject();
		}
		this.json = parsed;
	}

	public int getStatus() {
		return json.optInt("status", 0);
	}

	public int getResultCode() {
		return resultCode;
	}

	public JSONObject getJson() {
		return json;
	}

	public static String describeError(int resultCode) {
		switch (resultCode) {
		case 400:
			return "参数错误";
		case 404:
			return "未找到";
		case 503:
			return "设备无法连接";
		default:
			return "错误码 " + resultCode;
		}
	}
}
