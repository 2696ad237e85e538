/*
 * Drives the fixed-time section of the control screen, whose views sit inside part_control_point.
 * It shows them only for a connected device in point mode, and there the user picks a release
 * time, locks until it, unlocks, or opens the map. Lock and unlock each send a server request,
 * change the device's status in memory, re-render through refresh, save the device to the database
 * and notify DeviceActivity. The time picker writes a zero-padded hour and minute into the two
 * text views, which the lock click later reads back.
 */
package net.soltarel.childlock.act.panel;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import net.soltarel.childlock.MyApplication;
import net.soltarel.childlock.R;
import net.soltarel.childlock.act.controller.AMapActivity;
import net.soltarel.childlock.act.controller.ControlActivity;
import net.soltarel.childlock.act.controller.DeviceActivity;
import net.soltarel.childlock.crypto.ServerTasks;
import net.soltarel.childlock.database.DataBaseHelper;
import net.soltarel.childlock.model.CtrlDevice;

public final class PointPanel implements TimePickerDialog.OnTimeSetListener,
		View.OnClickListener {

	private ControlActivity activity;
	private CtrlDevice device;
	private ViewGroup container;
	private ViewGroup timePickerLayout;
	private TextView hourText;
	private TextView minuteText;
	private ImageView lockBtn;
	private ImageView unlockBtn;
	private ImageView mapBtn;

	public PointPanel(ControlActivity activity, CtrlDevice device) {

		this.activity = activity;
		this.device = device;

		container = (ViewGroup) activity.findViewById(R.id.part_control_point);
		timePickerLayout = (ViewGroup) container
				.findViewById(R.id.timePickerLayout);
		timePickerLayout.setOnClickListener(this);
		hourText = (TextView) container.findViewById(R.id.textView_hour);
		minuteText = (TextView) container.findViewById(R.id.textView_minute);

		lockBtn = (ImageView) container.findViewById(R.id.lock_point_btn);
		unlockBtn = (ImageView) container.findViewById(R.id.unlock_point_btn);
		mapBtn = (ImageView) container.findViewById(R.id.map_btn);

		lockBtn.setOnClickListener(this);
		unlockBtn.setOnClickListener(this);
		mapBtn.setOnClickListener(this);
	}

	/**
	 * Hides the whole container and returns early unless the device is connected and in point
	 * mode, so the title, time and buttons are only set while the panel is visible.
	 */
	public void refresh(CtrlDevice device) {
		this.device = device;
		if (device.getConnectStatus() != CtrlDevice.CONNECT_STATUS_NORMAL) {
			container.setVisibility(View.GONE);
			return;
		}
		if (device.getControlMode() != CtrlDevice.CTRL_MODE_POINT) {
			container.setVisibility(View.GONE);
			return;
		}
		container.setVisibility(View.VISIBLE);

		String title = activity.getResources().getString(R.string.title_mode_point);
		activity.setTopBarTitle(title);

		// time
		String freeTime = this.device.getToFreeTime();
		// The stored time is read as hour and minute around a colon, e.g. "07:30" gives "07" and
		// "30". When it is empty the text views keep whatever they showed before.
		if (TextUtils.isEmpty(freeTime) == false) {
			String[] splits = freeTime.split(":");
			hourText.setText(splits[0]);
			minuteText.setText(splits[1]);
		}

		// button
		int status = device.getControlStatus();
		// While the device is locked or waiting to be freed, only unlock is offered and the time
		// cannot be edited. Any other status shows lock and enables time picking again.
		if (status == CtrlDevice.STATUS_CTRL_LOCKED
				|| status == CtrlDevice.STATUS_CTRL_TOBE_FREE) {
			lockBtn.setVisibility(View.GONE);
			unlockBtn.setVisibility(View.VISIBLE);

			timePickerLayout.setEnabled(false);
			hourText.setEnabled(false);
			minuteText.setEnabled(false);
		} else {
			lockBtn.setVisibility(View.VISIBLE);
			unlockBtn.setVisibility(View.GONE);

			timePickerLayout.setEnabled(true);
			hourText.setEnabled(true);
			minuteText.setEnabled(true);
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hour, int minutes) {
		// Pads single digits, so 9:05 shows "09" and "05". These strings are what onClick joins
		// and parses.
		hourText.setText((hour < 10 ? "0" : "") + hour);
		minuteText.setText((minutes < 10 ? "0" : "") + minutes);
	}

	@Override
	public void onClick(View view) {
		if (view == lockBtn) {
			String h = hourText.getText().toString();
			String m = minuteText.getText().toString();
			// Gives the "HH:MM" form that refresh splits again, e.g. "09:05".
			String toFree = h + ":" + m;
			ServerTasks.setFixedTime(activity, device.get_id(), toFree);

			// The status is set to TOBE_FREE before refresh, so refresh swaps in the unlock button
			// and disables the picker.
			device.setControlStatus(CtrlDevice.STATUS_CTRL_TOBE_FREE);
			device.setToFreeTime(toFree);
			refresh(device);

			DataBaseHelper.getHelper(activity).saveDevice(device);
			MyApplication.sendActivityUpdate( DeviceActivity.class);
		} else if (view == unlockBtn) {
			ServerTasks.unlockDevice(activity, device.get_id());

			device.setControlStatus(CtrlDevice.STATUS_CTRL_FREE);
			refresh(device);

			DataBaseHelper.getHelper(activity).saveDevice(device);
			MyApplication.sendActivityUpdate( DeviceActivity.class);
		} else if (view == timePickerLayout) {
			// Parses the displayed text, so "09" becomes 9. The dialog opens at the current value
			// in 24-hour mode.
			int hour = Integer.valueOf(hourText.getText().toString());
			int minute = Integer.valueOf(minuteText.getText().toString());
			TimePickerDialog picker = new TimePickerDialog(activity, this,
					hour, minute, true);
			picker.show();
		} else if (view == mapBtn) {
			Intent intent = new Intent(activity, AMapActivity.class);
			intent.putExtra("deviceId", device.get_id());
			activity.startActivity(intent);
		}
	}
}
