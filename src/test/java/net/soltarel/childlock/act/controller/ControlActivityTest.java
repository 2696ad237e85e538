package net.soltarel.childlock.act.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.soltarel.childlock.CopyrightActivity;
import net.soltarel.childlock.R;
import net.soltarel.childlock.crypto.AppTestSupport;
import net.soltarel.childlock.database.DataBaseHelper;
import net.soltarel.childlock.model.CtrlDevice;
import net.soltarel.childlock.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ControlActivityTest {
	/**
	 * Backend started in setUp and stopped in tearDown, around each test.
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

	/**
	 * Builds the launch intent that the device screens read: the target class plus the device id
	 * under the "deviceId" extra. The tests save a CtrlDevice with the same id before using it.
	 */
	private static Intent forDevice(Class<?> type, String deviceId) {
		return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("deviceId", deviceId);
	}

	@Test
	public void showsThePanelOfTheModeAndTheModeSetInSettings() {
		// A newly created device is expected to open in point mode: the point panel is visible,
		// the timely panel is hidden and the point guide is launched.
		CtrlDevice device = new CtrlDevice("dev1", "Tablet");
		DataBaseHelper.getHelper(RuntimeEnvironment.getApplication()).saveDevice(device);
		ControlActivity control = Robolectric.buildActivity(ControlActivity.class,
				forDevice(ControlActivity.class, "dev1")).setup().get();
		AppTestSupport.settle();
		assertEquals(View.VISIBLE, control.findViewById(R.id.part_control_point).getVisibility());
		assertEquals(View.GONE, control.findViewById(R.id.part_control_timely).getVisibility());
		// The guide's intent carries its kind in the guardTypeExtra extra; -1 is the fallback when
		// the extra is absent, so a missing extra fails the check.
		Intent guide = shadowOf(control).getNextStartedActivity();
		assertEquals(GuardActivity.TYPE_POINT, guide.getIntExtra(GuardActivity.guardTypeExtra, -1));

		// Settings is opened on the same device while the control screen is still alive, so the
		// later checks show the control screen reacting to a change made from another screen.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
				forDevice(SettingActivity.class, "dev1")).setup().get();
		ListView list = (ListView) setting.findViewById(R.id.settingListView1);
		// Row 0 is the mode row. Its view is taken from the adapter so that the click and the
		// later text check use the same view object.
		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		// Item 1 of the mode dialog picks timely mode, as the stored mode checked below shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppTestSupport.settle();

		// The choice is checked in three places: the stored device, the row's right-hand text and
		// the panels of the control screen opened earlier.
		assertEquals(CtrlDevice.CTRL_MODE_TIMELY, DataBaseHelper.getHelper(setting).getDevice("dev1").getControlMode());
		assertEquals(setting.getString(R.string.title_mode_timely),
				((TextView) row.findViewById(R.id.settingItemRightText)).getText().toString());
		assertEquals(View.GONE, control.findViewById(R.id.part_control_point).getVisibility());
		assertEquals(View.VISIBLE, control.findViewById(R.id.part_control_timely).getVisibility());
	}

	@Test
	public void settingsUnfreezeButtonOpensTheNotice() {
		DataBaseHelper.getHelper(RuntimeEnvironment.getApplication()).saveDevice(new CtrlDevice("dev1", "Tablet"));
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
				forDevice(SettingActivity.class, "dev1")).setup().get();
		// The handler is called directly with a null view, so the test expects it not to use its
		// argument.
		setting.onUnfreezeBtnClick(null);
		Intent next = shadowOf(setting).getNextStartedActivity();
		assertEquals(UnfreezeNoticeActivity.class.getName(), next.getComponent().getClassName());

		UnfreezeNoticeActivity notice = Robolectric.buildActivity(UnfreezeNoticeActivity.class, next).setup().get();
		// The notice layout is read by position: child 0 of the content root holds the top bar
		// with the title, child 1 is the notice text. Reordering the layout breaks these checks.
		ViewGroup page = (ViewGroup) ((ViewGroup) notice.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("如何解除强制模式", ((TextView) page.getChildAt(0).findViewById(R.id.topBarTitle)).getText().toString());
		assertEquals(notice.getString(R.string.unfreeze_notice), ((TextView) page.getChildAt(1)).getText().toString());
	}

	@Test
	public void singleGuidePagesWithItsDotsAndOnlyItsButtonCloses() {
		// The timely guide is built straight from an intent, with no device involved.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuardActivity.class)
				.putExtra(GuardActivity.guardTypeExtra, GuardActivity.TYPE_TIMELY);
		GuardActivity guide = Robolectric.buildActivity(GuardActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guardViewPager);
		ViewGroup dots = (ViewGroup) guide.findViewById(R.id.guardDotLayout);
		assertEquals(GuardActivity.timelyPageCount, pager.getAdapter().getCount());
		assertEquals(GuardActivity.timelyPageCount, dots.getChildCount());

		// Idling the main looper after the page change lets the change callback run before the
		// dots are read: dot 2 turns white while dot 0 stays grey.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.dot_white, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.dot_grey, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

		// Back is consumed (onKeyDown returns true), yet the guide stays open; the visible next
		// button on page 2 is what finishes it.
		assertTrue(guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(guide.isFinishing());
		View next = guide.pageViews.get(2).findViewById(R.id.guardNextBtn);
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		assertTrue(guide.isFinishing());
	}

	@Test
	public void copyrightShowsTheVersion() {
		CopyrightActivity activity = Robolectric.buildActivity(CopyrightActivity.class).setup().get();
		assertTrue(((TextView) activity.findViewById(R.id.copyrightText)).getText().toString().endsWith("1.0"));
	}
}
