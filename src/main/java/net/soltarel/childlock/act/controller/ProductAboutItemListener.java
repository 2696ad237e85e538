/*
 * Routes a tapped share option by index: 0 and 1 go to weChatShare's timeline and friends shares,
 * 2 to weiboShare, and 3 to shareHelper with the com.tencent.WBlog package. Other indexes do
 * nothing.
 */
package net.soltarel.childlock.act.controller;

import android.content.DialogInterface;

final class ProductAboutItemListener implements DialogInterface.OnClickListener {
	
	final ProductAboutActivity activity;
	
	ProductAboutItemListener(ProductAboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			this.activity.weChatShare.shareToTimeline();
			break;
		case 1:
			this.activity.weChatShare.shareToFriends();
			break;
		case 2:
			this.activity.weiboShare.share();
			break;
		case 3:
			this.activity.shareHelper.shareToApp("com.tencent.WBlog", "腾讯微博");
			break;
		default:
			break;
		}
	}
	
}
