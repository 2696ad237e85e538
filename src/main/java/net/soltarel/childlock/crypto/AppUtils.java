/*
 * Static helpers shared across the app: device identity, an app folder on external storage,
 * version and OS strings, dialog and toast builders, Base64 and bitmap conversion, a cached font,
 * and the start of the minute-by-minute lock poll. init() must run first, because showToast,
 * getLedTypeface and the fallback lookup in getAndroidId all read appContext, and only init() sets
 * it. The device name, Android ID, app folder and font are each worked out once and then kept in
 * static fields. startPolling shares lockHandler and pollRunning with MinuteTicker, whose thread
 * posts to that handler.
 */
package net.soltarel.childlock.crypto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.UUID;

import net.soltarel.childlock.MyApplication;

public final class AppUtils {
	private static Typeface ledFont;
	private static String deviceName = null;

	/**
	 * Sets appContext first because the Android ID lookup needs its content resolver, then fills
	 * the device-name cache.
	 */
	public static void init() {
		appContext = MyApplication.getInstance();
		androidId = Settings.Secure.getString(appContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		deviceName = AppUtils.getDeviceName();
	}
	
	private static String androidId = null;
	
	/**
	 * Returns the cached ID. The fallback lookup still needs appContext, so init() must have run.
	 */
	public static String getAndroidId() {
		if (androidId == null)
			androidId = Settings.Secure.getString(appContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return androidId;
	}
	
	/**
	 * Returns a new formatter on each call. dateOnlyMode gives day precision, which
	 * ServerTasks.getDateRange uses, and any other mode adds the time of day.
	 */
	public static SimpleDateFormat getDateFormat(int mode) {
		return mode == Constants.dateOnlyMode
			? new SimpleDateFormat("yyyy-MM-dd")
			: new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * Checks the cache first, then the Bluetooth adapter's name (there is no adapter on devices
	 * without Bluetooth), then Build.MODEL when that name is null or empty, then the empty string.
	 * The result is never null, so a device with no adapter and a null model yields "".
	 */
	public static String getDeviceName() {
		if (deviceName != null) return deviceName;
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter != null) deviceName = defaultAdapter.getName();
        
        if (TextUtils.isEmpty(deviceName)) deviceName = android.os.Build.MODEL; 
        if (deviceName == null) deviceName = "";
        return deviceName;
	}
	
	private static Context appContext;
	public static File appDir;
	
	public static File getAppDir() {
		if (appDir == null)
			appDir = new File(Environment.getExternalStorageDirectory(),
					Constants.appName);
		// Runs on every call, so the folder is made again if it was deleted after being cached.
		if (!appDir.exists()) appDir.mkdirs();
		return appDir;
	}
	
	public static String randomUuid() {
		// A UUID's 36-character text minus its four hyphens leaves 32 hex digits.
		// ServerTasks.register uses it as the registration ID.
		return UUID.randomUUID().toString().replaceAll("-", "");
	}
	
	public static String getPackageName() {
		return "net.soltarel.childlock";
	}
	
	public static String getVersionName() {
		String versionName;
		Context context;
		
		context = MyApplication.getInstance();
		try {
			versionName = context.getPackageManager()
		            .getPackageInfo(context.getPackageName(), 0).versionName;
			   if (versionName == null) versionName = "";
			}
		catch (PackageManager.NameNotFoundException e) {
			versionName = "";
		}

		return versionName;
	}
	
	public static String getOsName() {
		return "android" + android.os.Build.VERSION.RELEASE;
	}
	
	public static String getUserAgent() {
		return "App/android/" + android.os.Build.VERSION.RELEASE;
	}
	
	public static void installApk(Activity activity) {
		File file = new File(AppUtils.getAppDir(), Constants.apkFileName);

		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri data = Uri.fromFile(file);
		intent.setDataAndType(data, "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
	
	/**
	 * The confirm button's FinishClickListener closes the given activity, so use this only where
	 * the screen should end after the message.
	 */
	public static void showAlert(Activity activity, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("提示").setMessage(message)
				.setPositiveButton("确认", new FinishClickListener(activity))
				.create().show();
	}
	
	/**
	 * Uses the application context, so it also works from callbacks that have no activity, such as
	 * the lock-check path.
	 */
	public static void showToast(String message) {
		Toast toast = Toast.makeText(appContext, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	public static ProgressDialog createProgressDialog(Activity activity, String message) {
		return createProgressDialog(activity, message, true);
	}
	
	/**
	 * Returns null when the activity is null or finishing. Callers show the dialog themselves and
	 * must check for null.
	 */
	public static ProgressDialog createProgressDialog(Activity activity, String message, boolean cancelable) {
		ProgressDialog dialog = null;
		if (activity != null && !activity.isFinishing()) {
			dialog = new ProgressDialog(activity);
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setTitle("提示");
			dialog.setMessage(message);
		}
		return dialog;
	}
	
	/**
	 * Encodes as PNG, which ignores the quality value, then recycles the source bitmap, so the
	 * caller must not draw or reuse it afterwards.
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		byte bytes[] = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
		bitmap.recycle();
		bytes = byteArrayOutputStream.toByteArray();
		try {
			byteArrayOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}
	
	/**
	 * Null input gives null. Otherwise the decoded bytes are read as UTF-8, and the result is the
	 * empty string if that charset is unsupported.
	 */
	public static String base64Decode(String base64Str) {
		String result = null;
		if (base64Str != null) {
	        byte[] decodeByte = Base64.decode(base64Str.getBytes(), Base64.DEFAULT);
	        try {
	        	result  = new String(decodeByte, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				result = "";
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Base64.DEFAULT wraps long output and ends it with a newline, so "ab" becomes "YWI=" plus a
	 * line break. Null input gives null.
	 */
	public static String base64Encode(String str) {
		String result = null;
		if (str != null) {
			try {
				result = Base64.encodeToString(str.getBytes("utf-8"), Base64.DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Decodes the String directly, unlike base64Decode. On a charset failure it returns null
	 * rather than the empty string.
	 */
	public static String base64DecodeUtf8(String base64) {
		String result = null;
		if (base64 != null) {
	        byte[] decodeByte = Base64.decode(base64, Base64.DEFAULT);
			try {
				result = new String(decodeByte, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static Typeface getLedTypeface() {
		if (ledFont == null)
			ledFont = Typeface.createFromAsset(appContext.getAssets(), "fonts/led.ttf");
		return ledFont;
	}
	
	static Thread pollThread = null;
	static Handler lockHandler = null;
	/**
	 * Loop flag read by MinuteTicker. Setting it to false ends that thread's loop after its
	 * current sleep.
	 */
	static boolean pollRunning = true;
	
	/**
	 * new LockCheckHandler() binds to the calling thread's Looper, so call this from the main
	 * thread for the lock checks to run there. A ticker thread that is still alive is left as it
	 * is, so repeated calls do not start a second one.
	 */
	public static void startPolling() {
		if (pollThread == null) 
			pollThread = new Thread(new MinuteTicker());
		if (lockHandler == null)
			lockHandler = new LockCheckHandler();
		pollRunning = true;
		if (!pollThread.isAlive()) pollThread.start();
	}
}
