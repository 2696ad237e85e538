/*
 * Fetches one device's control status in the background. Whenever any response arrives, even a
 * failed one, the UI-thread handler records the command time in ServerTasks.lastCommandTimes and
 * starts a connection-status fetch for the same device. With status 1 and a local row for the id,
 * it writes controlStatus and, depending on that status, either the lock interval or the free
 * time, then saves the row and broadcasts an update. A null response only shows a failure toast.
 */
package net.soltarel.childlock.crypto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import net.soltarel.childlock.MyApplication;
import net.soltarel.childlock.database.DataBaseHelper;
import net.soltarel.childlock.model.CtrlDevice;

import org.json.JSONException;
import org.json.JSONObject;

final class FetchDeviceTask extends AsyncTask {

	private final String deviceId;
	private final ProgressDialog progressDialog;
	private final Activity activity;

	FetchDeviceTask(String deviceId, ProgressDialog progressDialog,
			Activity activity) {
		this.deviceId = deviceId;
		this.progressDialog = progressDialog;
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object... arg0) {
		return HttpUtil.getReceiverStatus(deviceId);
	}

	@Override
	protected final void onPostExecute(Object result) {
		ServerResponse response = (ServerResponse) result;
		super.onPostExecute(response);

		if (progressDialog != null && !activity.isFinishing()) {
			progressDialog.dismiss();
		}
		
		if(response == null) {
			AppUtils.showToast("获取失败");
		} else {
			
			// This is stamped before the status check, so a response with any status counts as a
			// command time for this device.
			ServerTasks.lastCommandTimes.put(deviceId, System.currentTimeMillis());
			
			ServerTasks.fetchConnectionStatusById(activity, deviceId);		
			
			if (response.getStatus() == 1) {
				try {
					if (response.getStatus() == 1) {
	
						DataBaseHelper dbHelper = DataBaseHelper
								.getHelper(MyApplication.getInstance());
						CtrlDevice device = dbHelper.getDevice(deviceId);
	
						if (device != null) {
							JSONObject json = response.getJson();
							// A missing "controlStatus" throws here, so nothing is saved and no
							// update is broadcast.
							int controlStatus = json.getInt("controlStatus");
							device.setControlStatus(controlStatus);
							
							// Only one extra field is read, and the new status chooses it. For
							// example, STATUS_CTRL_TOBE_LOCKED with "interval" 30 stores 30 as the
							// lock interval and leaves the free time as it was.
							if(controlStatus == CtrlDevice.STATUS_CTRL_TOBE_LOCKED 
									&& json.has("interval")) {
								
								device.setToLockInterval(json.getInt("interval"));
							} else if(controlStatus == CtrlDevice.STATUS_CTRL_TOBE_FREE
									&& json.has("fixedTime")) {
								
								device.setToFreeTime(json.getString("fixedTime"));
							}
							
							dbHelper.saveDevice(device);
							MyApplication.sendUpdate();
						}
	
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
