/*
 * Sends a restrict request for one device in the background and reports the outcome on the UI
 * thread. Status 1 is silent success. Status 3 marks the local device's connection abnormal, saves
 * it, broadcasts an update and starts a full device-status fetch. Any other status shows a toast
 * with the described result code, and a null response shows a plain failure toast.
 */
package net.soltarel.childlock.crypto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import net.soltarel.childlock.MyApplication;
import net.soltarel.childlock.database.DataBaseHelper;
import net.soltarel.childlock.model.CtrlDevice;

final class LockDeviceTask extends AsyncTask {
	
	private final String deviceId;
	private final ProgressDialog progressDialog;
	private final Activity activity;
	
	LockDeviceTask(String deviceId, ProgressDialog progressDialog,
			Activity activity) {
		this.deviceId = deviceId;
		this.progressDialog = progressDialog;
		this.activity = activity;
	}
	
	@Override
	protected final Object doInBackground(Object... arg0) {
		return HttpUtil.putRestrict(deviceId);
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
				
				// Status 3 changes the stored connect status instead of showing a toast, and it
				// refreshes every device's status afterwards.
				if(response.getStatus() == 3) {					
					DataBaseHelper dbHelper = DataBaseHelper.getHelper(MyApplication.getInstance());
					CtrlDevice device = dbHelper.getDevice(deviceId);
					device.setConnectStatus(CtrlDevice.CONNECT_STATUS_ABNORMAL);					
					dbHelper.saveDevice(device);
					
					MyApplication.sendUpdate();
					
					// The refetch starts only after the abnormal state has been saved and
					// broadcast.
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
