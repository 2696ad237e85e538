/*
 * Robolectric tests of a device's usage chart, run with native graphics so drawing produces real
 * pixels. Records are either saved directly or fetched from the backend; stored() and
 * newestMinutes() read them back from DataBaseHelper, and assertBars draws the BarChartView into a
 * bitmap and compares bar heights with the values in proportion. The two server tests first
 * register and bind a device through ServerTasks so that the backend knows it, then check which
 * days get fetched and stored. Days are yyyy-MM-dd strings relative to today.
 */
package net.soltarel.childlock.act.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.soltarel.androidgraph.chart.BarChartView;
import net.soltarel.childlock.R;
import net.soltarel.childlock.crypto.AppTestSupport;
import net.soltarel.childlock.crypto.ServerConfig;
import net.soltarel.childlock.crypto.ServerTasks;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TableActivityTest {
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
	 * Today shifted by offset days in the format of the stored record dates; for example, -1 is
	 * yesterday and -9 is nine days back.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/**
	 * Builds the chart screen and lets its loading settle before it is returned.
	 */
	private static TableActivity openChart(Intent intent) {
		TableActivity table = Robolectric.buildActivity(TableActivity.class, intent).setup().get();
		AppTestSupport.settle();
		return table;
	}

	/**
	 * Depth-first search for the first BarChartView under the given view; returns null if there is
	 * none.
	 */
	private static BarChartView find(View view) {
		if (view instanceof BarChartView) return (BarChartView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			BarChartView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	// Draws the chart's bars as the screen would and checks that, left to right, their painted
	// heights stand to each other as the values do.
	private static void assertBars(TableActivity table, List<Integer> values) {
		BarChartView bars = find(table.findViewById(R.id.graph_group));
		Bitmap bitmap = Bitmap.createBitmap(bars.getWidth(), bars.getHeight(), Bitmap.Config.ARGB_8888);
		bars.draw(new Canvas(bitmap));
		int[] heights = new int[values.size()];
		for (int i = 0; i < heights.length; i++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				// A bar's height is the number of non-transparent pixels in the column at the
				// bar's centre x.
				if (Color.alpha(bitmap.getPixel(Math.round(bars.barCenterX(i)), y)) != 0) heights[i]++;
			}
		}
		// Both sides are divided by their maximum, so values 30 and 60 must give heights in a
		// ratio of 0.5, within 0.02.
		int max = 0, tallest = 0;
		for (int i = 0; i < heights.length; i++) {
			max = Math.max(max, values.get(i));
			tallest = Math.max(tallest, heights[i]);
		}
		for (int i = 0; i < heights.length; i++) {
			assertEquals("bar " + i, values.get(i) / (float) max, heights[i] / (float) tallest, 0.02f);
		}
	}

	// Enrolls the controller and binds a child's device in timely mode, which stores the device.
	private String boundDevice() {
		// A plain Activity is the context for the server tasks.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ServerTasks.register(activity);
		AppTestSupport.settle();
		String[] child = server.enroll("Tablet", "android15");
		CtrlDevice device = new CtrlDevice(child[0], "Tablet");
		device.setBindCode(child[1]);
		ServerTasks.bindDevice(activity, device);
		AppTestSupport.settle();
		DataBaseHelper db = DataBaseHelper.getHelper(activity);
		device = db.getDevice(child[0]);
		// Timely mode is stored so the control screen shows the timely panel that holds the graph
		// button.
		device.setControlMode(CtrlDevice.CTRL_MODE_TIMELY);
		db.saveDevice(device);
		return child[0];
	}

	private static Intent forDevice(Class<?> type, String deviceId) {
		return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("deviceId", deviceId);
	}

	// The stored records of the device from nine days back to the given day, as "date=minutes".
	private static List<String> stored(String id, int lastDay) {
		List<String> stored = new ArrayList<String>();
		for (CtrlRecord record : DataBaseHelper.getHelper(RuntimeEnvironment.getApplication())
				.queryRecords(id, day(-9), day(lastDay), true)) {
			stored.add(record.getDate() + "=" + record.getFreeTime());
		}
		return stored;
	}

	// The minutes of the device's newest seven stored days, oldest first.
	private static List<Integer> newestMinutes(String id) {
		List<Integer> minutes = new ArrayList<Integer>();
		for (CtrlRecord record : DataBaseHelper.getHelper(RuntimeEnvironment.getApplication())
				.queryRecords(id, day(-9), day(0), true)) {
			minutes.add(record.getFreeTime());
		}
		// Keeps the last seven entries, or all of them when fewer than seven are stored.
		return minutes.subList(Math.max(0, minutes.size() - 7), minutes.size());
	}

	@Test
	public void chartShowsTheLastSevenDaysOfTheDeviceOldestFirst() {
		DataBaseHelper db = DataBaseHelper.getHelper(RuntimeEnvironment.getApplication());
		// Nine days from day(-9) to day(-1); the chart should show the last seven, 30 through 25.
		// devB fills the same days with other values, so drawing the wrong device would fail.
		int[] minutes = { 5, 15, 30, 0, 50, 20, 40, 60, 25 };
		for (int i = 0; i < minutes.length; i++) {
			db.saveRecord(new CtrlRecord("devA", day(i - 9), minutes[i]));
			db.saveRecord(new CtrlRecord("devB", day(i - 9), 500 - i));
		}
		assertBars(openChart(forDevice(TableActivity.class, "devA")), List.of(30, 0, 50, 20, 40, 60, 25));
	}

	@Test
	public void deviceWithoutRecordsFetchesThemFromTheServerForTheNextOpening() {
		String id = boundDevice();
		// Usage on day -9 lies before the seven-day range that is fetched, so it is not in the
		// stored days checked below.
		server.addUsage(id, day(-9), 99);
		server.addUsage(id, day(-6), 30);
		server.addUsage(id, day(-3), 45);
		ServerConfig.getPreferences().edit().putBoolean("have_visit_guard_timely", true).commit();

		ControlActivity control = Robolectric.buildActivity(ControlActivity.class,
				forDevice(ControlActivity.class, id)).setup().get();
		AppTestSupport.settle();
		View graphButton = control.findViewById(R.id.part_control_timely).findViewById(R.id.graphImageView);
		graphButton.performClick();
		// The first tap finds no stored data, shows this notice and starts a fetch; settle lets
		// the fetch finish.
		assertEquals("没有统计数据", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		AppTestSupport.settle();

		// The range runs from seven days back; whether its last day is stored too depends on the
		// hour, so the days up to the day before yesterday are checked.
		assertEquals(List.of(day(-7) + "=0", day(-6) + "=30", day(-5) + "=0", day(-4) + "=0",
				day(-3) + "=45", day(-2) + "=0"), stored(id, -2));

		// With records now stored, the second tap opens the chart screen.
		graphButton.performClick();
		assertBars(openChart(shadowOf(control).getNextStartedActivity()), newestMinutes(id));
	}

	@Test
	public void openChartAsksForTheDaysAfterTheNewestStoredOneAndRedraws() {
		String id = boundDevice();
		DataBaseHelper db = DataBaseHelper.getHelper(RuntimeEnvironment.getApplication());
		// Seven stored days, -9 to -3, with minutes 20 - d: 29 down to 23.
		for (int d = -9; d <= -3; d++) db.saveRecord(new CtrlRecord(id, day(d), 20 - d));
		server.addUsage(id, day(-3), 77);
		server.addUsage(id, day(-2), 40);

		TableActivity table = openChart(forDevice(TableActivity.class, id));
		// The server's 77 for day -3 does not replace the stored 23; only days after the newest
		// stored one are fetched, giving 40 for day -2 and 0 for day -1, which has no usage.
		assertEquals(List.of(day(-9) + "=29", day(-8) + "=28", day(-7) + "=27", day(-6) + "=26",
				day(-5) + "=25", day(-4) + "=24", day(-3) + "=23", day(-2) + "=40", day(-1) + "=0"),
				stored(id, -1));
		assertBars(table, newestMinutes(id));
	}
}
