/*
 * Lists the controlled devices stored on the device, followed by one blank placeholder row that
 * starts adding a device by QR scan. Pulling down asks the server for device status. On resume the
 * screen either opens the device guide on the first visit or registers the controller when it is
 * not yet enrolled. A scan result is parsed as JSON, turned into a new unbound device, saved,
 * shown, and then bound through the server. Tapping a real device opens its control screen.
 * Without network the screen is blocked before its layout is set.
 */
package net.soltarel.childlock.act.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.soltarel.childlock.MyApplication;
import net.soltarel.childlock.R;
import net.soltarel.childlock.TopBarUIActivity;
import net.soltarel.childlock.crypto.AppUtils;
import net.soltarel.childlock.crypto.HttpUtil;
import net.soltarel.childlock.crypto.Logger;
import net.soltarel.childlock.crypto.ServerConfig;
import net.soltarel.childlock.crypto.ServerTasks;
import net.soltarel.childlock.database.DataBaseHelper;
import net.soltarel.childlock.model.CtrlDevice;
import net.soltarel.childlock.view.OnFooterRefreshListener;
import net.soltarel.childlock.view.OnHeaderRefreshListener;
import net.soltarel.childlock.view.PullToRefreshView;
import net.soltarel.mydejavu.Analytics;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceActivity extends TopBarUIActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, OnFooterRefreshListener, OnHeaderRefreshListener {
    /**
     * Request code for the scanner screen; onActivityResult handles no other code.
     */
    public static int scanRequestCode = 88;

    private DataBaseHelper dbHelper;
    private PullToRefreshView refreshLayout;

    /**
     * Package-private. Each time it is built, the blank placeholder is appended after the stored
     * devices, so a row position indexes it directly and the last row is the add entry.
     */
    List<CtrlDevice> devices;
    private ImageView moreButton;

    private ListView deviceList;
	private MyApplication app;

	@Override
    protected final void syncWithServer() {

        // The whole device list is loaded from the server only once the last exchange is older
        // than the timeout; otherwise the list is rebuilt from the database.
        boolean shouldLoadDevices = System.currentTimeMillis() - ServerTasks.lastTime > ServerTasks.timeoutMs;

        if (shouldLoadDevices) {
            ServerTasks.loadControlledDevices(this);
        } else {
            refresh();
        }
    }

	@Override
    public final void refresh() {
        // The badge icon shows only while a new version is flagged and the about page has not been
        // opened today. The yyyy-MM-dd strings compare as text in day order, and an empty stored
        // value sorts below any day, so a page never visited keeps the badge.
        SharedPreferences pref = ServerConfig.getPreferences();
        if (pref.getBoolean("have_new_version", false)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String dateStr = pref.getString("last_visit_about_page_time", "");
            String todayStr = dateFormat.format(new Date());
            if (todayStr.compareTo(dateStr) > 0) {
                moreButton.setImageResource(R.drawable.more_new_btn_bg);
            } else {
                moreButton.setImageResource(R.drawable.more_btn_bg);
            }
        } else {
            moreButton.setImageResource(R.drawable.more_btn_bg);
        }

        // Replaces the list object with a fresh database read, appends the placeholder again, and
        // redraws the rows in place.
        devices = dbHelper.getAllDevices();
        devices.add(new CtrlDevice("blank", "", CtrlDevice.STATUS_BLANK));
        deviceList.invalidateViews();
    }

	@Override
	public final void onFooterRefresh() {
		// The footer has nothing to load, so it is reset at once.
		refreshLayout.resetFooter();
	}

	@Override
	public final void onHeaderRefresh() {
        // The header is reset as soon as the request starts, not when the status arrives.
        ServerTasks.fetchDeviceStatus(this);
		refreshLayout.resetHeader();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Both inherited flags are cleared before the onResume that follows this result. onResume
		// turns them back on only after super.onResume() has run.
		syncOnResume = false;
		refreshOnResume = false;
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == scanRequestCode) {
				Bundle extras = data.getExtras();
				String qrcode = extras.getString("scan_result");
                int avatarId = extras.getInt("avatar_index");
				Logger.print("scan result: " + qrcode);

				// An empty or missing scan text shows a failure toast, and nothing is stored.
				if (TextUtils.isEmpty(qrcode))
					AppUtils.showToast("扫描失败");
				else {
					CtrlDevice device = null;
					try {
						// The expected keys are receiverId, receiverName (Base64 of UTF-8 text),
						// receiverType and bindCode. A missing key throws JSONException, which
						// leaves device null so the data-error toast is shown.
						JSONObject json = new JSONObject(qrcode);
						String receiverId = json.getString("receiverId");

                        // An id already in the database stops here with a toast, before any other
                        // field is parsed.
                        CtrlDevice exsitingDevice = dbHelper.getDevice(receiverId);
                        if (exsitingDevice != null) {
                            AppUtils.showToast("已绑定该设备啦");
                            return;
                        }

									String receiverName = AppUtils
											.base64DecodeUtf8(json
                                                    .getString("receiverName"));
									String receiverType = json
											.getString("receiverType");
									String bidingCode = json
											.getString("bindCode");

									// The type is matched by a case-insensitive substring, tested
									// in the order ipad, iphone, ipod, android. An unmatched type
									// keeps the iPod type with point mode, and only iPad gets
									// timely mode. For example, "iPad Air" lowers to "ipad air"
									// and matches the first test.
									int type = CtrlDevice.TYPE_IOS_POD;
                                    int ctrlMode = CtrlDevice.CTRL_MODE_POINT;
									if (receiverType.toLowerCase(Locale.getDefault())
                                            .contains("ipad")) {
										type = CtrlDevice.TYPE_IOS_PAD;
                                        ctrlMode = CtrlDevice.CTRL_MODE_TIMELY;
									} else if (receiverType.toLowerCase(Locale.getDefault())
                                            .contains("iphone")) {
										type = CtrlDevice.TYPE_IOS_PHONE;
                                        ctrlMode = CtrlDevice.CTRL_MODE_POINT;
									} else if (receiverType.toLowerCase(Locale.getDefault())
                                            .contains("ipod")) {
										type = CtrlDevice.TYPE_IOS_POD;
                                        ctrlMode = CtrlDevice.CTRL_MODE_POINT;
                                    } else if (receiverType.toLowerCase(Locale.getDefault())
                                            .contains("android")){
                                        type = CtrlDevice.TYPE_ANDROID_PHONE;
                                        ctrlMode = CtrlDevice.CTRL_MODE_POINT;
                                    }

									// receiverId serves as both the constructor id and _id. _id is
									// the value the list and the control screen pass as the
									// deviceId extra.
									device = new CtrlDevice(receiverId,
											receiverName,
                                            CtrlDevice.STATUS_NO_BUND);
                                    device.set_id(receiverId);
                                    device.setAvatarIndex(avatarId);
									device.setType(type);
                                    device.setControlMode(ctrlMode);
									device.setBindCode(bidingCode);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (device == null)
						AppUtils.showToast("数据错误");
					else {
						// The device is saved locally as not yet bound and shown before the server
						// bind request is sent.
						dbHelper.saveDevice(device);
						refresh();

                        ServerTasks.bindDevice(this, device);
                        Analytics.INSTANCE.onEvent("scan QRCode sucess, bind now");
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topBarRightBtn:
                Analytics.INSTANCE.onEvent("click_btn_product");
                Intent intent = new Intent(this, ProductAboutActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        app = MyApplication.getInstance();

        // Without network an alert is shown and blocked is set. Returning here leaves the layout,
        // the list and polling unset, and onResume then runs only the base resume.
        if (HttpUtil.isNetworkAvailable() == false) {
            AppUtils.showAlert(DeviceActivity.this, "没有网络，无法使用此应用");
            blocked = true;
            return;
        }

		setContentView(R.layout.activity_device);

        AppUtils.startPolling();

		dbHelper = DataBaseHelper.getHelper(this);
		devices = new ArrayList<CtrlDevice>();
        devices = dbHelper.getAllDevices();
        devices.add(new CtrlDevice("blank", "", CtrlDevice.STATUS_BLANK));

        setTopBarTitle("设备列表");
        findViewById(R.id.topBarLeftBtn).setVisibility(View.GONE);
        moreButton = (ImageView) findViewById(R.id.topBarRightBtn);
        moreButton.setImageResource(R.drawable.more_btn_bg);
        moreButton.setOnClickListener(this);
        refreshLayout = (PullToRefreshView) findViewById(R.id.device_pull_to_refresh_layout);
        refreshLayout.setHeaderListener(this);
        refreshLayout.setFooterListener(this);
        refreshLayout.setCanHeaderRefresh(true);
        // Header pulls are enabled, while the footer is marked complete right away.
        refreshLayout.completeFooterLoading();

        deviceList = (ListView)findViewById(R.id.device_listView);
        deviceList.setAdapter(new DeviceListAdapter(this));
        deviceList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
        // arg2 is the row position, which indexes devices directly because the placeholder is
        // always last.
        CtrlDevice device = devices.get(arg2);
        if (device.getControlStatus() == CtrlDevice.STATUS_BLANK) {
            Analytics.INSTANCE.onEvent("click_list_item_scan");
            // More than one entry means at least one real device exists, so the scanner opens
            // directly.
            if (devices.size() > 1) {
                Intent scan = new Intent(DeviceActivity.this, CaptureActivity.class);
                startActivityForResult(scan, scanRequestCode);
            } else {
                SharedPreferences pref = ServerConfig.getPreferences();
                // With no devices, the first tap shows an explanatory dialog whose button is
                // handled by AddDeviceClickListener. The flag is stored as soon as the dialog is
                // shown, so later taps go straight to the scanner.
                if (pref.getBoolean("isFirstController", true) == false) {
                    Intent scan = new Intent(DeviceActivity.this, CaptureActivity.class);
                    startActivityForResult(scan, scanRequestCode);
                } else {
                    Dialog controllerLinkNoteDialog = new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage(getResources().getString(R.string.controller_dialog_msg))
                            .setPositiveButton("知道啦",new AddDeviceClickListener(this)).create();
                    controllerLinkNoteDialog.show();

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("isFirstController", false);
                    editor.commit();
                }
            }
        } else {
            Analytics.INSTANCE.onEvent("click_list_item_device");
            Intent intent = new Intent(DeviceActivity.this,
                    ControlActivity.class);
            intent.putExtra("deviceId", device.get_id());
            startActivity(intent);
        }
	}

    @Override
	protected void onResume() {

        if (blocked) {
            super.onResume();
            return;
        }
		// The device guide writes have_visit_guard_device itself when it is created, so this
		// branch runs until the guide has been opened once.
		if (getPrefBoolean("have_visit_guard_device") == false) {
			syncOnResume = false;
			super.onResume();
			syncOnResume = true;

            startGuardActivity(GuardActivity.TYPE_DEVICE, null);
		} else {
			super.onResume();
			syncOnResume = true;
            refreshOnResume = true;
            SharedPreferences pref = ServerConfig.getPreferences();
            // Registration with the server is attempted on each resume until
            // is_controller_enrolled is true.
            if (pref.getBoolean("is_controller_enrolled", false) == false) {
                ServerTasks.register(this);
            }
		}
	}

}
