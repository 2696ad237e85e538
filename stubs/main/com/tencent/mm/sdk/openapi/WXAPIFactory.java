// Stand-in for WeChat's open SDK (com.tencent.mm.sdk.openapi), which is not served in the form
// that the app calls. A plain stand-in with only the members that WeChatShare and WXEntryActivity
// call: WXAPIFactory makes the api IWXAPI, see there.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
	// checkSignature is not checked by the stand-in.
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI(context, appId);
	}
}
