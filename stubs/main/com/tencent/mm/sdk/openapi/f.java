// Stand-in for WeChat's open SDK (com.tencent.mm.sdk.openapi), see e: the handler of WeChat's
// response.
package com.tencent.mm.sdk.openapi;

public interface f {
	void a(b_2 response);
}
