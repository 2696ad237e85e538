// Stand-in for WeChat's open SDK (com.tencent.mm.sdk.openapi), see IWXAPI: the handler of
// WeChat's response.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onResp(BaseResp response);
}
