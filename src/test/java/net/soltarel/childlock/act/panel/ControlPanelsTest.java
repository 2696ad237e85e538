/*
 * Drives ControlActivity's knob, point-mode buttons and warning panel against a BackendServer
 * started for each test. Each test checks the result in two places: the server's stored control
 * status and the status text in the DeviceActivity list opened in setUp. A test binds a device on
 * the server and syncs the list so the local database holds it. It then opens ControlActivity for
 * that device id and acts on its views by click, knob release or a synthetic pull gesture.
 * AppTestSupport.settle follows every action, so the app's server tasks and main-looper work have
 * finished before anything is asserted.
 */
package net.soltarel.childlock.act.panel;

import static net.soltarel.childlock.crypto.ServerJobsTest.bind;
import static net.soltarel.childlock.crypto.ServerJobsTest.openDeviceList;
import static net.soltarel.childlock.crypto.ServerJobsTest.statusOf;
import static net.soltarel.childlock.crypto.ServerJobsTest.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.soltarel.childlock.R;
import net.soltarel.childlock.act.controller.ControlActivity;
import net.soltarel.childlock.act.controller.DeviceActivity;
import net.soltarel.childlock.crypto.AppTestSupport;
import net.soltarel.childlock.crypto.ServerConfig;
import net.soltarel.childlock.database.DataBaseHelper;
import net.soltarel.childlock.model.CtrlDevice;
import net.soltarel.childlock.server.BackendServer;
import net.soltarel.childlock.view.TimeKnobViewBlue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The device screen's panels (timely knob, point mode, warning) against the stand-in server, with
 * the device list showing what they set.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlPanelsTest {
	/**
	 * Started in setUp and stopped in tearDown, so no test sees another test's server.
	 */
	private BackendServer server;
	/**
	 * Fetched only after startServer has set DataBaseHelper.helper to null, so no earlier test's
	 * helper carries over.
	 */
	private DataBaseHelper db;
	private DeviceActivity list;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		db = DataBaseHelper.getHelper(RuntimeEnvironment.getApplication());
		list = openDeviceList().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Both guide flags are committed before the activity is built, so its setup already finds them
	 * set; the device reaches ControlActivity only as the deviceId extra.
	 */
	private static ControlActivity open(String deviceId) {
		ServerConfig.getPreferences().edit().putBoolean("have_visit_guard_point", true)
				.putBoolean("have_visit_guard_timely", true).commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ControlActivity.class)
				.putExtra("deviceId", deviceId);
		ControlActivity control = Robolectric.buildActivity(ControlActivity.class, intent).setup().get();
		AppTestSupport.settle();
		return control;
	}

	// The knob comes to rest on a step and is let go.
	private static void turn(TimeKnobViewBlue knob, int step) {
		knob.setValue(step);
		long time = SystemClock.uptimeMillis();
		// A lone ACTION_UP at (0,0) is the release; the knob is expected to act on the value set
		// just before, so setValue must come first.
		knob.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0, 0, 0));
		// Waits for the request that the release starts, so the caller can read
		// server.controlStatus straight after.
		AppTestSupport.settle();
	}

	private static void pull(View layout) {
		long time = SystemClock.uptimeMillis();
		// Drags down from y 10 to y 400 at x 100, a 390-pixel pull, ending with an up at the same
		// y as the last move.
		float[] ys = { 10, 150, 400, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			// Every event shares one down time; their event times are 0, 10, 20 and 30 ms after
			// it.
			layout.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, actions[i], 100, ys[i], 0));
		}
		AppTestSupport.settle();
	}

	/**
	 * Uses the default time zone, as the list's time text is expected to.
	 */
	private static String clock(long millis) {
		return new SimpleDateFormat("HH:mm").format(new Date(millis));
	}

	@Test
	public void theKnobLocksNowFreesOrLocksInMinutes() {
		String id = bind(server, "Tablet", "iPad");
		sync(list);
		CtrlDevice device = db.getDevice(id);
		// The mode is saved before ControlActivity opens, so the activity starts from a
		// timely-mode device.
		device.setControlMode(CtrlDevice.CTRL_MODE_TIMELY);
		db.saveDevice(device);
		TimeKnobViewBlue knob = (TimeKnobViewBlue) open(id).findViewById(R.id.immediatelyControlKnobView);

		// Step 0 locks now, -1 frees and a positive step locks after that many minutes; the first
		// two are also checked in the list.
		turn(knob, 0);
		assertEquals(CtrlDevice.STATUS_CTRL_LOCKED, server.controlStatus(id));
		assertEquals("状态：已限制", statusOf(list, "Tablet"));
		turn(knob, -1);
		assertEquals(CtrlDevice.STATUS_CTRL_FREE, server.controlStatus(id));
		assertEquals("状态：未限制", statusOf(list, "Tablet"));
		turn(knob, 30);
		assertEquals(CtrlDevice.STATUS_CTRL_TOBE_LOCKED, server.controlStatus(id));

		// The shown time is taken as 30 minutes after the row is rendered, so the test brackets
		// statusOf with a reading on each side. For example, readings at 10:14:59.9 and 10:15:00.1
		// make both 10:44 and 10:45 pass.
		long before = System.currentTimeMillis() + 30 * 60000L;
		String text = statusOf(list, "Tablet");
		long after = System.currentTimeMillis() + 30 * 60000L;
		assertTrue(text, text.matches("状态：将于(今天|明天) \\d\\d:\\d\\d 限制"));
		assertTrue(text, text.contains(clock(before)) || text.contains(clock(after)));
		// A lock due before midnight is today's.
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(after);
		// Runs only when the later bound falls on the current day of year, so near midnight the
		// day word is not checked.
		if (today.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
			assertTrue(text, text.startsWith("状态：将于今天"));
		}
	}

	@Test
	public void inPointModeLockRestrictsUntilTheChosenTimeAndUnlockFrees() {
		String id = bind(server, "Phone", "iPhone");
		sync(list);
		ControlActivity control = open(id);
		// Two hours ahead can cross midnight, so the expected day word below is derived from this
		// same Calendar.
		Calendar at = Calendar.getInstance();
		at.add(Calendar.HOUR_OF_DAY, 2);

		// The picker's time is set and confirmed before lock is pressed, so the lock carries that
		// time.
		control.findViewById(R.id.timePickerLayout).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		control.findViewById(R.id.lock_point_btn).performClick();
		AppTestSupport.settle();
		String time = clock(at.getTimeInMillis());
		// Only hour and minute reach the picker; at 23:10 the target is 01:10 on another day of
		// year, so the tomorrow word is expected.
		String day = at.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
				? "今天" : "明天";
		// A point-mode lock restricts until the chosen time, so the server holds the to-be-freed
		// status, not locked.
		assertEquals(CtrlDevice.STATUS_CTRL_TOBE_FREE, server.controlStatus(id));
		assertEquals("状态：将于" + day + " " + time + " 解除限制", statusOf(list, "Phone"));

		control.findViewById(R.id.unlock_point_btn).performClick();
		AppTestSupport.settle();
		assertEquals(CtrlDevice.STATUS_CTRL_FREE, server.controlStatus(id));
		assertEquals("状态：未限制", statusOf(list, "Phone"));
	}

	@Test
	public void anUnreachableDeviceShowsTheWarningWhosePullAsksAgain() {
		String id = bind(server, "Pod", "iPod touch");
		// Set before the sync, so the stored device is already unreachable when ControlActivity
		// opens.
		server.setConnectStatus(id, 0);
		sync(list);
		ControlActivity control = open(id);
		View warning = control.findViewById(R.id.part_control_warning);
		assertEquals(View.VISIBLE, warning.getVisibility());
		// An iPod is no Android device: it gets the common text.
		assertEquals(control.getString(R.string.warning_connect_fail),
				((TextView) control.findViewById(R.id.warningText)).getText().toString());
		assertEquals(View.GONE, control.findViewById(R.id.part_control_point).getVisibility());

		// The pull asks the server again, so the server's status must change first for the warning
		// to go.
		server.setConnectStatus(id, 1);
		pull(control.findViewById(R.id.warning_pull_to_refresh_layout));
		assertEquals(View.GONE, warning.getVisibility());
		assertEquals(View.VISIBLE, control.findViewById(R.id.part_control_point).getVisibility());
	}

	@Test
	public void aRemovedCertificateOffersNoPull() {
		String id = bind(server, "Phone", "iPhone");
		// The -1 case, whose list text at the end names the device's certificate as removed; no
		// pull notice is shown for it.
		server.setConnectStatus(id, -1);
		sync(list);
		ControlActivity control = open(id);
		assertEquals(View.GONE, control.findViewById(R.id.pullNoticeText).getVisibility());

		// Even with the server reporting the device reachable again, the pull leaves the warning
		// up and the list text unchanged.
		server.setConnectStatus(id, 1);
		pull(control.findViewById(R.id.warning_pull_to_refresh_layout));
		assertEquals(View.VISIBLE, control.findViewById(R.id.part_control_warning).getVisibility());
		assertEquals("状态：受控端设备证书已被卸载", statusOf(list, "Phone"));
	}

	@Test
	public void aCommandToAnUnreachableDeviceMarksItAbnormal() {
		String id = bind(server, "Phone", "iPhone");
		sync(list);
		ControlActivity control = open(id);
		// The device drops off after the last sync.
		server.setConnectStatus(id, 0);

		// The failed command marks the stored device abnormal, leaves the server's status free and
		// brings up the warning.
		control.findViewById(R.id.lock_point_btn).performClick();
		AppTestSupport.settle();
		assertEquals(CtrlDevice.CONNECT_STATUS_ABNORMAL, db.getDevice(id).getConnectStatus());
		assertEquals(CtrlDevice.STATUS_CTRL_FREE, server.controlStatus(id));
		assertEquals(View.VISIBLE, control.findViewById(R.id.part_control_warning).getVisibility());
		assertEquals("状态：受控设备目前无法连接", statusOf(list, "Phone"));
	}
}
