// Stand-in for WeChat's open SDK (com.tencent.mm.sdk.openapi), see IWXAPI: the message that a
// request shares, a web page with its title, description and thumbnail.
package com.tencent.mm.sdk.openapi;

public final class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	final WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
