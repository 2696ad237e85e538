/*
 * Fixed lookup from ProductAboutActivity item keys to row titles. The about title appends the
 * app_name string, so MyApplication's instance must exist when the map is built.
 */
package net.soltarel.childlock.act.controller;

import java.util.HashMap;

import net.soltarel.childlock.MyApplication;
import net.soltarel.childlock.R;

final class ProductAboutMap extends HashMap<String, String> {
	
	ProductAboutMap() {
    	put(ProductAboutActivity.TAG_ABOUT_PRODUCT, "新手引导");
    	put(ProductAboutActivity.TAG_RECOMMEND, "推荐给好友");
    	put(ProductAboutActivity.TAG_ADVICE, "意见反馈");
    	put(ProductAboutActivity.TAG_UPDATE, "检查更新");
    	String about = "关于" + MyApplication.getInstance().getResources().getString(R.string.app_name);
		put(ProductAboutActivity.TAG_ABOUT, about);
	}
	
}
