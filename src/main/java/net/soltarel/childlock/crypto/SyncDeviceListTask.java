/*
 * Reconciles the local device table with the server's receiver list. A remote id already stored is
 * left untouched, and an unknown id is inserted with a decoded name and a type guessed from
 * deviceType. Local rows whose ids the server no longer lists are deleted. After a non-empty list
 * the task broadcasts and chains a device-status fetch. An empty list, or a status-1 reply with no
 * "list", deletes every local device. A null response or a status other than 1 changes nothing.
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

final class SyncDeviceListTask extends AsyncTask {
	
	private final ProgressDialog progressDialog;
	private final Activity activity;
	
	SyncDeviceListTask(ProgressDialog progressDialog,
			Activity activity) {
		this.progressDialog = progressDialog;
		this.activity = activity;
	}
	
	@Override
	protected final Object doInBackground(Object... arg0) {
		return HttpUtil.getReceivers();
	}

	@Override
	protected final void onPostExecute(Object result) {
		ServerResponse response = (ServerResponse) result;
		super.onPostExecute(response);
		
		if (progressDialog != null && !activity.isFinishing()) {
			progressDialog.dismiss();
		}
		
		if (response != null) {
			if(response.getStatus() == 1) {
				if(response.getJson().has("list")) {
					try {
						JSONArray deviceArray = response.getJson().getJSONArray("list");						
						if(deviceArray != null && deviceArray.length() > 0) {
								
							DataBaseHelper dbHelper = DataBaseHelper.getHelper(MyApplication.getInstance());
							List<CtrlDevice> deviceList = dbHelper.getAllDevices();								
							// This works as a to-do list: each match is removed, so whatever
							// remains at the end is a local device the server did not list.
							ArrayList<CtrlDevice> oldDevices = new ArrayList<CtrlDevice>();
							oldDevices.addAll(deviceList);
							
							for(int i = deviceArray.length() - 1; i >= 0; i--) {
								
								JSONObject remoteDevice = deviceArray.getJSONObject(i);
								String id = remoteDevice.getString("deviceId");
								
								boolean foundAtDb = false;
								
								// Matching is by id only, so a found device keeps its stored name
								// and type. A duplicate remote id finds nothing on its second
								// visit and is saved again as a new device.
								for (int j = oldDevices.size() - 1; j >= 0; j--) {
									if (id.equals(oldDevices.get(j).get_id())) {
										oldDevices.remove(j);
										foundAtDb = true;
										break;
									}
								}
								
								if(!foundAtDb) {
									// deviceName arrives Base64-encoded and is decoded as UTF-8
									// before it is stored.
									String name = AppUtils.base64DecodeUtf8(remoteDevice.getString("deviceName"));
									
									String deviceTypeStr = remoteDevice.getString("deviceType");
									int deviceType = 0;
									
									// The type is chosen by case-insensitive substring, checking
									// "ipad" first. "iPad Air" gives TYPE_IOS_PAD, "iPhone 6"
									// gives TYPE_IOS_PHONE, and anything else, even an empty
									// string, gives TYPE_IOS_POD.
									if (deviceTypeStr.toLowerCase().contains("ipad")) {
										deviceType = CtrlDevice.TYPE_IOS_PAD;
									} else if (deviceTypeStr.toLowerCase().contains("iphone")) {
										deviceType = CtrlDevice.TYPE_IOS_PHONE;
									} else {
										deviceType = CtrlDevice.TYPE_IOS_POD;
									}
									
									CtrlDevice dev = new CtrlDevice(id, name);
									dev.setType(deviceType);										
									dbHelper.saveDevice(dev);
									dbHelper.getDevice(id);
									deviceList.add(dev);
								} 
							}
							
							// devices still left here are no longer known to the server
							for (CtrlDevice oldDev: oldDevices) {
								deviceList.remove(oldDev);
								dbHelper.deleteDevice(oldDev);
							}
							
							MyApplication.sendUpdate();
							
							// This starts only after the inserts and deletions above have been
							// saved and broadcast.
							ServerTasks.fetchDeviceStatus(activity);
						} else {
							DataBaseHelper dbHelper = DataBaseHelper.getHelper(MyApplication.getInstance());								
							dbHelper.deleteAllDevices();
							
							MyApplication.sendUpdate();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				} else {
					DataBaseHelper dbHelper = DataBaseHelper.getHelper(MyApplication.getInstance());
					dbHelper.deleteAllDevices();
					
					MyApplication.sendUpdate();
				}				
			}
		}
	}
}
