/*
 * Delete-icon handler that asks for confirmation before unbinding a device. Confirming hands the
 * same device to UnbindConfirmListener, while cancelling only closes the dialog and leaves the
 * device bound.
 */
package net.soltarel.childlock.act.controller;

import android.app.AlertDialog;
import android.view.View;

import net.soltarel.childlock.model.CtrlDevice;

final class UnbindClickListener implements View.OnClickListener {
	
	final DeviceListAdapter adapter;

	private final CtrlDevice device;
	
	UnbindClickListener(DeviceListAdapter adapter, CtrlDevice device) {
		this.adapter = adapter;
		this.device = device;
	}
	
	@Override
	public final void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
		builder.setTitle("提示")
			.setMessage("是否确定对该设备解绑定？").setOnCancelListener(null)
			.setPositiveButton("确定", new UnbindConfirmListener(this, device))
			.setNegativeButton("取消", null).create().show();
	}
			
}
