/*
 * Fetches the server's connection list in the background and copies connectStatus from the entry
 * whose deviceId matches this task's device onto its stored row. Nothing is stored when there is
 * no answer, the status is not 1, there is no "list", or the device is not stored. A JSON error
 * stops the update without a toast.
 */
package net.soltarel.childlock.crypto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import net.soltarel.childlock.MyApplication;
import net.soltarel.childlock.database.DataBaseHelper;
import net.soltarel.childlock.model.CtrlDevice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Copies the connectStatus of one stored device from the server's list.
 */
final class ConnectStatusTask extends AsyncTask {

	private final String deviceId;
	private final ProgressDialog progressDialog;
	private final Activity activity;

	ConnectStatusTask(String deviceId, ProgressDialog progressDialog,
			Activity activity) {
		this.deviceId = deviceId;
		this.progressDialog = progressDialog;
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object... arg0) {
		return HttpUtil.getConnectStatus();
	}

	@Override
	protected final void onPostExecute(Object result) {
		ServerResponse response = (ServerResponse) result;
		super.onPostExecute(response);

		if (progressDialog != null && !activity.isFinishing()) {
			progressDialog.dismiss();
		}

		if (response != null && response.getStatus() == 1
				&& response.getJson().has("list")) {
			try {
				DataBaseHelper dbHelper = DataBaseHelper.getHelper(MyApplication.getInstance());
				CtrlDevice device = dbHelper.getDevice(deviceId);
				JSONArray deviceArray = response.getJson().getJSONArray("list");

				// The device check is part of the loop condition, so an unstored device skips the
				// whole walk; the break below stops at the first match, so later entries with the
				// same id are ignored.
				for (int i = 0; device != null && i < deviceArray.length(); i++) {
					JSONObject remoteDevice = deviceArray.getJSONObject(i);
					if (deviceId.equals(remoteDevice.getString("deviceId"))) {
						device.setConnectStatus(remoteDevice.getInt("connectStatus"));
						dbHelper.saveDevice(device);
						// Live screens reload only when a matching entry was saved.
						MyApplication.sendUpdate();
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
