/*
 * Fetches a device's last reported position off the main thread and stores it on the matching
 * local device record. doInBackground keeps the whole ServerResponse in a field, and onPostExecute
 * reads it after AsyncTask hands back the result on the main thread. The map screen is told to
 * refresh whether or not the query worked.
 */
package net.soltarel.childlock.crypto;

import android.app.Activity;
import android.os.AsyncTask;

import net.soltarel.childlock.MyApplication;
import net.soltarel.childlock.act.controller.AMapActivity;
import net.soltarel.childlock.database.DataBaseHelper;
import net.soltarel.childlock.model.CtrlDevice;

import org.json.JSONException;
import org.json.JSONObject;

final class LocationQueryTask extends AsyncTask {
	private final String deviceId;
	private final Activity activity;
	ServerResponse response;
	
	LocationQueryTask(String deviceId, Activity activity) {
		this.deviceId = deviceId;
		this.activity = activity;
	}
	
	@Override
	protected final Object doInBackground(Object... args) {
		response = HttpUtil.getLocation(deviceId);
		// Success means status 1 with a JSON body. A null response, any other status, or a missing
		// body all yield false.
		return response != null && response.getStatus() == 1
				? (response.getJson() == null ? Boolean.valueOf(false) : Boolean.valueOf(true))
				: Boolean.valueOf(false);
	}
    
    @Override
    protected final void onPostExecute(Object result) {
    	Boolean success = (Boolean)result;
    	super.onPostExecute(success);
		if (success) {
			JSONObject latLonJson = response.getJson();
			DataBaseHelper dbHelper = DataBaseHelper.getHelper(MyApplication.getInstance());
			try {
				double latitude = latLonJson.getDouble("latitude");
				double longitude = latLonJson.getDouble("longitude");
				String dateTime = latLonJson.getString("datetime");
				CtrlDevice device = dbHelper.getDevice(deviceId);
				// With no local record for this ID the fetched position is dropped. A missing key
				// throws JSONException before any field is changed.
				if (device != null) {
					device.setLocLatitude(latitude);
					device.setLocLongitude(longitude);
					device.setLocDate(dateTime);
					device.setLocText("");
					dbHelper.saveDevice(device);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		else {
			// With a null activity, a failure shows nothing.
			if (activity != null) AppUtils.showToast("查询失败");
		}
		
		MyApplication.sendActivityUpdate(AMapActivity.class);
    }
}
