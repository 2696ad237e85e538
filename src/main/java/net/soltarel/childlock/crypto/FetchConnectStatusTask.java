/*
 * Runs HttpUtil.getConnectStatus off the UI thread, then copies each listed device's connectStatus
 * into the matching local CtrlDevice row on the UI thread. The progress dialog is dismissed first
 * unless the activity is finishing. Only a non-null response with status 1 and a "list" key
 * changes the database. A JSONException on any entry stops the walk and skips the update
 * broadcast, but entries already processed stay saved.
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

final class FetchConnectStatusTask extends AsyncTask {
	
	private final ProgressDialog progressDialog;
	private final Activity activity;
	
	FetchConnectStatusTask(ProgressDialog progressDialog,
			Activity activity) {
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
		
		// The activity is dereferenced whenever a dialog is passed, so a non-null dialog needs a
		// non-null activity.
		if (progressDialog != null && !activity.isFinishing()) {
			progressDialog.dismiss();
		}
		
		if (response != null) {
			if(response.getStatus() == 1) {
				if(response.getJson().has("list")) {
					
					try {
						DataBaseHelper dbHelper = DataBaseHelper.getHelper(MyApplication.getInstance());
						dbHelper.getAllDevices();
						
						JSONArray deviceArray = response.getJson().getJSONArray("list");
						
						// skips the devices that are not stored locally
						for(int i = deviceArray.length() - 1; i >= 0; i--) {
							
							// The list is walked from the end; an unknown id is passed over, so
							// the entries before it are updated too.
							JSONObject remoteDevice = deviceArray.getJSONObject(i);
							String id = remoteDevice.getString("deviceId");							
							// A null result means the id has no local row, and this task does not
							// insert one.
							CtrlDevice device = dbHelper.getDevice(id);
							
							if(device != null) {
								// getInt throws JSONException if "connectStatus" is missing, which
								// ends the loop and skips sendUpdate.
								int connectStatus = remoteDevice.getInt("connectStatus");
								device.setConnectStatus(connectStatus);						
								dbHelper.saveDevice(device);
							} else {
								continue;
							}
						}
						
						// Listeners are notified once the whole list is walked.
						MyApplication.sendUpdate();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
