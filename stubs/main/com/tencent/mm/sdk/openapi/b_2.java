// Stand-in for WeChat's open SDK (com.tencent.mm.sdk.openapi), see e: WeChat's response, its code
// in a (0 done, -2 cancelled, anything else failed).
package com.tencent.mm.sdk.openapi;

public class b_2 {
	public int a;
}
