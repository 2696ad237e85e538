// Stand-in for WeChat's open SDK (com.tencent.mm.sdk.openapi): the api. WeChat counts as
// installed when the package manager has its package, its API level is that package's version
// code, a request goes as an Intent to that package and a response is read back from the extras
// of the intent that WeChat starts the app's WXEntryActivity with. Only the members that
// WeChatShare and WXEntryActivity call.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class IWXAPI {
	public static final String wechatPackage = "com.tencent.mm";
	public static final String actionSend = "com.tencent.mm.sdk.openapi.SEND";
	// The extras of a request.
	public static final String extraAppId = "wx_app_id";
	public static final String extraCallerPackage = "wx_caller_package";
	public static final String extraTransaction = "wx_transaction";
	public static final String extraScene = "wx_scene";
	public static final String extraTitle = "wx_title";
	public static final String extraDescription = "wx_description";
	public static final String extraThumbData = "wx_thumb_data";
	public static final String extraWebpageUrl = "wx_webpage_url";
	// The extra of a response: its code.
	public static final String extraErrCode = "wx_err_code";

	private final Context context;
	private String appId;

	IWXAPI(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	// Registers the app id that requests carry.
	public void registerApp(String appId) {
		this.appId = appId;
	}

	// Whether WeChat is installed.
	public boolean isWXAppInstalled() {
		return wechatInfo() != null;
	}

	// WeChat's supported API level, 0 without WeChat.
	public int getWXAppSupportAPI() {
		PackageInfo info = wechatInfo();
		return info == null ? 0 : info.versionCode;
	}

	private PackageInfo wechatInfo() {
		try {
			return context.getPackageManager().getPackageInfo(wechatPackage, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	// Sends the request to WeChat; false when it can't be sent.
	public boolean sendReq(SendMessageToWX.Req request) {
		if (!isWXAppInstalled()) {
			return false;
		}
		WXMediaMessage message = request.message;
		Intent intent = new Intent(actionSend)
				.setPackage(wechatPackage)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra(extraAppId, appId)
				.putExtra(extraCallerPackage, context.getPackageName())
				.putExtra(extraTransaction, request.transaction)
				.putExtra(extraScene, request.scene)
				.putExtra(extraTitle, message.title)
				.putExtra(extraDescription, message.description)
				.putExtra(extraThumbData, message.thumbData)
				.putExtra(extraWebpageUrl, message.mediaObject.webpageUrl);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			return false;
		}
		return true;
	}

	// Hands the response that the intent carries to the handler; false when it carries none.
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra(extraErrCode)) {
			return false;
		}
		BaseResp response = new BaseResp();
		response.errCode = intent.getIntExtra(extraErrCode, 0);
		handler.onResp(response);
		return true;
	}
}
