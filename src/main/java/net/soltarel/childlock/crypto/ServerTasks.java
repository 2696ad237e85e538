/*
 * Entry points for each server operation the UI can start. Almost every public method follows the
 * same steps. If the network is down it only shows a toast. Otherwise it creates a progress
 * dialog, shows it when one exists and the activity is still running, and starts the matching
 * AsyncTask with the dialog and activity. A null activity gives a null dialog, so the work runs
 * with no visible progress; LockCheckHandler relies on this. getDateRange is the only method here
 * that reads local data directly.
 */
package net.soltarel.childlock.crypto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.soltarel.childlock.MyApplication;
import net.soltarel.childlock.database.DataBaseHelper;
import net.soltarel.childlock.model.CtrlDevice;

public final class ServerTasks {
	public static long timeoutMs = 60000l;
	public static long lastTime = 0l;
	public static Map<String, Long> lastCommandTimes = new HashMap<String, Long>();
	/**
	 * Toast text shared by the offline branch of each public method.
	 */
	public static String networkErrorMsg = "网络异常，请检查网络";
	
	public static void lockDevice(Activity activity, String deviceId) {
		if (!HttpUtil.isNetworkAvailable()) {
			AppUtils.showToast(networkErrorMsg);
		}
		else {
			ProgressDialog progressDialog = AppUtils.createProgressDialog(activity, "提交中...");
			// A non-null dialog already implies a non-null activity, so isFinishing is never
			// called on null here.
			if ((progressDialog != null) && 
					!activity.isFinishing()) progressDialog.show();
			// The task gets the dialog even when it is null.
			new LockDeviceTask(deviceId, progressDialog, activity)
					.execute();
		}
	}
	
	public static void unlockDevice(Activity activity, String deviceId) {
		if (!HttpUtil.isNetworkAvailable()) {
			AppUtils.showToast(networkErrorMsg);
		}
		else {
			ProgressDialog progressDialog = AppUtils.createProgressDialog(activity, "提交中...");
			if ((progressDialog != null) && 
					!activity.isFinishing()) progressDialog.show();
			new UnlockDeviceTask(deviceId, progressDialog, activity)
					.execute();
		}
	}
	
	public static void unbindDevice(Activity activity, String deviceId) {
		if (!HttpUtil.isNetworkAvailable()) {
			AppUtils.showToast(networkErrorMsg);
		}
		else {
			ProgressDialog progressDialog = AppUtils.createProgressDialog(activity, "解除绑定...");
			if ((progressDialog != null) && 
					!activity.isFinishing()) progressDialog.show();
			new UnbindDeviceTask(deviceId, progressDialog, activity)
					.execute();
		}
	}
	
	/**
	 * fetchConnectionStatus below takes no device ID and starts FetchConnectStatusTask instead.
	 */
	public static void fetchConnectionStatusById(Activity activity, String deviceId) {
		if (!HttpUtil.isNetworkAvailable()) {
			AppUtils.showToast(networkErrorMsg);
		}
		else {
			ProgressDialog progressDialog = AppUtils.createProgressDialog(activity, "获取受控设备连接状态...");
			if ((progressDialog != null) && 
					!activity.isFinishing()) progressDialog.show();
			new ConnectStatusTask(deviceId, progressDialog, activity)
					.execute();
		}
	}
	
	public static void fetchConnectionStatus(Activity activity) {
		if (!HttpUtil.isNetworkAvailable()) {
			AppUtils.showToast(networkErrorMsg);
		}
		else {
			ProgressDialog progressDialog = AppUtils.createProgressDialog(activity, "获取受控设备连接状态...");
			if ((progressDialog != null) && 
					!activity.isFinishing()) progressDialog.show();
			new FetchConnectStatusTask(progressDialog, activity).execute();
		}
	}
	
	/**
	 * LockCheckHandler calls this with a null activity right after marking a device locked, so
	 * only the offline toast can show then.
	 */
	public static void fetchDeviceStatusById(Activity activity, String deviceId) {
		if (!HttpUtil.isNetworkAvailable()) {
			AppUtils.showToast(networkErrorMsg);
		}
		else {
			ProgressDialog progressDialog = AppUtils.createProgressDialog(activity, "获取受控设备状态...");
			if ((progressDialog != null) && 
					!activity.isFinishing()) progressDialog.show();
			new FetchDeviceTask(deviceId, progressDialog, activity).execute();
		}
	}
	
	/**
	 * Same flow without a device ID, through SyncDeviceStatusTask.
	 */
	public static void fetchDeviceStatus(Activity activity) {
		if (!HttpUtil.isNetworkAvailable()) {
			AppUtils.showToast(networkErrorMsg);
		}
		else {
			ProgressDialog progressDialog = AppUtils.createProgressDialog(activity, "获取受控设备状态...");
			if ((progressDialog != null) && 
					!activity.isFinishing()) progressDialog.show();
			new SyncDeviceStatusTask(progressDialog, activity)
					.execute();
		}
	}
	
	// Returns the first and last day whose records still have to be fetched.
	static Calendar[] getDateRange(String deviceId) {
		DataBaseHelper dbHelper = DataBaseHelper.getHelper(MyApplication.getInstance());
		String dateStr = dbHelper.getNewestRecordDate(deviceId);
		
		SimpleDateFormat sdf = AppUtils.getDateFormat(Constants.dateOnlyMode);
		Calendar startDate = Calendar.getInstance();
		// Start used when nothing is stored: Constants.firstQueryDays days before now.
		startDate.add(Calendar.DAY_OF_YEAR, -Constants.firstQueryDays);
		if (!TextUtils.isEmpty(dateStr)) {
		    startDate = Calendar.getInstance();
			try {
				// A date-only string parses to midnight of that day in the default time zone.
				startDate.setTime(sdf.parse(dateStr));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The day after the newest stored record is the first one still missing, so a newest
			// day D gives a start of D+1.
			startDate.add(Calendar.DAY_OF_YEAR, 1);
		}
		Calendar endDate = Calendar.getInstance();
		int hour = endDate.get(Calendar.HOUR_OF_DAY);
		// Up to and including reportWaitHour, today's report counts as not ready, so the range
		// ends yesterday. With a value of 8, any time up to 08:59 qualifies, since HOUR_OF_DAY is
		// still 8. When yesterday is already stored, the start can then fall after the end.
		if (hour <= Constants.reportWaitHour) endDate.add(Calendar.DAY_OF_YEAR, -1);
		
		return new Calendar[] { startDate, endDate };
	}
	
	public static void queryRecords(Activity activity, String deviceId) {
		if (!HttpUtil.isNetworkAvailable()) {
			AppUtils.showToast(networkErrorMsg);
		}
		else {
			final ProgressDialog progressDialog = AppUtils.createProgressDialog(activity, "查询中...");
			if (progressDialog != null && !activity.isFinishing()) progressDialog.show();
			new QueryReportsTask(deviceId, activity, progressDialog)
					.execute();
		}
	}
	
	public static void loadControlledDevices(Activity activity) {
		if (!HttpUtil.isNetworkAvailable()) {
			AppUtils.showToast(networkErrorMsg);
		}
		else {
			ProgressDialog progressDialog = AppUtils.createProgressDialog(activity, "获取受控设备列表...");
			if (progressDialog != null && !activity.isFinishing()) progressDialog.show();
			new SyncDeviceListTask(progressDialog, activity)
					.execute();
		}
	}
	
	/**
	 * BindDeviceTask receives the whole CtrlDevice rather than just an ID.
	 */
	public static void bindDevice(Activity activity, final CtrlDevice device) {
		if (!HttpUtil.isNetworkAvailable()) {
			AppUtils.showToast(networkErrorMsg);
		}
		else {
			ProgressDialog progressDialog = AppUtils.createProgressDialog(activity, "绑定设备...");
			if (progressDialog != null && !activity.isFinishing()) progressDialog.show();
			new BindDeviceTask(device, progressDialog, activity)
					.execute();
		}
	}
	
	public static void setLockInterval(Activity activity, String deviceId, int interval) {
		if (!HttpUtil.isNetworkAvailable()) {
			AppUtils.showToast(networkErrorMsg);
		}
		else {
			ProgressDialog progressDialog = AppUtils.createProgressDialog(activity, "提交中...");
			if (progressDialog != null && !activity.isFinishing()) progressDialog.show();
			new SetIntervalTask(deviceId, interval, progressDialog, activity)
					.execute();
		}
	}
	
	public static void submitAdvice(Activity activity, String advice,
			String deviceName, String deviceType, String value) {
		if (!HttpUtil.isNetworkAvailable()) {
			AppUtils.showToast(networkErrorMsg);
		}
		else {
			ProgressDialog progressDialog = AppUtils.createProgressDialog(activity, "提交中...");
			if (progressDialog != null && !activity.isFinishing()) progressDialog.show();
			new SubmitAdviceTask(advice, deviceName, deviceType, value,
					progressDialog, activity).execute();
		}
	}
	
	public static void setFixedTime(Activity activity, String deviceId, String fixedTime) {
		if (!HttpUtil.isNetworkAvailable()) {
			AppUtils.showToast(networkErrorMsg);
		}
		else {
			ProgressDialog progressDialog = AppUtils.createProgressDialog(activity, "提交中...");
			if (progressDialog != null && !activity.isFinishing()) progressDialog.show();
			new SetFixedTimeTask(deviceId, fixedTime, progressDialog, activity)
					.execute();
		}
	}
	
	/**
	 * Shows no progress dialog. LocationQueryTask reports failure only by toast and refreshes the
	 * map screen either way.
	 */
	public static void requestLocation(Activity activity, final String deviceId) {
		if (!HttpUtil.isNetworkAvailable()) {
			AppUtils.showToast(networkErrorMsg);
		}
		else {
			new LocationQueryTask(deviceId, activity).execute();
		}
	}
	
	public static void register(Activity activity) {
		if (!HttpUtil.isNetworkAvailable()) {
			AppUtils.showToast(networkErrorMsg);
		}
		else {
			ProgressDialog progressDialog = AppUtils.createProgressDialog(activity, "注册中...");
			if (progressDialog != null && !activity.isFinishing()) progressDialog.show();
			// Each call makes a fresh 32-digit ID, so repeated registration attempts send
			// different IDs.
			String uuid = AppUtils.randomUuid();
			String deviceName = AppUtils.getDeviceName();
			new RegisterControllerTask(uuid, deviceName, progressDialog,
					activity).execute();
		}
	}
}
