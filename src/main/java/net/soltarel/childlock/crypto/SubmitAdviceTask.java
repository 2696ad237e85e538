/*
 * Posts advice text with a device name, a device type and a value in the background. On the UI
 * thread it maps the server status to a toast: 1 means success, 2 a parameter error, -1 an invalid
 * id, and any other status shows the described result code. Nothing is stored locally.
 */
package net.soltarel.childlock.crypto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

final class SubmitAdviceTask extends AsyncTask {
	
	private final String advice; 
	private final String deviceName;
	private final String deviceType;
	private final String value;
	private final ProgressDialog progressDialog;
	private final Activity activity;
	
	SubmitAdviceTask(String advice, String deviceName, String deviceType, String value,
		ProgressDialog progressDialog, Activity activity) {
		this.advice = advice;
		this.deviceName = deviceName;
		this.deviceType = deviceType;
		this.value = value;
		this.progressDialog = progressDialog;
		this.activity = activity;
	}
	
	@Override
	protected final Object doInBackground(Object... arg0) {
		return HttpUtil.postAdvice(advice, deviceName, deviceType, value);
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
				AppUtils.showToast("提交成功");
			} else if(response.getStatus() == 2) {
				AppUtils.showToast("提交失败，参数错误");
			} else if (response.getStatus() == -1) {
				AppUtils.showToast("提交失败，id无效");
			} else {
				AppUtils.showToast("提交失败 " + ServerResponse.describeError(response.getResultCode()));
			}
		} else {
			// A null response shows the generic setting-failure text, not the submit-failure
			// wording used above.
			AppUtils.showToast("设定失败");
		}
	}
}
