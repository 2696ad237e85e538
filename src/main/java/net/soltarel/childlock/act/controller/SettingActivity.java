/*
 * Shows the settings for the device named by the "deviceId" extra, read once when the screen is
 * created. The list is built from tagList, which holds only the mode entry. Tapping that row opens
 * a single-choice dialog of point and timely mode with the stored mode preselected. The row's
 * right-hand text view is handed to the dialog listener.
 */
package net.soltarel.childlock.act.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import net.soltarel.childlock.R;
import net.soltarel.childlock.TopBarUIActivity;
import net.soltarel.childlock.database.DataBaseHelper;
import net.soltarel.childlock.model.CtrlDevice;
import net.soltarel.mydejavu.Analytics;

public class SettingActivity extends TopBarUIActivity implements AdapterView.OnItemClickListener {

	static String TAG_SET_PWD = "set_pwd";
	static String TAG_SET_MODE = "set_mode";
	/**
	 * Only TAG_SET_MODE is listed, so only that row is built from this array.
	 */
	static String[] tagList = {TAG_SET_MODE};
	static HashMap<String, String> tagTitles = new SettingModesMap();

	private String deviceId;
	private ListView settingList;
	CtrlDevice device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		Intent intent = getIntent();
		deviceId = intent.getStringExtra("deviceId");
		DataBaseHelper dbHelper = DataBaseHelper.getHelper(this);
		device = dbHelper.getDevice(deviceId);

		((ImageView)findViewById(R.id.topBarLeftBtn)).setImageResource(R.drawable.return_btn_bg);
		findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
		setTopBarTitle("设置");

		settingList = (ListView)findViewById(R.id.settingListView1);
		SettingAdapter adapter = new SettingAdapter(this, tagList);
		settingList.setAdapter(adapter);
		settingList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows without a tag are ignored. The tag otherwise picks the branch and is appended to
		// the analytics event name.
		String tag = (String) view.getTag();
		if (tag == null) {
			return;
		}
        Analytics.INSTANCE.onEvent("click_setting_list_item_" + tag );

        if (tag.equals(TAG_SET_PWD)) {
			Intent intent = new Intent(this, UnfreezeNoticeActivity.class);
			startActivity(intent);
		} else if (tag.equals(TAG_SET_MODE)) {
			// The order is fixed: index 0 is point mode and index 1 is timely mode.
			String[] operations = new String[] { getResources().getString(R.string.title_mode_point), getResources().getString(R.string.title_mode_timely) };
			int i = 0;
			// Point mode preselects index 0, and any other stored mode preselects timely.
			if (device.getControlMode() != CtrlDevice.CTRL_MODE_POINT) {
				i = 1;
			}
			TextView rightText = (TextView) view.findViewById(R.id.settingItemRightText);
			Dialog controlModeDialog = new AlertDialog.Builder(this)
				.setTitle("选择控制模式").setSingleChoiceItems(operations, i, new ControlModeDialogListener(this, rightText)).create();
			controlModeDialog.show();
		}
	}

	/**
	 * Opens the same notice screen as the password branch above.
	 */
	public void onUnfreezeBtnClick(View view) {
		Intent intent = new Intent(this, UnfreezeNoticeActivity.class);
		startActivity(intent);
	}
	
}
