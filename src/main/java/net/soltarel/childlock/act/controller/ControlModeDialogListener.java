/*
 * Applies the control mode picked in SettingActivity's mode dialog. Index 0 selects point mode, 1
 * selects timely mode, and any other index changes nothing. The dialog is cancelled every time.
 * Only a real change updates the status label, saves the device through DataBaseHelper and tells
 * ControlActivity to update.
 */
package net.soltarel.childlock.act.controller;

import android.content.DialogInterface;
import android.widget.TextView;

import net.soltarel.childlock.MyApplication;
import net.soltarel.childlock.R;
import net.soltarel.childlock.database.DataBaseHelper;
import net.soltarel.childlock.model.CtrlDevice;

final class ControlModeDialogListener implements DialogInterface.OnClickListener {
	
	final SettingActivity activity;
	
	private final TextView statusView;
	
	ControlModeDialogListener(SettingActivity activity, TextView statusView) {
		this.activity = activity;
		this.statusView = statusView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		boolean modeChanged = false;
		switch (which) {
		case 0: {
			if (this.activity.device.getControlMode() != CtrlDevice.CTRL_MODE_POINT) {
				this.activity.device.setControlMode(CtrlDevice.CTRL_MODE_POINT);
				statusView.setText(R.string.title_mode_point);
				modeChanged = true;
			}
			break;
		}
		case 1: {
			if (this.activity.device.getControlMode() != CtrlDevice.CTRL_MODE_TIMELY) {
				this.activity.device.setControlMode(CtrlDevice.CTRL_MODE_TIMELY);
				statusView.setText(R.string.title_mode_timely);
				modeChanged = true;
			}
			
		}
		default:
			break;
		}
		dialog.cancel();
		// Picking the mode already in effect, e.g. 0 while in point mode, skips both the save and
		// the notification.
		if (modeChanged) {
			DataBaseHelper.getHelper(this.activity).saveDevice(this.activity.device);
			MyApplication.sendActivityUpdate(ControlActivity.class);
		}
	}
	
}
