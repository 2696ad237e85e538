/*
 * Fetches every receiver's control status and reconciles it into the local device table. A matched
 * device gets its control status and, depending on that status, its lock interval or free time. An
 * unknown id is inserted with an empty name, and a local device missing from the list is deleted.
 * Any non-null response first triggers a connection-status fetch and stamps ServerTasks.lastTime,
 * even when the status is not 1.
 */
package net.soltarel.childlock.crypto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import net.soltarel.childlock.MyApplication;
import net.soltarel.childlock.database.DataBaseHelper;
import net.soltarel.childlock.model.CtrlDevice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SyncDeviceStatusTask extends AsyncTask {

	private final ProgressDialog progressDialog;
	private final Activity activity;

	SyncDeviceStatusTask(ProgressDialog progressDialog, Activity activity) {
		this.progressDialog = progressDialog;
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object... arg0) {
		return HttpUtil.getReceiversStatus();
	}

	@Override
	protected final void onPostExecute(Object result) {
		ServerResponse response = (ServerResponse) result;
		super.onPostExecute(response);

		if (progressDialog != null && !activity.isFinishing()) {
			progressDialog.dismiss();
		}

		if (response != null) {
			// Both happen before the status check, so a failed reply still refreshes connection
			// status and counts as a sync time.
			ServerTasks.fetchConnectionStatus(activity);
			ServerTasks.lastTime = System.currentTimeMillis();
			
			if (response.getStatus() == 1) {
				if (response.getJson().has("list")) {
					try {
						DataBaseHelper dbHelper = DataBaseHelper
								.getHelper(MyApplication.getInstance());
						List<CtrlDevice> cachedDeviceList = dbHelper
								.getAllDevices();

						JSONArray deviceArray = response.getJson()
								.getJSONArray("list");
						// Each match is removed from this copy. With an empty list nothing is
						// removed, so every cached device is deleted below.
						ArrayList<CtrlDevice> oldDevices = new ArrayList<CtrlDevice>();
						oldDevices.addAll(cachedDeviceList);

						for (int i = deviceArray.length() - 1; i >= 0; i--) {

							JSONObject remoteDevice = deviceArray
									.getJSONObject(i);
							String id = remoteDevice.getString("deviceId");
							
							int controlStatus = remoteDevice.getInt("controlStatus");
							boolean foundAtDb = false;

							for (int j = oldDevices.size() - 1; j >= 0; j--) {
								CtrlDevice localDevice = oldDevices.get(j);
								
								if (id.equals(localDevice.get_id())) {
									localDevice.setControlStatus(controlStatus);
									
									// For example, STATUS_CTRL_TOBE_FREE with "fixedTime" present
									// stores that string as the free time and leaves the lock
									// interval as it was.
									if(controlStatus == CtrlDevice.STATUS_CTRL_TOBE_LOCKED 
											&& remoteDevice.has("interval")) {
										
										localDevice.setToLockInterval(remoteDevice.getInt("interval"));
									} else if(controlStatus == CtrlDevice.STATUS_CTRL_TOBE_FREE
											&& remoteDevice.has("fixedTime")) {										
										localDevice.setToFreeTime(remoteDevice.getString("fixedTime"));
									}
									
									dbHelper.saveDevice(localDevice);
									
									oldDevices.remove(j);
									foundAtDb = true;
									break;
								}
							}

							if (!foundAtDb) {
								// The name is empty because this reply is read only for status
								// fields; names are set in SyncDeviceListTask.
								CtrlDevice newDev = new CtrlDevice(id, "");								
								newDev.setControlStatus(controlStatus);
								
								// A new row gets only the lock interval. A fixedTime for a new
								// to-be-free device is not stored here.
								if(newDev.getControlStatus() == CtrlDevice.STATUS_CTRL_TOBE_LOCKED) {
									newDev.setToLockInterval(remoteDevice.getInt("interval"));
								}
								
								dbHelper.saveDevice(newDev);
								cachedDeviceList.add(newDev);
							}
						}

						// devices still left here are no longer known to the server
						for (CtrlDevice oldDev : oldDevices) {
							cachedDeviceList.remove(oldDev);
							dbHelper.deleteDevice(oldDev);
						}

						MyApplication.sendUpdate();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} 
			}
		}
	}
}
