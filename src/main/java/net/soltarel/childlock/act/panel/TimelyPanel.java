/*
 * Drives the immediate-control section, where a knob value in minutes sets a lock countdown, 0
 * means lock now and -1 means free. refresh shows the panel only for a connected device in timely
 * mode, then sets the knob, countdown, avatar and name from the device. While the knob moves,
 * onTimeChanging only updates the label. onTimeChanged compares the final value with the stored
 * state and, when it differs, sets the status, saves the device, calls the server and notifies
 * DeviceActivity. Tapping the graph opens TableActivity when records exist locally, and otherwise
 * shows a dialog and requests records.
 */
package net.soltarel.childlock.act.panel;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.soltarel.childlock.MyApplication;
import net.soltarel.childlock.R;
import net.soltarel.childlock.act.controller.ControlActivity;
import net.soltarel.childlock.act.controller.DeviceActivity;
import net.soltarel.childlock.act.controller.TableActivity;
import net.soltarel.childlock.crypto.AppUtils;
import net.soltarel.childlock.crypto.Logger;
import net.soltarel.childlock.crypto.ServerTasks;
import net.soltarel.childlock.database.DataBaseHelper;
import net.soltarel.childlock.model.CtrlDevice;
import net.soltarel.childlock.view.TimeKnobListener;
import net.soltarel.childlock.view.TimeKnobViewBlue;

public final class TimelyPanel implements View.OnClickListener, TimeKnobListener {

	private ControlActivity activity;
	private CtrlDevice device;
	private ViewGroup container;
	private ImageView avatarView;
	private TextView usernameView;
	private TextView countdownView;
	private ImageView graphView;
	private TimeKnobViewBlue knobView;

	public TimelyPanel(ControlActivity activity, CtrlDevice device) {

		this.activity = activity;
		this.device = device;

		// container
		container = (ViewGroup) activity.findViewById(R.id.part_control_timely);
		// avatar
		avatarView = (ImageView) container.findViewById(R.id.avatarImg);
		// username
		usernameView = (TextView) container.findViewById(R.id.usernameTv);

		// current countdown
		countdownView = (TextView) container.findViewById(R.id.countdownTv);
		graphView = (ImageView) container.findViewById(R.id.graphImageView);
		graphView.setOnClickListener(this);

		knobView = (TimeKnobViewBlue) container
				.findViewById(R.id.immediatelyControlKnobView);
		knobView.setListener(this);
	}

	/**
	 * 0 and -1 are the lock-now and free markers. Any other value is split into hours and minutes,
	 * e.g. 125 gives 2 and 5, shown as "02 : 05".
	 */
	private static String formatTime(int value) {
		if (value == 0) {
			return "00 : 00";
		} else if (value == -1) {
			return "-- : --";
		} else {
			int hour = value / 60;
			int minute = value % 60;
			return (hour < 10 ? "0" : "") + hour + " : " + (minute < 10 ? "0" : "") + minute;
		}
	}

	@Override
	public void onTimeChanging(int value) {
		if (value == 0) {
			countdownView.setText(formatTime(0));
		} else if (value == -1) {
			countdownView.setText(formatTime(-1));
		} else {
			countdownView.setText(formatTime(value));
		}
	}

	public void refresh(CtrlDevice device) {
		this.device = device;
		if (device.getConnectStatus() != CtrlDevice.CONNECT_STATUS_NORMAL) {
			container.setVisibility(View.GONE);
			return;
		}
		if (device.getControlMode() != CtrlDevice.CTRL_MODE_TIMELY) {
			container.setVisibility(View.GONE);
			return;
		}
		container.setVisibility(View.VISIBLE);

		String title = activity.getResources().getString(R.string.title_mode_timely);
		activity.setTopBarTitle(title);

		container.setVisibility(View.VISIBLE);

		int status = device.getControlStatus();
		// Locked and to-be-freed both show 0 and free shows -1. To-be-locked restores the stored
		// interval. Any other status leaves the knob and label as they were.
		switch (status) {
		case CtrlDevice.STATUS_CTRL_LOCKED:
		case CtrlDevice.STATUS_CTRL_TOBE_FREE: {
			knobView.setValue(0);
			countdownView.setText(formatTime(0));
			break;
		}
		case CtrlDevice.STATUS_CTRL_FREE: {
			knobView.setValue(-1);
			countdownView.setText(formatTime(-1));
			break;
		}
		case CtrlDevice.STATUS_CTRL_TOBE_LOCKED:
			knobView.dragged = true;
			int interval = device.getToLockInterval();
			knobView.setValue(interval);
			countdownView.setText(formatTime(interval));
			break;
		}

		// avatar
		int iconIndex = device.getAvatarIndex();
		// Looks up a drawable by name in the app package, e.g. avatar index 3 gives "avatar_3".
		int avatarResId = activity.getResources().getIdentifier(
				"avatar_" + iconIndex, "drawable", AppUtils.getPackageName());
		avatarView.setImageResource(avatarResId);

		// username
		usernameView.setText(device.getName());
	}

	@Override
	public void onTimeChanged(int interval) {
		Logger.print("submit time == " + interval);

		int status = device.getControlStatus();
		// Skips saving and posting when the knob was released on the value the status already
		// means, e.g. 0 while already locked, or the stored interval while already waiting to
		// lock.
		boolean needUpdate = true;
		if (interval == 0
				&& status == CtrlDevice.STATUS_CTRL_LOCKED) {
			needUpdate = false;
		} else if (interval == -1
				&& status == CtrlDevice.STATUS_CTRL_FREE) {
			needUpdate = false;
		} else if (interval == device.getToLockInterval()
				&& status == CtrlDevice.STATUS_CTRL_TOBE_LOCKED) {
			needUpdate = false;
		}

		if (needUpdate == false) {
			Logger.print("time not changed, don't post to server");
			return;
		}

		DataBaseHelper helper = DataBaseHelper.getHelper(activity);
		// 0 locks at once, -1 frees, and any other value starts a countdown. In each case the
		// device is saved locally before the server call is made.
		if (interval == 0) {
			countdownView.setText(formatTime(0));

			device.setControlStatus(CtrlDevice.STATUS_CTRL_LOCKED);
			helper.saveDevice(device);

			ServerTasks.lockDevice(activity, device.get_id());
			MyApplication.sendActivityUpdate( DeviceActivity.class);
		} else if (interval == -1) {
			countdownView.setText(formatTime(-1));

			device.setControlStatus(CtrlDevice.STATUS_CTRL_FREE);
			helper.saveDevice(device);

			ServerTasks.unlockDevice(activity, device.get_id());
			MyApplication.sendActivityUpdate( DeviceActivity.class);

		} else {
			countdownView.setText(formatTime(interval));

			device.setControlStatus(CtrlDevice.STATUS_CTRL_TOBE_LOCKED);
			// The interval is stored so that refresh can restore the knob and a later release on
			// the same value is treated as unchanged.
			device.setToLockInterval(interval);
			helper.saveDevice(device);

			ServerTasks.setLockInterval(activity, device.get_id(), interval);
			MyApplication.sendActivityUpdate( DeviceActivity.class);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.graphImageView) {
			// Opens the table only when local record data exists. Otherwise it shows a notice and
			// asks the server for the records, passing no context.
			if (DataBaseHelper.getHelper(activity).hasRecordData(
					device.get_id())) {
				Intent intent = new Intent(activity, TableActivity.class);
				intent.putExtra("deviceId", device.get_id());
				activity.startActivity(intent);
			} else {
				new AlertDialog.Builder(activity).setTitle("提示")
						.setMessage("没有统计数据").setPositiveButton("确认", null)
						.create().show();
				ServerTasks.queryRecords(null, device.get_id());
			}
		}
	}
}
