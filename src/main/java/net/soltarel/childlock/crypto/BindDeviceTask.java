/*
 * Sends the bind request for one stored device in the background. Back on the main thread, it
 * closes the progress dialog and applies the answer to the local database. Only status 1 counts as
 * bound. A null answer or any other status deletes the device row. Live screens are told to reload
 * in both branches.
 */
package net.soltarel.childlock.crypto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import net.soltarel.childlock.MyApplication;
import net.soltarel.childlock.database.DataBaseHelper;
import net.soltarel.childlock.model.CtrlDevice;

/**
 * Binds a scanned device, stored as STATUS_NO_BUND, with its bind code. On success the device
 * becomes free; otherwise its row is dropped.
 */
final class BindDeviceTask extends AsyncTask {

	private final CtrlDevice device;
	private final ProgressDialog progressDialog;
	private final Activity activity;

	BindDeviceTask(CtrlDevice device, ProgressDialog progressDialog,
			Activity activity) {
		this.device = device;
		this.progressDialog = progressDialog;
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object... arg0) {
		return HttpUtil.bindReceiver(device.get_id(), device.getBindCode());
	}

	@Override
	protected final void onPostExecute(Object result) {
		ServerResponse response = (ServerResponse) result;
		super.onPostExecute(response);

		if (progressDialog != null && !activity.isFinishing()) {
			progressDialog.dismiss();
		}

		DataBaseHelper dbHelper = DataBaseHelper.getHelper(MyApplication.getInstance());
		// A null response means no answer arrived; it takes the failure branch, but its toast has
		// no error description.
		if (response != null && response.getStatus() == 1) {
			device.setControlStatus(CtrlDevice.STATUS_CTRL_FREE);
			dbHelper.saveDevice(device);
			MyApplication.sendUpdate();

			// The device's status is requested again only after it has been saved as free.
			ServerTasks.fetchDeviceStatus(activity);
		} else {
			dbHelper.deleteDevice(device);
			MyApplication.sendUpdate();

			AppUtils.showToast(response == null ? "绑定失败"
					: "绑定失败 " + ServerResponse.describeError(response.getResultCode()));
		}
	}
}
