/*
 * Registers this controller with the server in the background, using the given device id and name.
 * On the UI thread it writes the outcome to the preferences from ServerConfig.getPreferences.
 * Along with the id it sets an enrolled flag and remembers which device id was used. A null
 * response or any status other than 1 shows a failure toast instead.
 */
package net.soltarel.childlock.crypto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import org.json.JSONException;

/**
 * Enrolls this controller with its device name. On status 1 it stores the returned controllerId in
 * preferences.
 */
final class RegisterControllerTask extends AsyncTask {

	private final String deviceId;
	private final String deviceName;
	private final ProgressDialog progressDialog;
	private final Activity activity;

	RegisterControllerTask(String deviceId, String deviceName,
			ProgressDialog progressDialog, Activity activity) {
		this.deviceId = deviceId;
		this.deviceName = deviceName;
		this.progressDialog = progressDialog;
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object... arg0) {
		return HttpUtil.registerController(this.deviceId, this.deviceName);
	}

	@Override
	protected final void onPostExecute(Object result) {
		ServerResponse response = (ServerResponse) result;
		super.onPostExecute(response);

		
		if (progressDialog != null && !activity.isFinishing()) {
			progressDialog.dismiss();
		}
			
		if (response != null && response.getStatus() == 1) {
			try {
				// A missing controllerId throws before any preference is written, so no partial
				// enrolment is stored and no toast is shown.
				String controllerId = response.getJson().getString("controllerId");
				
				Logger.print("controllerId: " + controllerId);
				
				SharedPreferences.Editor editor = ServerConfig.getPreferences().edit();
				editor.putString("controller_id", controllerId);
				editor.putBoolean("is_controller_enrolled", true);
				editor.putString("enroll_device_id", deviceId);
				// commit writes all three values together and blocks until they are stored.
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}				
		} else {
			AppUtils.showToast("注册失败 ");
		}
	}
}
