// Stand-in for WeChat's open SDK (com.tencent.mm.sdk.openapi), which is not served in the form
// that the app calls. A plain stand-in with only the members that WeChatShare and WXEntryActivity
// call: n makes the api e, see there.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class n {
	// checkSignature is not checked by the stand-in.
	public static e a(Context context, String appId, boolean checkSignature) {
		return new e(context, appId);
	}
}
