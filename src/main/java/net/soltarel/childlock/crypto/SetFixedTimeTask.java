/*
 * Sends a fixed free time for one device through HttpUtil.postFixedLift in the background and
 * reports the outcome on the UI thread. Status 1 is silent. Status 3 marks the device's connection
 * abnormal, saves it, broadcasts an update and refetches all device statuses. Other statuses show
 * a toast with the described result code, and a null response shows a plain failure toast.
 */
package net.soltarel.childlock.crypto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import net.soltarel.childlock.MyApplication;
import net.soltarel.childlock.database.DataBaseHelper;
import net.soltarel.childlock.model.CtrlDevice;

final class SetFixedTimeTask extends AsyncTask {
	
	private final String deviceId;
	/**
	 * The value is passed to the server unchanged; this class does not check its format.
	 */
	private final String fixedTime;
	private final ProgressDialog progressDialog;
	private final Activity activity;
	
	SetFixedTimeTask(String deviceId, String fixedTime, ProgressDialog progressDialog,
			Activity activity) {
		this.deviceId = deviceId;
		this.fixedTime = fixedTime;
		this.progressDialog = progressDialog;
		this.activity = activity;
	}
	
	@Override
	protected final Object doInBackground(Object... arg0) {
		return HttpUtil.postFixedLift(deviceId, fixedTime);
	}

	@Override
	protected final void onPostExecute(Object result) {
		ServerResponse response = (ServerResponse) result;
		super.onPostExecute(response);
		
		if (progressDialog != null && !activity.isFinishing()) {
			progressDialog.dismiss();
		}
		
		if (response != null) {
			if (response.getStatus() != 1) {
				
				// On status 1 nothing is written locally. The stored free time changes when
				// FetchDeviceTask or SyncDeviceStatusTask reads fixedTime back.
				if(response.getStatus() == 3) {					
					DataBaseHelper dbHelper = DataBaseHelper.getHelper(MyApplication.getInstance());
					CtrlDevice device = dbHelper.getDevice(deviceId);
					device.setConnectStatus(CtrlDevice.CONNECT_STATUS_ABNORMAL);					
					dbHelper.saveDevice(device);
					
					MyApplication.sendUpdate();
					
					ServerTasks.fetchDeviceStatus(activity);
				} else {
					AppUtils.showToast("设定失败 " + ServerResponse.describeError(response.getResultCode()));
				}
			}
		} else {
			AppUtils.showToast("设定失败");
		}
	}
}
