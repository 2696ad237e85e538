/*
 * Dialog button handler that opens CaptureActivity for a result tagged with
 * DeviceActivity.scanRequestCode; it does not check which button was pressed.
 */
package net.soltarel.childlock.act.controller;

import android.content.DialogInterface;
import android.content.Intent;

final class AddDeviceClickListener implements DialogInterface.OnClickListener {
	
	final DeviceActivity activity;
	
	AddDeviceClickListener(DeviceActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(activity, CaptureActivity.class);
		activity.startActivityForResult(intent,
				DeviceActivity.scanRequestCode);//参数二为返回的请求码 当扫描结束里返回给本activity识别			
	}
}
