/*
 * Turns ProductAboutActivity's array of item keys into setting_item rows titled through
 * ProductAboutActivity.tagTitles. Each row shows an arrow image, except the update row. That row
 * shows the app version instead and adds a new-version marker when the stored have_new_version
 * flag is true.
 */
package net.soltarel.childlock.act.controller;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.soltarel.childlock.R;
import net.soltarel.childlock.crypto.AppUtils;
import net.soltarel.childlock.crypto.ServerConfig;

final class ProductAboutAdapter extends BaseAdapter {
	
	final ProductAboutActivity activity;
	
	private String[] items = null;
	
	public ProductAboutAdapter(ProductAboutActivity activity, String[] items) {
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
		// Every row reports id 0, so rows are told apart by position or by their tag.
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
		nameView.setText(ProductAboutActivity.tagTitles.get(tag));
		// All three views are reset on each bind because a recycled row may previously have been
		// the update row.
		rightTextView.setVisibility(View.GONE);
		imgView.setVisibility(View.VISIBLE);
		imgTipView.setVisibility(View.GONE);
		if (tag.equals(ProductAboutActivity.TAG_UPDATE)) {//如果是更新版本
			rightTextView.setVisibility(View.VISIBLE);
			rightTextView.setText(AppUtils.getVersionName());
			imgView.setVisibility(View.GONE);
			SharedPreferences preference = ServerConfig
					.getPreferences();
			// The flag defaults to false, so no marker shows until true is stored under that key.
			boolean newVersion = preference.getBoolean("have_new_version",
					false);
			if (newVersion) {
				imgTipView.setVisibility(View.VISIBLE);
			}
		}
		// The tag is the row's item key, e.g. TAG_UPDATE for the update row.
		layout.setTag(tag);
		return(layout);
	}
}
