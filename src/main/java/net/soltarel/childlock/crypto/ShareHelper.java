/*
 * Base for sharing the app. It holds the share text, a link taken from the share_path server
 * setting, and an image, and can pass them to another installed app through an explicit
 * ACTION_SEND intent. The share image is written once as a PNG into the app folder and reused on
 * later shares. WeChatShare extends it and reuses the text, the link and the bitmap loading.
 */
package net.soltarel.childlock.crypto;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import net.soltarel.childlock.MyApplication;
import net.soltarel.childlock.R;

public class ShareHelper {
	/**
	 * Application ID that WeChatShare reads when it creates and registers its API client.
	 */
	public static String appId = "YOUR_WECHAT_APP_ID";
	private static String largeImageName = "childlock_share_large.png";
	private static String smallImageName = "childlock_share_small.png";
	private int shareImageRes = R.drawable.share_image;
	private int iconRes = R.drawable.icon;
	protected Activity activity;
	protected String appName = MyApplication.getInstance().getResources().getString(R.string.app_name);
	protected String shareText = MyApplication.getInstance().getResources().getString(R.string.app_name)
			+ "帮助您灵活控制孩子使用iPad和iPhone的时间,来看一看吧～～";
	protected String sharePath = ServerConfig.getProperty("share_path");
	private Bitmap largeBitmap;
	private Bitmap smallBitmap;
    
    public ShareHelper(Activity activity) {
    	this.activity = activity;
    }
    
	// Falls back to the bundled drawable when no usable bitmap is held.
	protected final Bitmap loadShareBitmap(boolean large) {
		Bitmap bmp = large ? largeBitmap : smallBitmap;
		if (bmp == null || bmp.isRecycled()) {
			int res = large ? shareImageRes : iconRes;
			bmp = BitmapFactory.decodeResource(activity.getResources(), res);
		}
		return bmp;
	}
    
    /**
     * First asks the package manager which activities accept an image share, and picks the first
     * one belonging to appPackageName. If there is none, the user is told to install appName. The
     * second intent targets that activity directly, so the system chooser never appears.
     */
    public final void shareToApp(String appPackageName, String appName) {
		Intent intent = new Intent(Intent.ACTION_SEND)
				.setType("image/*")
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		List<ResolveInfo> list = activity.getPackageManager()
				.queryIntentActivities(intent, 0);
		String className = null;
		for (ResolveInfo info : list) {
			if(appPackageName.equals(info.activityInfo.packageName)){
				className = info.activityInfo.name;
		        break;
			}
		}
		if (className == null) {
			AppUtils.showToast("您没有安装" + appName + "，请先安装" + appName);
		}
		else {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_SUBJECT, this.appName);
	        intent.putExtra(Intent.EXTRA_TEXT, shareText + " " + sharePath);
	        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(getShareImageFile()));
			
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClassName(appPackageName, className);
			activity.startActivity(intent);
		}
    }
    
	protected final File getShareImageFile() {
		File file = new File(AppUtils.getAppDir(), largeImageName);
		// Written only once, and later calls reuse the existing file. If the write fails, the
		// partial file is deleted so the next call tries again, but the same File is still
		// returned.
		if (!file.exists()) {
			Bitmap bmp = loadShareBitmap(true);
			
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (Exception e) {
				e.printStackTrace();
				file.delete();
			} finally {
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return file;
	}
}
