/*
 * Sends the app's share link as a web-page message through the IWXAPI client, either to the
 * timeline or to a single chat, with the small share bitmap as its thumbnail. Both paths first
 * check that the client app is installed. Only the timeline path also checks the API level the
 * client supports.
 */
package net.soltarel.childlock.crypto;

import android.app.Activity;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public final class WeChatShare extends ShareHelper {
	private IWXAPI wxApi;
	
    public WeChatShare(Activity activity) {
    	super(activity);
    	// The third argument asks the SDK to check the app's signature. Registration happens here,
    	// before any request is sent.
    	wxApi = WXAPIFactory.createWXAPI(this.activity, WeChatShare.appId, true);
    	wxApi.registerApp(WeChatShare.appId);
    }
    
    private void sendWebpage(String title, String description, Bitmap thumb, String url, boolean timeline) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        // For timeline posts, the description text also becomes the title.
        if (timeline)
          message.title = description;
        else
        	message.title = title;
        message.description = description;
        // bitmapToBytes recycles the thumbnail. loadShareBitmap treats a recycled bitmap like a
        // missing one and decodes the resource again.
        message.thumbData = AppUtils.bitmapToBytes(thumb);
        SendMessageToWX.Req request = new SendMessageToWX.Req();
        // Title plus the current time gives each request a different transaction ID.
        request.transaction = title + System.currentTimeMillis();
        request.message = message;
        // Scene 1 posts to the timeline and scene 0 to a chat.
        request.scene = (timeline ? 1 : 0);
        wxApi.sendReq(request);
    }
	

	public final void shareToTimeline() {
	    if (!wxApi.isWXAppInstalled()) {
			AppUtils.showToast("您没有安装微信，请先安装微信");
		}
		else {
			int wxSdkVersion = wxApi.getWXAppSupportAPI();
			boolean timelineSupported = (
					(wxSdkVersion >= 553779201)) ? true : false;
			if (!timelineSupported) {
				AppUtils.showToast("您的微信不支持朋友圈分享，请先升级微信");
			}
			else {
				Bitmap bmp = loadShareBitmap(false);
				sendWebpage(appName, shareText, bmp, sharePath, true);
			}
		}
	}
	
	public final void shareToFriends() {
		if (!wxApi.isWXAppInstalled()) {
			AppUtils.showToast("您没有安装微信，请先安装微信");
		}
		else {
			Bitmap bmp = loadShareBitmap(false);
			sendWebpage(appName, shareText, bmp, sharePath, false);
		}
	}
}
