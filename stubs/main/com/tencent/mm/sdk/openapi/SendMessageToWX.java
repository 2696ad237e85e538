// Stand-in for WeChat's open SDK (com.tencent.mm.sdk.openapi), see IWXAPI: a request to share a
// message: its transaction, the message and the scene (0 a chat, 1 the timeline).
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {
	public static final class Req {
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
