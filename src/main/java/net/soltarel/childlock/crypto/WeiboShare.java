package net.soltarel.childlock.crypto;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares the app to Sina Weibo through the Weibo app, and reports the result that the Weibo app
 * hands back in the intent of the sharing screen.
 */
public final class WeiboShare extends ShareHelper {
	// The extra of the returning intent that holds the result code, 0 for success.
	public static final String resultExtra = "weibo_share_result";

	public WeiboShare(Activity activity) {
		super(activity);
	}

	public final void share() {
		shareToApp("com.sina.weibo", "新浪微博");
	}

	// An intent without a result is left alone.
	public final void handleIntent(Activity activity) {
		Intent intent = activity.getIntent();
		if (intent == null || !intent.hasExtra(resultExtra)) {
			return;
		}
		if (intent.getIntExtra(resultExtra, -1) == 0) {
			AppUtils.showToast("微博分享成功");
		} else {
			AppUtils.showToast("微博分享失败");
		}
	}
}
