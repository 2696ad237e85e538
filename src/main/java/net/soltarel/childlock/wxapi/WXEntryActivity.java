/*
 * Receives the result of a WeChat share. onCreate creates and registers the SDK API with
 * ShareHelper.appId and passes the launching intent to it with this activity as handler. The SDK
 * then calls onResp.
 */
package net.soltarel.childlock.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.soltarel.childlock.crypto.AppUtils;
import net.soltarel.childlock.crypto.Logger;
import net.soltarel.childlock.crypto.ShareHelper;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    public final void onResp(BaseResp resp) {
        Logger.print("share to weixin result code: " + resp.errCode);
        String result = "";
        switch (resp.errCode) {
        case -2:
            break;
        case 0:
        	result = "微信分享成功";
            break;
        default:
        	result = "微信分享失败";
            break;
        }
        if(!TextUtils.isEmpty(result)) {
        	AppUtils.showToast(result);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        api = WXAPIFactory.createWXAPI(this, ShareHelper.appId, false);
        api.registerApp(ShareHelper.appId);
        api.handleIntent(getIntent(),this);
        
    }
}
