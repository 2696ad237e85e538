// Stand-in for WeChat's open SDK (com.tencent.mm.sdk.openapi), see IWXAPI: the web page that a
// message shares.
package com.tencent.mm.sdk.openapi;

public final class WXWebpageObject {
	public String webpageUrl;
}
