/*
 * Checks the map screen of a bound child's device against a local BackendServer started before
 * each test and stopped after. mapOfBoundDevice enrols the controller, enrols a child on the
 * server, binds it, optionally gives it a location, and then opens AMapActivity for that device
 * id. Assertions read the marker through reflection and check the info window built for it.
 */
package net.soltarel.childlock.act.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;

import java.lang.reflect.Field;

import net.soltarel.childlock.R;
import net.soltarel.childlock.crypto.AppTestSupport;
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
import org.robolectric.shadows.ShadowToast;

/**
 * This class sets no graphics mode, so Robolectric's default applies.
 */
@RunWith(RobolectricTestRunner.class)
public class AMapActivityTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// Enrolls the controller and binds a child's device to it, which stores the device.
	private AMapActivity mapOfBoundDevice(double[] location) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The controller is registered and settled before binding, since bindDevice follows on
		// that registration.
		ServerTasks.register(activity);
		AppTestSupport.settle();
		// enroll returns the new device's id at index 0 and its bind code at index 1.
		String[] child = server.enroll("Tablet", "android15");
		CtrlDevice device = new CtrlDevice(child[0], "Tablet");
		device.setBindCode(child[1]);
		ServerTasks.bindDevice(activity, device);
		AppTestSupport.settle();
		// With a null location no position is set, which leads to the failed query in the second
		// test.
		if (location != null) server.setLocation(child[0], location[0], location[1], "2024-05-01 10:20:30");
		AMapActivity map = Robolectric.buildActivity(AMapActivity.class,
				new Intent(activity, AMapActivity.class).putExtra("deviceId", child[0])).setup().get();
		AppTestSupport.settle();
		return map;
	}

	// The marker that AMapActivity keeps: the AMap SDK draws nothing here, so it can't list the
	// markers on screen.
	private static Marker marker(AMapActivity map) throws Exception {
		// The private field is read by name, so renaming it makes getDeclaredField throw and the
		// test fail.
		Field field = AMapActivity.class.getDeclaredField("marker");
		field.setAccessible(true);
		return (Marker) field.get(map);
	}

	@Test
	public void marksTheChildsLocationWithItsTimeAndCoordinates() throws Exception {
		AMapActivity map = mapOfBoundDevice(new double[] { 31.25, 121.5 });
		Marker marker = marker(map);
		assertEquals(31.25, marker.getPosition().latitude, 1e-9);
		assertEquals(121.5, marker.getPosition().longitude, 1e-9);
		// The marker carries the device as its object, whose id must match the extra that was
		// passed.
		CtrlDevice device = (CtrlDevice) marker.getObject();
		assertEquals(map.getIntent().getStringExtra("deviceId"), device.get_id());
		// The stored location text has the form (latitude,longitude), here (31.25,121.5).
		assertEquals("(31.25,121.5)", DataBaseHelper.getHelper(map).getDevice(device.get_id()).getLocText());
		// The progress dialog is closed once the location has been handled.
		assertFalse(map.progressDialog.isShowing());
		View info = map.getInfoWindow(marker);
		assertEquals("2024-05-01 10:20:30", ((TextView) info.findViewById(R.id.mapInfoTime)).getText().toString());
		assertEquals("孩子在 [ (31.25,121.5) ] 附近",
				((TextView) info.findViewById(R.id.mapInfoText)).getText().toString());
	}

	@Test
	public void deviceWithoutAKnownLocationSaysTheQueryFailed() {
		mapOfBoundDevice(null);
		// showedToast looks at every toast shown, not only the latest one.
		assertTrue(ShadowToast.showedToast("查询失败"));
	}
}
