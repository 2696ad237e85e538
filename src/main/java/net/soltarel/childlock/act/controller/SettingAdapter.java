/*
 * Builds SettingActivity's rows from an array of item keys, titled via SettingActivity.tagTitles.
 * The mode row replaces its arrow with the current mode's title, read from activity.device each
 * time the row is bound.
 */
package net.soltarel.childlock.act.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.soltarel.childlock.R;
import net.soltarel.childlock.model.CtrlDevice;

final class SettingAdapter extends BaseAdapter {
	
	final SettingActivity activity;
	
	private String[] items = null;
	
	public SettingAdapter(SettingActivity activity, String[] items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public final int getCount() {
		return this.items.length;
	}

	@Override
	public final Object getItem(int pos) {	
		return this.items[pos];
	}

	@Override
	public final long getItemId(int pos) {
		// Every row reports id 0; rows are identified by position or by the item key set as their
		// tag.
		return 0;
	}

	@Override
	public final View getView(int pos, View layout, ViewGroup list) {
		
		if (layout == null) {
			layout = LayoutInflater.from(this.activity)
					.inflate(
							R.layout.setting_item,
							null);
		}
		String tag = this.items[pos];
		TextView nameView = (TextView) layout
				.findViewById(R.id.settingItemText);
		TextView rightTextView = (TextView) layout
				.findViewById(R.id.settingItemRightText);
		ImageView imgView = (ImageView) layout
				.findViewById(R.id.settingItemImg);
		ImageView imgTipView = (ImageView) layout
				.findViewById(R.id.settingItemNewTagImg);
		nameView.setText(SettingActivity.tagTitles.get(tag));
		// Reset on every bind so that a recycled mode row does not leave its mode text showing on
		// another item.
		rightTextView.setVisibility(View.GONE);
		imgView.setVisibility(View.VISIBLE);
		imgTipView.setVisibility(View.GONE);
		if (tag.equals(SettingActivity.TAG_SET_MODE)) {//如果是选择模式
			// Any mode other than point is labelled as timely.
			rightTextView.setText(this.activity.device.getControlMode() == CtrlDevice.CTRL_MODE_POINT ?
					R.string.title_mode_point : R.string.title_mode_timely);
			rightTextView.setVisibility(View.VISIBLE);
			imgView.setVisibility(View.GONE);
		}		
		layout.setTag(tag);
		return(layout);
	}
}
