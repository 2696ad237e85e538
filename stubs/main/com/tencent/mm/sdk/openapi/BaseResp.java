// Stand-in for WeChat's open SDK (com.tencent.mm.sdk.openapi), see IWXAPI: WeChat's response, its
// code in errCode (0 done, -2 cancelled, anything else failed).
package com.tencent.mm.sdk.openapi;

public class BaseResp {
	public int errCode;
}
