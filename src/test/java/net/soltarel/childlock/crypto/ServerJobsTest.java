/*
 * Runs the controller's server jobs against a BackendServer started for each test. It checks the
 * results in the local database, the list's rows, the server's own state and toasts. The public
 * static helpers are used in order: openDeviceList enrols the controller, bind ties a
 * server-enrolled device to it, sync loads the server's list into the database and the list, and
 * row and statusOf read what the list shows. Each helper that starts server work ends by settling.
 * AppTestSupport.startServer in setUp clears the static poll thread, command times and database
 * helper, so tests don't depend on each other's order.
 */
package net.soltarel.childlock.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;

import net.soltarel.childlock.R;
import net.soltarel.childlock.act.controller.AdviceActivity;
import net.soltarel.childlock.act.controller.DeviceActivity;
import net.soltarel.childlock.database.DataBaseHelper;
import net.soltarel.childlock.model.CtrlDevice;
import net.soltarel.childlock.model.CtrlRecord;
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
import org.robolectric.shadows.ShadowToast;

/**
 * The controller's jobs against the stand-in server: enrolling, the list sync, unbinding, the
 * minute tick and advice. Its static helpers serve act.panel's tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	/**
	 * Stopped in tearDown, so each test gets its own server.
	 */
	private BackendServer server;
	/**
	 * Fetched only after startServer has set the cached helper to null.
	 */
	private DataBaseHelper db;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		db = DataBaseHelper.getHelper(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// Opens the device list once its guide was seen; its first resume enrols this controller.
	public static ActivityController<DeviceActivity> openDeviceList() throws InterruptedException {
		// Committed before the activity is built so its setup already finds the flag set.
		ServerConfig.getPreferences().edit().putBoolean("have_visit_guard_device", true).commit();
		ActivityController<DeviceActivity> list = Robolectric.buildActivity(DeviceActivity.class).setup();
		// The minute ticker ticks as it starts: let that tick pass before a test counts down.
		for (int i = 0; i < 500 && AppUtils.pollThread.getState() != Thread.State.TIMED_WAITING; i++) {
			Thread.sleep(10);
		}
		// Lets the tick's tasks and the enrolment finish before the caller acts.
		AppTestSupport.settle();
		return list;
	}

	// Binds a device that enrolled itself to this controller, on the server only.
	public static String bind(BackendServer server, String name, String type) {
		// The device id comes first in the returned pair, and both values go to bindReceiver; only
		// a status of 1 counts as bound.
		String[] enrolled = server.enroll(name, type);
		assertEquals(1, HttpUtil.bindReceiver(enrolled[0], enrolled[1]).getStatus());
		return enrolled[0];
	}

	public static void sync(DeviceActivity list) {
		// Loads the server's device list for this activity directly, without a pause and resume.
		ServerTasks.loadControlledDevices(list);
		AppTestSupport.settle();
	}

	// The list's row that shows the named device, or null.
	public static View row(DeviceActivity list, String name) {
		ListView view = (ListView) list.findViewById(R.id.device_listView);
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row from its current data on each
			// call, so a row reflects the latest sync.
			View row = view.getAdapter().getView(i, null, view);
			if (name.equals(((TextView) row.findViewById(R.id.deviceNameTextView)).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	public static String statusOf(DeviceActivity list, String name) {
		// A name with no row makes row return null and this throw a NullPointerException, so it
		// suits only devices expected to be listed.
		return ((TextView) row(list, name).findViewById(R.id.deviceStatusTextView)).getText().toString();
	}

	@Test
	public void theListsFirstResumeEnrolsThisController() throws Exception {
		ActivityController<DeviceActivity> list = openDeviceList();
		String controllerId = ServerConfig.getPreferences().getString("controller_id", null);
		assertNotNull(controllerId);
		// The server knows the stored id, and a later resume keeps it.
		assertEquals(1, HttpUtil.getReceivers().getStatus());
		// A pause and resume must not enrol again under a different id.
		list.pause().resume();
		AppTestSupport.settle();
		assertEquals(controllerId, ServerConfig.getPreferences().getString("controller_id", null));
	}

	@Test
	public void theListSyncAddsAndDropsDevicesAndShowsTheirStatus() throws Exception {
		ActivityController<DeviceActivity> list = openDeviceList();
		String tablet = bind(server, "平板", "iPad");
		bind(server, "Phone", "iPhone");
		// The tablet is restricted on the server before the resume, so the sync must carry control
		// status as well as membership.
		HttpUtil.putRestrict(tablet);
		// Stored locally but unknown to the server, so the sync must drop it, leaving 2 devices.
		db.saveDevice(new CtrlDevice("gone", "Old"));

		list.pause().resume();
		AppTestSupport.settle();
		assertEquals("状态：已限制", statusOf(list.get(), "平板"));
		assertEquals("状态：未限制", statusOf(list.get(), "Phone"));
		// The iPad type string is stored as TYPE_IOS_PAD.
		assertEquals(CtrlDevice.TYPE_IOS_PAD, db.getDevice(tablet).getType());
		assertNull(row(list.get(), "Old"));
		assertEquals(2, db.getAllDevices().size());
	}

	@Test
	public void anEmptyServerListDropsEveryStoredDevice() throws Exception {
		DeviceActivity list = openDeviceList().get();
		// Nothing is bound on the server, so its list is empty and both stored devices must go.
		db.saveDevice(new CtrlDevice("a", "A"));
		db.saveDevice(new CtrlDevice("b", "B"));
		sync(list);
		assertTrue(db.getAllDevices().isEmpty());
		assertNull(row(list, "A"));
	}

	@Test
	public void unbindingRemovesTheDeviceHereAndOnTheServer() throws Exception {
		DeviceActivity list = openDeviceList().get();
		String id = bind(server, "Tablet", "iPad");
		sync(list);

		row(list, "Tablet").findViewById(R.id.deleteImageView).performClick();
		// The removal goes through the confirmation dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.settle();
		assertNull(db.getDevice(id));
		assertNull(row(list, "Tablet"));
		// The server side is checked with the controller id stored at enrolment.
		assertFalse(server.isBound(ServerConfig.getPreferences().getString("controller_id", null), id));
	}

	@Test
	public void theMinuteTickCountsAPendingLockDownAndLocksIt() throws Exception {
		DeviceActivity list = openDeviceList().get();
		String id = bind(server, "Tablet", "iPad");
		// A fixed restriction of 2 minutes shows after the sync as a countdown of 2.
		HttpUtil.postFixedRestrict(id, 2);
		sync(list);
		assertEquals(2, db.getDevice(id).getToLockInterval());

		// Each round moves the server clock one minute and sends the tick message itself instead
		// of waiting for the poll thread, so the count goes 2, then 1, then locked.
		server.passMinutes(1);
		AppUtils.lockHandler.sendEmptyMessage(0);
		AppTestSupport.settle();
		assertEquals(CtrlDevice.STATUS_CTRL_TOBE_LOCKED, db.getDevice(id).getControlStatus());
		assertEquals(1, db.getDevice(id).getToLockInterval());

		server.passMinutes(1);
		AppUtils.lockHandler.sendEmptyMessage(0);
		AppTestSupport.settle();
		assertEquals(CtrlDevice.STATUS_CTRL_LOCKED, db.getDevice(id).getControlStatus());
		assertEquals("状态：已限制", statusOf(list, "Tablet"));
	}

	@Test
	public void theConnectionFetchPassesOverADeviceNotYetStored() throws Exception {
		DeviceActivity list = openDeviceList().get();
		String phone = bind(server, "Phone", "iPhone");
		sync(list);
		// Bound after the sync, so the server knows a device the database lacks; the fetch must
		// pass over it and still update Phone.
		bind(server, "New", "iPad");
		server.setConnectStatus(phone, CtrlDevice.CONNECT_STATUS_ABNORMAL);
		ServerTasks.fetchConnectionStatus(list);
		AppTestSupport.settle();
		assertEquals(CtrlDevice.CONNECT_STATUS_ABNORMAL, db.getDevice(phone).getConnectStatus());
	}

	private static void sendAdvice(AdviceActivity activity, String text) {
		EditText edit = (EditText) activity.findViewById(R.id.adviceEdit);
		edit.setText(text);
		ViewGroup form = (ViewGroup) edit.getParent();
		// The submit control is taken to be the last child of the edit box's parent.
		form.getChildAt(form.getChildCount() - 1).performClick();
		AppTestSupport.settle();
	}

	@Test
	public void adviceIsSentAndEmptyAdviceRefused() {
		AdviceActivity activity = Robolectric.buildActivity(AdviceActivity.class).setup().get();
		ServerTasks.register(activity);
		AppTestSupport.settle();

		sendAdvice(activity, "多一些时段");
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// Empty text is refused, so the server's advice list keeps only the first entry.
		sendAdvice(activity, "");
		assertEquals("提交失败，参数错误", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.singletonList("多一些时段"), server.advice());
	}

	@Test
	public void withoutNetworkNothingIsSentAndTheUserIsTold() {
		AdviceActivity activity = Robolectric.buildActivity(AdviceActivity.class).setup().get();
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network must be reported to the user, and nothing may reach the server.
		shadowOf(manager).setActiveNetworkInfo(null);
		sendAdvice(activity, "多一些时段");
		assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());
		assertTrue(server.advice().isEmpty());
	}

	@Test
	public void recordsAreAskedFromTheDayAfterTheNewestStored() {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// With no record stored for the device, the range starts seven days back.
		Calendar weekAgo = Calendar.getInstance();
		weekAgo.add(Calendar.DAY_OF_YEAR, -7);
		// Today's usage is asked for only after 7 o'clock.
		Calendar end = Calendar.getInstance();
		// At 7 o'clock or earlier the range ends yesterday; at 07:30 HOUR_OF_DAY is 7, so
		// yesterday is expected.
		if (end.get(Calendar.HOUR_OF_DAY) <= 7) end.add(Calendar.DAY_OF_YEAR, -1);
		Calendar[] range = ServerTasks.getDateRange("dev");
		assertEquals(day.format(weekAgo.getTime()), day.format(range[0].getTime()));
		assertEquals(day.format(end.getTime()), day.format(range[1].getTime()));

		// The newest record for dev is 2024-02-29, a leap day, so the next start is 2024-03-01;
		// the older record and the other device's later one don't count.
		db.saveRecord(new CtrlRecord("dev", "2024-02-29", 30));
		db.saveRecord(new CtrlRecord("dev", "2024-02-10", 40));
		db.saveRecord(new CtrlRecord("other", "2024-05-01", 40));
		assertEquals("2024-03-01", day.format(ServerTasks.getDateRange("dev")[0].getTime()));
	}
}
