// Stand-in for WeChat's open SDK (com.tencent.mm.sdk.openapi), see e: a request to share a
// message: a the transaction, b the message, c_3 the scene (0 a chat, 1 the timeline).
package com.tencent.mm.sdk.openapi;

public final class j {
	public String a;
	public WXMediaMessage b;
	public int c_3;
}
