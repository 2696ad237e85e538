/*
 * Asks the server to unbind one device. On status 1 it forgets the device's last command time and
 * deletes its local row. Any non-null response broadcasts an update, even one that followed a
 * failure toast. A null response only shows a toast.
 */
package net.soltarel.childlock.crypto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import net.soltarel.childlock.MyApplication;
import net.soltarel.childlock.database.DataBaseHelper;

final class UnbindDeviceTask extends AsyncTask {
	
	private final String deviceId;
	private final ProgressDialog progressDialog;
	private final Activity activity;
	
	UnbindDeviceTask(String deviceId, ProgressDialog progressDialog,
			Activity activity) {
		this.deviceId = deviceId;
		this.progressDialog = progressDialog;
		this.activity = activity;
	}
	
	@Override
	protected final Object doInBackground(Object... arg0) {
		return HttpUtil.unbindReceiver(deviceId);
	}

	@Override
	protected final void onPostExecute(Object result) {
		ServerResponse response = (ServerResponse) result;
		super.onPostExecute(response);
		
		if (progressDialog != null && !activity.isFinishing()) {
			progressDialog.dismiss();
		}
		
		if (response != null) {
			if (response.getStatus() == 1) {
				// Clearing the entry keeps lastCommandTimes from holding an id whose device row is
				// about to be deleted.
				if(ServerTasks.lastCommandTimes.containsKey(deviceId)) {
					ServerTasks.lastCommandTimes.remove(deviceId);
				}
				
				DataBaseHelper dbHelper = DataBaseHelper.getHelper(MyApplication.getInstance());
				// This deletes by id, whereas the sync tasks pass a CtrlDevice object.
				dbHelper.deleteDevice(deviceId);
			} else {
				AppUtils.showToast("解绑定失败 " + ServerResponse.describeError(response.getResultCode()));
			}
			
			MyApplication.sendUpdate();
		} else {
			AppUtils.showToast("解绑定失败");
		}
	}
	
}
