/*
 * Confirm handler that sends an unbind request for the device's id through ServerTasks. It reaches
 * DeviceActivity via the parent listener's adapter, and it does not change the list itself.
 */
package net.soltarel.childlock.act.controller;

import android.content.DialogInterface;

import net.soltarel.childlock.crypto.ServerTasks;
import net.soltarel.childlock.model.CtrlDevice;

final class UnbindConfirmListener implements DialogInterface.OnClickListener {
	
	final UnbindClickListener parent;

	private final CtrlDevice device;
	
	UnbindConfirmListener(UnbindClickListener parent, CtrlDevice device) {
		this.parent = parent;
		this.device = device;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ServerTasks.unbindDevice(this.parent.adapter.activity, this.device.get_id());
	}
				
}
