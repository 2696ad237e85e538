/*
 * Feeds DeviceActivity.devices into a list, one row per device, with the list index as item id.
 * Each row is inflated once, and its views are cached in a DeviceViewHolder kept in the row's tag.
 * A device whose control status is STATUS_BLANK becomes the add-new-device entry. Any other device
 * shows its avatar, name, a status line and a delete icon wired to UnbindClickListener.
 */
package net.soltarel.childlock.act.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.soltarel.childlock.R;
import net.soltarel.childlock.crypto.AppUtils;
import net.soltarel.childlock.model.CtrlDevice;

final class DeviceListAdapter extends BaseAdapter {
	
	final DeviceActivity activity;
	
	DeviceListAdapter(DeviceActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		return activity.devices.size();
	}

	@Override
	public final Object getItem(int pos) {	
		return activity.devices.get(pos);
	}

	@Override
	public final long getItemId(int pos) {
		return pos;
	}

	@Override
	public final View getView(int pos, View layout, ViewGroup list) {
		DeviceViewHolder holder = null; 
		// Recycled rows arrive non-null and already carry their holder in the tag, so only fresh
		// rows are inflated and looked up.
		if (layout == null) {//第一次加载
			layout = LayoutInflater.from(activity).inflate(
					R.layout.device_list_item, null);			
			holder = new DeviceViewHolder(activity);			
			holder.icon = (ImageView) layout.findViewById(R.id.thumbnailImageView);
			holder.deleteButton = (ImageView) layout.findViewById(R.id.deleteImageView);
			holder.nameView = (TextView) layout.findViewById(R.id.deviceNameTextView);
			holder.statusView = (TextView) layout.findViewById(R.id.deviceStatusTextView);
			holder.position = pos;
			layout.setTag(holder);//记录holder;
		} else {
			holder = (DeviceViewHolder) layout.getTag();
		}	

		
		CtrlDevice device = this.activity.devices.get(pos);

		// Visibilities are set in both branches because a recycled row may have shown the other
		// kind of entry.
		if (device.getControlStatus() == CtrlDevice.STATUS_BLANK) {
			holder.deleteButton.setVisibility(View.GONE);
			holder.statusView.setVisibility(View.GONE);
			holder.icon.setImageResource(R.drawable.add_btn);
			String name = "添加新设备";
			holder.nameView.setText(name);
		} else {
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.statusView.setVisibility(View.VISIBLE);
			// Avatars are resolved by name; e.g. avatar index 3 looks up the drawable avatar_3 in
			// the app's package.
			int imgId = this.activity.getResources()
					.getIdentifier(
							"avatar_" + device.getAvatarIndex(),
							"drawable",
							AppUtils.getPackageName());
			holder.icon.setImageResource(imgId);
			holder.nameView.setText(device.getName());
			int connectStatus = device.getConnectStatus();
			int controlStatus = device.getControlStatus();
			String deviceStatus = "";
			// Connection problems take precedence, so control status shows only when the
			// connection is neither abnormal nor missing its certificate.
			if (connectStatus == CtrlDevice.CONNECT_STATUS_ABNORMAL) {
				deviceStatus = "受控设备目前无法连接";
			} else if (connectStatus == CtrlDevice.CONNECT_STATUS_NO_CERTIFICATE) {
				deviceStatus = "受控端设备证书已被卸载";
			} else if (controlStatus == CtrlDevice.STATUS_CTRL_FREE) {
				deviceStatus = "未限制";
			} else if (controlStatus == CtrlDevice.STATUS_CTRL_LOCKED) {
				deviceStatus = "已限制";
			} else if (controlStatus == CtrlDevice.STATUS_CTRL_TOBE_LOCKED) {
				int delta = device.getToLockInterval();//超时时间差
				Calendar future = Calendar.getInstance();
				// The interval counts minutes from now. At 23:50 with 30 minutes, the target is
				// 00:20 on another day of the year, so it reads as tomorrow.
				future.setTimeInMillis(System.currentTimeMillis() + delta * 60 * 1000);//超时时刻
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				int day = future.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR) ? 1 : 0;
				String dayStr = day == 1 ? "明天" : "今天";
				deviceStatus = "将于" + dayStr + " " + sdf.format(future.getTime()) + " 限制";
			} else if (controlStatus == CtrlDevice.STATUS_CTRL_TOBE_FREE) {
				String selectedTime = device.getToFreeTime();//超时时刻
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				String current = sdf.format(new Date());
				// Times are compared as HH:mm text. A selected 07:30 sorts before a current 22:15,
				// so it shows as tomorrow; an equal time counts as today.
				int day = selectedTime.compareTo(current) < 0 ? 1 : 0;
				String dayStr = day == 1 ? "明天" : "今天";
				deviceStatus = "将于" + dayStr + " " + selectedTime + " 解除限制";
			}
			deviceStatus = "状态：" + deviceStatus;
			holder.statusView.setText(deviceStatus);
			// A new listener is attached on each bind, so a recycled row's delete icon acts on the
			// device now shown.
			holder.deleteButton.setOnClickListener(new UnbindClickListener(this, device));
		}
		return(layout);
	}
}
