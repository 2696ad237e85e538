/*
 * Shows the control screen for one device, picked by the "deviceId" extra and read from the local
 * database. The point, timely and warning panels are built once around that device and are redrawn
 * together by applyDevice each time the device is read again. On resume, the guide for the current
 * mode opens the first time that mode is seen. Otherwise the base resume runs, and its server sync
 * either fetches fresh status or falls back to refresh. The top-right button opens the settings
 * for this device.
 */
package net.soltarel.childlock.act.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import net.soltarel.childlock.R;
import net.soltarel.childlock.TopBarUIActivity;
import net.soltarel.childlock.act.panel.PointPanel;
import net.soltarel.childlock.act.panel.TimelyPanel;
import net.soltarel.childlock.act.panel.WarningPanel;
import net.soltarel.childlock.crypto.ServerTasks;
import net.soltarel.childlock.database.DataBaseHelper;
import net.soltarel.childlock.model.CtrlDevice;
import net.soltarel.mydejavu.Analytics;

public class ControlActivity extends TopBarUIActivity implements View.OnClickListener {

    /**
     * Only UI updates that carry this code (1) make onUiUpdate reload the device; any other code
     * is ignored.
     */
    public static int refreshRequestCode = 1;

	private String deviceId;
	private DataBaseHelper dbHelper;
	private CtrlDevice device;
    private ImageView settingButton;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dbHelper = DataBaseHelper.getHelper(this);
		Intent intent = getIntent();
		deviceId = intent.getStringExtra("deviceId");
		device = dbHelper.getDevice(deviceId);

		setContentView(R.layout.activity_control);
        settingButton = (ImageView) findViewById(R.id.topBarRightBtn);
        settingButton.setImageResource(R.drawable.setting_btn_bg);
        settingButton.setOnClickListener(this);

        // The panels must exist before applyDevice runs, because it calls refresh on all three of
        // them.
        pointController = new PointPanel(this, device);
        timelyController = new TimelyPanel(this, device);
        warningPanel = new WarningPanel(this, device);
        applyDevice(device);
	}

    private PointPanel pointController;
    private TimelyPanel timelyController;
    private WarningPanel warningPanel;

    private void applyDevice(CtrlDevice device) {
        pointController.refresh(device);
        timelyController.refresh(device);
        warningPanel.refresh(device);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    /**
     * Point mode maps to the point guide, and every other control mode maps to the timely guide.
     */
    private int currentGuardType() {
        return device.getControlMode() == CtrlDevice.CTRL_MODE_POINT ? GuardActivity.TYPE_POINT : GuardActivity.TYPE_TIMELY;
    }

    @Override
	protected void onResume() {
        // The device is read again before the guide is chosen, so a mode stored while another
        // screen was in front is the one used.
        device = dbHelper.getDevice(deviceId);

        int guardType = currentGuardType();
        String pref = "have_visit_guard_point";
        if (guardType != GuardActivity.TYPE_POINT && guardType == GuardActivity.TYPE_TIMELY) {
            pref = "have_visit_guard_timely";
        }

        // GuardActivity writes the visited flag when it is created, so this branch runs once per
        // mode. The inherited syncOnResume flag is off only while super.onResume() runs, and it is
        // restored before the guide starts.
        if (!getPrefBoolean(pref)) {
			syncOnResume = false;
			super.onResume();
			syncOnResume = true;

            Bundle params = new Bundle();
            startGuardActivity(currentGuardType(), params);
        } else {
            super.onResume();
        }
	}

	@Override
    protected final void syncWithServer() {
        boolean shouldFetchDeviceStatus = false;
        // A fetch happens only when the last server exchange is older than the timeout and no
        // command for this device was sent within the timeout. For example, an old global sync
        // with a recent command still takes the refresh path, which only reads the database again.
        if (System.currentTimeMillis() - ServerTasks.lastTime >= ServerTasks.timeoutMs) {
            shouldFetchDeviceStatus = true;
        }

        if (ServerTasks.lastCommandTimes.containsKey(device.get_id()) &&
                System.currentTimeMillis() - ServerTasks.lastCommandTimes.get(device.get_id()) < ServerTasks.timeoutMs) {
            shouldFetchDeviceStatus = false;
        }

        if (shouldFetchDeviceStatus) {
            ServerTasks.fetchDeviceStatusById(this, device.get_id());
        } else {
            refresh();
        }
    }

	@Override
	protected final void onUiUpdate(int requestCode) {
		if (requestCode == refreshRequestCode) {
			refresh();
		}
	}

	@Override
    protected final void refresh() {
		// The device is read from the database again, not kept, so panel data always matches what
		// was last stored.
		device = dbHelper.getDevice(deviceId);
        applyDevice(device);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.topBarRightBtn:
                Analytics.INSTANCE.onEvent("click_btn_control_setting");
                Intent editIntent = new Intent(this, SettingActivity.class);
                editIntent.putExtra("deviceId", device.get_id());
                startActivity(editIntent);
                break;
		}
	}
}
