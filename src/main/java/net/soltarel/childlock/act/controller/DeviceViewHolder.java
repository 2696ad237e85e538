/*
 * Caches one device row's views in the row's tag, so DeviceListAdapter reuses them without
 * repeated lookups.
 */
package net.soltarel.childlock.act.controller;

import android.widget.ImageView;
import android.widget.TextView;

public final class DeviceViewHolder {
	
	public DeviceViewHolder(DeviceActivity activity) {
		this.activity = activity;
	}

	final DeviceActivity activity;
	
	ImageView icon;
	ImageView deleteButton;
	TextView nameView;
	TextView statusView;
	int position;
}
