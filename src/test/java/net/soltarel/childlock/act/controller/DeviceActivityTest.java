/*
 * Robolectric tests for the device list screen: the add row and one-time device guide on launch,
 * the no-network alert that closes the screen, the note shown before the first scan, and
 * pull-to-refresh fetching statuses from the backend. A BackendServer is started before each test
 * and stopped after it. Tests that are not about the guide set the "have_visit_guard_device"
 * preference first; otherwise the guide launch would be the next started activity and would hide
 * the launch under test.
 */
package net.soltarel.childlock.act.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.soltarel.childlock.R;
import net.soltarel.childlock.crypto.AppTestSupport;
import net.soltarel.childlock.crypto.HttpUtil;
import net.soltarel.childlock.crypto.ServerConfig;
import net.soltarel.childlock.crypto.ServerTasks;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {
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
	 * Reads one TextView of a list row by asking the adapter for a new view at that position, so
	 * the text reflects the adapter's current data rather than a laid-out child.
	 */
	private static String rowText(DeviceActivity activity, int position, int viewId) {
		ListView list = (ListView) activity.findViewById(R.id.device_listView);
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(viewId)).getText().toString();
	}

	/**
	 * Sets the flag that keeps the device screen from launching its guide. commit writes it
	 * synchronously, so the next screen built sees it.
	 */
	private static void markGuideVisited() {
		ServerConfig.getPreferences().edit().putBoolean("have_visit_guard_device", true).commit();
	}

	@Test
	public void launchShowsTheAddRowAndOpensTheDeviceGuideOnlyOnce() {
		// The controller is kept so the same activity can be paused and resumed later in the test.
		ActivityController<DeviceActivity> controller = Robolectric.buildActivity(DeviceActivity.class).setup();
		AppTestSupport.settle();
		DeviceActivity activity = controller.get();
		assertEquals("添加新设备", rowText(activity, 0, R.id.deviceNameTextView));

		Intent guide = shadowOf(activity).getNextStartedActivity();
		assertEquals(GuardActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals(GuardActivity.TYPE_DEVICE, guide.getIntExtra(GuardActivity.guardTypeExtra, -1));
		// The guide is built before the resume, so the null check below covers a guide that has
		// already been shown once.
		Robolectric.buildActivity(GuardActivity.class, guide).setup();

		controller.pause().resume();
		AppTestSupport.settle();
		// null means the resume started no second guide.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void withoutNetworkTheLaunchAlertsAndCloses() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the screen sees as having no connection.
		shadowOf(manager).setActiveNetworkInfo(null);
		DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class).setup().get();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有网络，无法使用此应用", shadowOf(alert).getMessage().toString());
		// The screen stays open until the alert's button is pressed; the finish happens from that
		// click once the main looper idles.
		assertFalse(activity.isFinishing());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theControllersNoteShowsOnTheFirstTapOnly() {
		markGuideVisited();
		DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		AppTestSupport.settle();
		ListView list = (ListView) activity.findViewById(R.id.device_listView);

		// A null view is enough here: position 0 is the add row, and the first tap shows the
		// controller note instead of starting the scan.
		list.performItemClick(null, 0, 0);
		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.controller_dialog_msg), shadowOf(note).getMessage().toString());
		note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CaptureActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// On the second tap no new dialog is made (the latest dialog is still the first one) and
		// the scanner starts straight away.
		list.performItemClick(null, 0, 0);
		assertSame(note, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(CaptureActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pullingTheListDownAsksForAllStatuses() {
		markGuideVisited();
		DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		AppTestSupport.settle();
		// enroll returns the child's id and bind code; bindReceiver ties that pair to this phone
		// before the list is loaded from the server.
		String[] receiver = server.enroll("Tablet", "iPad");
		HttpUtil.bindReceiver(receiver[0], receiver[1]);
		ServerTasks.loadControlledDevices(activity);
		AppTestSupport.settle();
		assertEquals("状态：未限制", rowText(activity, 0, R.id.deviceStatusTextView));

		// The server frees the device while this phone still holds it locked.
		DataBaseHelper dbHelper = DataBaseHelper.getHelper(activity);
		CtrlDevice device = dbHelper.getDevice(receiver[0]);
		device.setControlStatus(CtrlDevice.STATUS_CTRL_LOCKED);
		dbHelper.saveDevice(device);
		// refresh redraws from the database alone, so the row shows the locked state that the
		// server no longer has.
		activity.refresh();
		assertEquals("状态：已限制", rowText(activity, 0, R.id.deviceStatusTextView));

		View layout = activity.findViewById(R.id.device_pull_to_refresh_layout);
		// A downward drag at x=100: down at y=10, moves to 150 and 400 in 10 ms steps, then
		// release at 40 ms, far enough to trigger the pull.
		long time = SystemClock.uptimeMillis();
		float[] ys = { 10, 150, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE };
		for (int i = 0; i < ys.length; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, actions[i], 100, ys[i], 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, 100, 400, 0));
		AppTestSupport.settle();
		// The pull fetched statuses from the server, which replaced the local locked state, and
		// the layout scrolled back to rest at 0.
		assertEquals("状态：未限制", rowText(activity, 0, R.id.deviceStatusTextView));
		assertEquals(0, layout.getScrollY());
	}
}
