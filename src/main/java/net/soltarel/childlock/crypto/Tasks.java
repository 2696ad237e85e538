/*
 * Each public entry point checks the network on the calling thread and shows a toast when there is
 * none; otherwise it shows a progress dialog and starts one of the nested tasks. Each task makes
 * its server call in doInBackground. Its onPostExecute dismisses the dialog, then either stores
 * results in the preferences and tells live screens to reload, or shows a toast. isNewer decides
 * whether the server's version name is newer than the installed one.
 */
package net.soltarel.childlock.crypto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.File;

import net.soltarel.childlock.MyApplication;

import org.json.JSONException;

/**
 * The controlled phone's enrolment and the app's update, each run in the background with a
 * progress dialog as ServerTasks' calls are.
 */
public final class Tasks {

	// Enrolls this phone as a controlled device under the stored "receiver_device_name".
	public static void register(Activity activity) {
		if (!HttpUtil.isNetworkAvailable()) {
			// With no network, no dialog is shown and no task starts; the user sees only the
			// toast.
			AppUtils.showToast(ServerTasks.networkErrorMsg);
		}
		else {
			ProgressDialog progressDialog = AppUtils.createProgressDialog(activity, "注册中...");
			// The dialog is shown only while the activity is not finishing, but the task starts
			// either way, and it checks the same condition before dismissing.
			if (progressDialog != null && !activity.isFinishing()) progressDialog.show();
			String name = ServerConfig.getPreferences().getString("receiver_device_name", "");
			new EnrollReceiverTask(name, progressDialog, activity).execute();
		}
	}

	public static void checkUpdate(Activity activity) {
		if (!HttpUtil.isNetworkAvailable()) {
			AppUtils.showToast(ServerTasks.networkErrorMsg);
		}
		else {
			ProgressDialog progressDialog = AppUtils.createProgressDialog(activity, "检查更新...");
			if (progressDialog != null && !activity.isFinishing()) progressDialog.show();
			new CheckUpdateTask(progressDialog, activity).execute();
		}
	}

	// Downloads the newest version to the app's folder and hands it to the installer.
	public static void downloadUpdate(Activity activity) {
		if (!HttpUtil.isNetworkAvailable()) {
			AppUtils.showToast(ServerTasks.networkErrorMsg);
		}
		else {
			ProgressDialog progressDialog = AppUtils.createProgressDialog(activity, "下载中...", false);
			if (progressDialog != null && !activity.isFinishing()) progressDialog.show();
			new DownloadUpdateTask(progressDialog, activity).execute();
		}
	}

	// Compares dotted version names part by part as numbers, so "1.10" is newer than "1.9".
	static boolean isNewer(String version, String current) {
		String[] parts = version.split("\\.");
		String[] currentParts = current.split("\\.");
		// Missing parts count as 0, so "1.2" against "1.2.0" finds no difference and returns
		// false.
		for (int i = 0; i < Math.max(parts.length, currentParts.length); i++) {
			int part = i < parts.length ? leadingNumber(parts[i]) : 0;
			int currentPart = i < currentParts.length ? leadingNumber(currentParts[i]) : 0;
			// The first differing part decides; for "1.10" against "1.9", the second parts give 10
			// > 9, which returns true.
			if (part != currentPart) return part > currentPart;
		}
		return false;
	}

	private static int leadingNumber(String part) {
		int end = 0;
		while (end < part.length() && Character.isDigit(part.charAt(end))) end++;
		// Only the leading digits count, so "3beta" reads as 3 and a part that starts with no
		// digit reads as 0.
		return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
	}

	/**
	 * On status 1 stores the receiver's id and bind code and marks the phone enrolled; anything
	 * else stores nothing.
	 */
	static final class EnrollReceiverTask extends AsyncTask {
		private final String name;
		private final ProgressDialog progressDialog;
		private final Activity activity;

		EnrollReceiverTask(String name, ProgressDialog progressDialog, Activity activity) {
			this.name = name;
			this.progressDialog = progressDialog;
			this.activity = activity;
		}

		@Override
		protected final Object doInBackground(Object... arg0) {
			// The name is sent Base64-encoded, as receiverName is in the bind QR code.
			return HttpUtil.enrollReceiver(AppUtils.base64Encode(name), AppUtils.getOsName());
		}

		@Override
		protected final void onPostExecute(Object result) {
			ServerResponse response = (ServerResponse) result;
			super.onPostExecute(response);

			if (progressDialog != null && !activity.isFinishing()) {
				progressDialog.dismiss();
			}

			if (response != null && response.getStatus() == 1) {
				try {
					// Both fields are read before anything is stored, so if either is missing
					// nothing is stored and the failure toast is shown.
					String receiverId = response.getJson().getString("receiverId");
					String bindCode = response.getJson().getString("bindCode");

					SharedPreferences.Editor editor = ServerConfig.getPreferences().edit();
					editor.putString("receiver_id", receiverId);
					editor.putString("receiver_bind_code", bindCode);
					editor.putBoolean("is_receiver_enrolled", true);
					// commit writes before returning, so the preferences are saved before the
					// screens are told to reload.
					editor.commit();

					MyApplication.sendUpdate();
					// Returning here skips the failure toast below.
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			AppUtils.showToast("注册失败");
		}
	}

	/**
	 * Flags a newer version on the server as "have_new_version", or says the app is up to date.
	 */
	static final class CheckUpdateTask extends AsyncTask {
		private final ProgressDialog progressDialog;
		private final Activity activity;

		CheckUpdateTask(ProgressDialog progressDialog, Activity activity) {
			this.progressDialog = progressDialog;
			this.activity = activity;
		}

		@Override
		protected final Object doInBackground(Object... arg0) {
			return HttpUtil.getNewestVersion();
		}

		@Override
		protected final void onPostExecute(Object result) {
			ServerResponse response = (ServerResponse) result;
			super.onPostExecute(response);

			if (progressDialog != null && !activity.isFinishing()) {
				progressDialog.dismiss();
			}

			if (response == null || response.getStatus() != 1) {
				AppUtils.showToast("检查更新失败");
			} else if (isNewer(response.getJson().optString("version"), AppUtils.getVersionName())) {
				SharedPreferences.Editor editor = ServerConfig.getPreferences().edit();
				// Only a newer version sets the flag, and nothing in these tasks clears it.
				editor.putBoolean("have_new_version", true);
				editor.commit();

				MyApplication.sendUpdate();
			} else {
				AppUtils.showToast("已是最新版本");
			}
		}
	}

	/**
	 * Downloads the newest version's file in the background and starts installing it once it is
	 * written whole; any failure shows a toast.
	 */
	static final class DownloadUpdateTask extends AsyncTask {
		private final ProgressDialog progressDialog;
		private final Activity activity;

		DownloadUpdateTask(ProgressDialog progressDialog, Activity activity) {
			this.progressDialog = progressDialog;
			this.activity = activity;
		}

		@Override
		protected final Object doInBackground(Object... arg0) {
			// The file name is fixed and FileOutputStream truncates, so each download replaces the
			// previous file in the app's folder.
			return HttpUtil.downloadUpdate(new File(AppUtils.getAppDir(), Constants.apkFileName));
		}

		@Override
		protected final void onPostExecute(Object result) {
			Boolean success = (Boolean) result;
			super.onPostExecute(success);

			if (progressDialog != null && !activity.isFinishing()) {
				progressDialog.dismiss();
			}

			// The install step runs only after downloadUpdate has returned true.
			if (success) {
				AppUtils.installApk(activity);
			} else {
				AppUtils.showToast("下载失败");
			}
		}
	}
}
