/*
 * Each test builds the about screen through about(), which idles the main looper so the list rows
 * exist, and drives it with clickRow, which finds a row by its title in either list. Sharing
 * targets are simulated through the Robolectric package manager: WeChat and the two Weibo apps are
 * absent until a test installs a package or registers a share activity, so the same click is
 * checked both without and with the target app. The backend started in setUp serves the newest
 * version and its file for the update tests, and one update test also drives the device list
 * screen to watch its more button change.
 */
package net.soltarel.childlock.act.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;
import java.nio.file.Files;

import net.soltarel.childlock.R;
import net.soltarel.childlock.crypto.AppTestSupport;
import net.soltarel.childlock.crypto.AppUtils;
import net.soltarel.childlock.crypto.Constants;
import net.soltarel.childlock.crypto.ServerConfig;
import net.soltarel.childlock.crypto.WeiboShare;
import net.soltarel.childlock.server.BackendServer;
import net.soltarel.childlock.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The about page: its rows, the guide tour, sharing (WeChat with its answer, Sina and Tencent
 * Weibo), the update check and download.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductAboutActivityTest {
	/**
	 * Backend started in setUp and stopped in tearDown, around each test; the update tests set its
	 * newest version.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void rowsShowTheirTitlesAndOpenTheirScreens() {
		ProductAboutActivity about = about();
		// Top list titles then bottom list titles, each read from the laid-out rows and joined by
		// single spaces.
		ListView top = about.findViewById(R.id.aboutListView1);
		ListView bottom = about.findViewById(R.id.aboutListView2);
		assertEquals("新手引导 推荐给好友 意见反馈", titles(top));
		assertEquals("检查更新 关于童锁", titles(bottom));
		// The update row's right-hand text shows the running version.
		assertEquals("1.0", ((TextView) bottom.getChildAt(0).findViewById(R.id.settingItemRightText)).getText());
		assertEquals(View.GONE, badge(about));

		// Title and expected launched class for each row that opens a screen; the share and update
		// rows are covered by their own tests.
		String[][] rows = { { "新手引导", GuardActivity.class.getName() },
				{ "意见反馈", AdviceActivity.class.getName() },
				{ "关于童锁", "net.soltarel.childlock.CopyrightActivity" } };
		for (String[] row : rows) {
			clickRow(about, row[0]);
			// getNextStartedActivity removes the intent it returns, so each iteration sees only
			// the launch caused by its own row.
			assertEquals(row[1], shadowOf(about).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void guideTourPagesThroughAllPagesAndBackLeavesIt() {
		ProductAboutActivity about = about();
		clickRow(about, "新手引导");
		GuardActivity guard = Robolectric.buildActivity(GuardActivity.class,
				shadowOf(about).getNextStartedActivity()).setup().get();
		idle();
		ViewPager pager = guard.findViewById(R.id.guardViewPager);
		ViewGroup dots = guard.findViewById(R.id.guardDotLayout);
		// From the about page the tour chains the device, point and timely pages: eight pages in
		// all, each with its own background drawable and its own dot.
		String[] pages = { "guard_device_0", "guard_device_1", "guard_device_2", "guard_point_0",
				"guard_point_1", "guard_timely_0", "guard_timely_1", "guard_timely_2" };
		assertEquals(pages.length, pager.getAdapter().getCount());
		assertEquals(pages.length, dots.getChildCount());
		for (int i = 0; i < pages.length; i++) {
			pager.setCurrentItem(i);
			idle();
			View page = guard.pageViews.get(i);
			// Each page view must be attached to the pager once it is current.
			assertSame(pager, page.getParent());
			assertEquals(pages[i], resourceName(page.getBackground()));
			// Only the final page, index 7, shows the next button.
			assertEquals(i == pages.length - 1 ? View.VISIBLE : View.GONE,
					page.findViewById(R.id.guardNextBtn).getVisibility());
			for (int d = 0; d < pages.length; d++) {
				assertEquals(d == i ? "dot_white" : "dot_grey",
						resourceName(((ImageView) dots.getChildAt(d)).getDrawable()));
			}
		}
		// Back is sent as a full down/up pair through dispatchKeyEvent, and here it finishes the
		// tour.
		guard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		guard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(guard.isFinishing());
	}

	@Test
	public void weChatItemsNeedWeChatAndSendTheRequestToIt() {
		ProductAboutActivity about = about();
		// Items 0 and 1 are the WeChat items; with no WeChat package installed, each only shows
		// the install toast and starts nothing.
		for (int item = 0; item < 2; item++) {
			share(about, item);
			assertEquals("您没有安装微信，请先安装微信", ShadowToast.getTextOfLatestToast());
		}
		assertArrayEquals(new CharSequence[] { "分享到微信朋友圈", "分享给微信好友", "分享到新浪微博", "分享到腾讯微博" },
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		assertNull(shadowOf(about).getNextStartedActivity());

		// With WeChat installed at this version code, both items start an intent aimed at its
		// package.
		installWeChat(553779201);
		for (int item = 0; item < 2; item++) {
			share(about, item);
			Intent sent = shadowOf(about).getNextStartedActivity();
			assertEquals(IWXAPI.wechatPackage, sent.getPackage());
			// Item 0 goes to the timeline (scene 1) under the share text, item 1 to a chat.
			assertEquals(1 - item, sent.getIntExtra(IWXAPI.extraScene, -1));
			assertEquals(item == 0 ? sent.getStringExtra(IWXAPI.extraDescription) : "童锁",
					sent.getStringExtra(IWXAPI.extraTitle));
			assertEquals(ServerConfig.getProperty("share_path"), sent.getStringExtra(IWXAPI.extraWebpageUrl));
			// The thumbnail bytes must be present and non-empty.
			assertTrue(sent.getByteArrayExtra(IWXAPI.extraThumbData).length > 0);
		}
	}

	@Test
	public void timelineNeedsARecentWeChat() {
		ProductAboutActivity about = about();
		// One below the version code accepted in the previous test, so the timeline item is
		// refused with the upgrade toast.
		installWeChat(553779200);
		share(about, 0);
		assertEquals("您的微信不支持朋友圈分享，请先升级微信", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(about).getNextStartedActivity());
	}

	@Test
	public void weChatEntryToastsTheResultAndFinishes() {
		// Error codes paired with their expected toasts: 0 gives the success toast, -2 gives none
		// (null), -1 the failure toast; every answer must finish the entry screen, built only up
		// to onCreate.
		int[] codes = { 0, -2, -1 };
		String[] toasts = { "微信分享成功", null, "微信分享失败" };
		for (int i = 0; i < codes.length; i++) {
			// Reset so that a toast from an earlier code cannot pass the null expectation.
			ShadowToast.reset();
			Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
					.putExtra(IWXAPI.extraErrCode, codes[i]);
			WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).create().get();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertTrue(entry.isFinishing());
		}
	}

	@Test
	public void weiboItemsSendToTheirAppOnlyWhenItIsThere() throws Exception {
		ProductAboutActivity about = about();
		// Package name and display name per Weibo app; share items 2 and 3 map to them in order.
		String[][] apps = { { "com.sina.weibo", "新浪微博" }, { "com.tencent.WBlog", "腾讯微博" } };
		for (int i = 0; i < apps.length; i++) {
			share(about, 2 + i);
			assertEquals("您没有安装" + apps[i][1] + "，请先安装" + apps[i][1], ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(about).getNextStartedActivity());

			ComponentName app = new ComponentName(apps[i][0], apps[i][0] + ".ShareActivity");
			shadowOf(about.getPackageManager()).addActivityIfNotPresent(app);
			shadowOf(about.getPackageManager()).addIntentFilterForActivity(app,
					new IntentFilter(Intent.ACTION_SEND, "image/*"));
			share(about, 2 + i);
			Intent sent = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, sent.getAction());
			assertEquals(app, sent.getComponent());
			assertEquals("image/*", sent.getType());
			// The text must end with a space followed by the share link, and the stream must point
			// at a written, non-empty image file.
			assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + ServerConfig.getProperty("share_path")));
			assertTrue(new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
		}
	}

	@Test
	public void weiboResultComesBackThroughTheNewIntent() {
		// The Weibo result arrives as a new intent on the running about screen: resultExtra 0
		// gives the success toast, 1 the failure toast.
		ActivityController<ProductAboutActivity> controller = Robolectric.buildActivity(ProductAboutActivity.class).setup();
		assertNull(ShadowToast.getTextOfLatestToast());
		controller.newIntent(new Intent().putExtra(WeiboShare.resultExtra, 0));
		assertEquals("微博分享成功", ShadowToast.getTextOfLatestToast());
		controller.newIntent(new Intent().putExtra(WeiboShare.resultExtra, 1));
		assertEquals("微博分享失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateCheckFlagsANewerVersionOnTheScreens() {
		// Skips the device guide so the about screen is the next started activity after the more
		// button is clicked.
		ServerConfig.getPreferences().edit().putBoolean("have_visit_guard_device", true).commit();
		ActivityController<DeviceActivity> devices = Robolectric.buildActivity(DeviceActivity.class).setup();
		AppTestSupport.settle();
		ImageView more = devices.get().findViewById(R.id.topBarRightBtn);
		more.performClick();
		ProductAboutActivity about = Robolectric.buildActivity(ProductAboutActivity.class,
				shadowOf(devices.get()).getNextStartedActivity()).setup().get();

		// A newest version equal to the running 1.0 leaves both marks off; 1.1 below turns on the
		// update row badge and swaps the list's more button to its new-version drawable.
		server.setNewestVersion("1.0", new byte[] { 1 });
		clickRow(about, "检查更新");
		AppTestSupport.settle();
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, badge(about));
		assertEquals("more_btn_bg", resourceName(more.getDrawable()));

		server.setNewestVersion("1.1", new byte[] { 1 });
		clickRow(about, "检查更新");
		AppTestSupport.settle();
		assertEquals(View.VISIBLE, badge(about));
		assertEquals("more_new_btn_bg", resourceName(more.getDrawable()));

		// Opening the about page with the version flagged rests the device list's badge for the day.
		Robolectric.buildActivity(ProductAboutActivity.class).setup();
		devices.pause().resume();
		AppTestSupport.settle();
		assertEquals("more_btn_bg", resourceName(more.getDrawable()));
	}

	@Test
	public void confirmingTheDownloadWritesTheFileAndStartsTheInstaller() throws Exception {
		// Distinct bytes so the written file can be compared exactly with the server's payload.
		byte[] apk = "the newest version".getBytes("UTF-8");
		server.setNewestVersion("1.1", apk);
		// With this flag set, clicking the update row asks whether to download, as the dialog
		// below shows.
		ServerConfig.getPreferences().edit().putBoolean("have_new_version", true).commit();
		ProductAboutActivity about = about();
		clickRow(about, "检查更新");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否下载新版本？", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.settle();

		// The download lands in the app directory under Constants.apkFileName and must match the
		// served bytes.
		File file = new File(AppUtils.getAppDir(), Constants.apkFileName);
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// The installer intent is VIEW on the file's URI with the Android package MIME type.
		Intent install = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void updateFailuresAreSaid() {
		// No newest version is set on the server here, and the check is expected to fail with the
		// badge left off.
		ProductAboutActivity about = about();
		clickRow(about, "检查更新");
		AppTestSupport.settle();
		assertEquals("检查更新失败", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, badge(about));

		// With the flag forced on, the download question still appears; confirming it tries a
		// download that fails, so the failure toast shows and no installer starts.
		ServerConfig.getPreferences().edit().putBoolean("have_new_version", true).commit();
		clickRow(about, "检查更新");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.settle();
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(about).getNextStartedActivity());
	}

	/**
	 * Builds and sets up a fresh about screen, then idles so its list rows exist before any test
	 * reads them.
	 */
	private static ProductAboutActivity about() {
		ProductAboutActivity about = Robolectric.buildActivity(ProductAboutActivity.class).setup().get();
		idle();
		return about;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Joins the item texts of the list's laid-out children, so it depends on the rows having been
	 * laid out first.
	 */
	private static String titles(ListView list) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (i > 0) titles.append(' ');
			titles.append(((TextView) list.getChildAt(i).findViewById(R.id.settingItemText)).getText());
		}
		return titles.toString();
	}

	/**
	 * Searches the top list, then the bottom one, for the first row containing the title and
	 * clicks it; the test fails if neither list has such a row.
	 */
	private static void clickRow(ProductAboutActivity about, String title) {
		idle();
		for (int id : new int[] { R.id.aboutListView1, R.id.aboutListView2 }) {
			ListView list = about.findViewById(id);
			int position = shadowOf(list).findIndexOfItemContainingText(title);
			if (position >= 0) {
				shadowOf(list).performItemClick(position);
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	// The visibility of the update row's new-version badge.
	private static int badge(ProductAboutActivity about) {
		idle();
		ListView bottom = about.findViewById(R.id.aboutListView2);
		return bottom.getChildAt(0).findViewById(R.id.settingItemNewTagImg).getVisibility();
	}

	/**
	 * Opens the share dialog through its row and picks an item: 0 WeChat timeline, 1 WeChat
	 * friend, 2 Sina Weibo, 3 Tencent Weibo, following the dialog items checked above.
	 */
	private static void share(ProductAboutActivity about, int item) {
		clickRow(about, "推荐给好友");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/**
	 * Installs a stub package under WeChat's package name with the given version code, which the
	 * share code compares against.
	 */
	private static void installWeChat(int versionCode) {
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = IWXAPI.wechatPackage;
		weChat.versionCode = versionCode;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
	}

	/**
	 * Turns a drawable back into the entry name of the resource it was created from, so tests
	 * compare names such as "dot_white" rather than ids.
	 */
	private static String resourceName(android.graphics.drawable.Drawable drawable) {
		return RuntimeEnvironment.getApplication().getResources()
				.getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
	}
}
