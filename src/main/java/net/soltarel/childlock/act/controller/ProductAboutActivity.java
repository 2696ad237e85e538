package net.soltarel.childlock.act.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.soltarel.childlock.CopyrightActivity;
import net.soltarel.childlock.R;
import net.soltarel.childlock.TopBarUIActivity;
import net.soltarel.childlock.crypto.ServerConfig;
import net.soltarel.childlock.crypto.ShareHelper;
import net.soltarel.childlock.crypto.Tasks;
import net.soltarel.childlock.crypto.WeChatShare;
import net.soltarel.childlock.crypto.WeiboShare;
import net.soltarel.mydejavu.Analytics;

public class ProductAboutActivity extends TopBarUIActivity implements AdapterView.OnItemClickListener {

	private ListView topList;
	private ListView bottomList;
	
	@Override
	protected final void refresh() {
		super.refresh();
		topList.invalidateViews();
		bottomList.invalidateViews();
	}
	
	static String TAG_ABOUT_PRODUCT = "about_product";
	static String TAG_RECOMMEND = "about_recommend";
	static String TAG_ADVICE = "about_advice";
	static String TAG_UPDATE = "about_update";
	static String TAG_ABOUT = "about_about";
	/**
	 * The row order in each list follows these arrays.
	 */
	static String[] topGroupTags = {TAG_ABOUT_PRODUCT, TAG_RECOMMEND, TAG_ADVICE};
	static String[] bottomGroupTags = {TAG_UPDATE, TAG_ABOUT};
	static HashMap<String, String> tagTitles = new ProductAboutMap();

    public void onAdviceBtnClick(View v) {
        Intent aIntent = new Intent(this, AdviceActivity.class);
        startActivity(aIntent);
    }

    WeChatShare weChatShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_product_about);
		findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
		setTopBarTitle("关于");
		topList = (ListView)findViewById(R.id.aboutListView1);
		bottomList = (ListView)findViewById(R.id.aboutListView2);
		ListAdapter topAdapter = new ProductAboutAdapter(this, topGroupTags);
		ListAdapter bottomAdapter = new ProductAboutAdapter(this, bottomGroupTags);

		topList.setAdapter(topAdapter);
		bottomList.setAdapter(bottomAdapter);
		topList.setOnItemClickListener(this);
		bottomList.setOnItemClickListener(this);

        SharedPreferences pref = ServerConfig.getPreferences();
        if (pref.getBoolean("have_new_version", false)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            SharedPreferences.Editor editor = pref.edit();
            // Uses the same yyyy-MM-dd format the device list compares against. Matching strings
            // suppress its badge until the day changes.
            editor.putString("last_visit_about_page_time", dateFormat.format(new Date()));
            editor.commit();
        }

        shareHelper = new ShareHelper(this);
        weiboShare = new WeiboShare(this);
        // Also called at creation, so the intent that started the activity is handled too.
        weiboShare.handleIntent(this);
        weChatShare = new WeChatShare(this);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows without a tag are ignored. Otherwise the tag names the row and is appended to the
		// analytics event name.
		String tag = (String) view.getTag();
		if (tag == null) {
			return;
		}

        Analytics.INSTANCE.onEvent("click_product_list_item_" + tag );
		if (tag.equals(TAG_ABOUT_PRODUCT)) {
			onProductAboutBtnClick(view);
		} else if (tag.equals(TAG_RECOMMEND)) {
			onRecommendItemClick(view);
		} else if (tag.equals(TAG_ADVICE)) {
			onAdviceBtnClick(view);
		} else if (tag.equals(TAG_UPDATE)) {
			onVersionItemClick(view);
		}
		else if (tag.equals(TAG_ABOUT)) {
			Intent intent = new Intent(this, CopyrightActivity.class);
			startActivity(intent);
		}
	}

    WeiboShare weiboShare;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first, so getIntent() returns this new intent, not the starting one, by
        // the time handleIntent runs.
        setIntent(intent);
        weiboShare.handleIntent(this);
    }

    public void onProductAboutBtnClick(View v) {
        Intent intent = new Intent(this, GuardActivity.class);
        // noGuardType makes the guide show all three sets and allows Back.
        intent.putExtra(GuardActivity.guardTypeExtra, GuardActivity.noGuardType);
		startActivity(intent);
	}
	
    ShareHelper shareHelper;

    public void onRecommendItemClick(View v) {
        // The choice index, 0 to 3, reaches ProductAboutItemListener in this order.
        String[] operations = { "分享到微信朋友圈", "分享给微信好友" ,"分享到新浪微博", "分享到腾讯微博" };
        Dialog recommendDialog = new AlertDialog.Builder(this)
                .setTitle("分享到")
                .setItems(operations, new ProductAboutItemListener(this)).create();
        recommendDialog.show();
	}

    public void onVersionItemClick(View v) {
        SharedPreferences pref = ServerConfig.getPreferences();
        // When a new version is already flagged, the dialog asks for confirmation before
        // ProductAboutConfirmListener acts; otherwise an update check starts.
        if (pref.getBoolean("have_new_version", false)) {
            Dialog chechUpdateDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("是否下载新版本？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确认", new ProductAboutConfirmListener(this)).create();
            chechUpdateDialog.show();
        } else {
            Tasks.checkUpdate(this);
        }
	}
}
