/*
 * Tests adding a device by scanning its QR code, from start to end. The DeviceActivity list's add
 * row starts CaptureActivity for a result. A frame of luminance bytes is then pushed through the
 * camera's one-shot preview callback, an avatar is tapped, and the scanner's result is handed back
 * to the list, which stores the device and binds it on a local BackendServer. Frames are size by
 * size bytes, one byte per pixel, and the camera's preview size is set to match. setUp writes two
 * preference flags before the list opens and enrols one receiver on the server, whose id and bind
 * code the tests scan.
 */
package net.soltarel.childlock.act.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import net.soltarel.childlock.R;
import net.soltarel.childlock.crypto.AppTestSupport;
import net.soltarel.childlock.crypto.AppUtils;
import net.soltarel.childlock.crypto.BindQrCode;
import net.soltarel.childlock.crypto.ServerConfig;
import net.soltarel.childlock.database.DataBaseHelper;
import net.soltarel.childlock.model.CtrlDevice;
import net.soltarel.childlock.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Adding a device by scanning its QR code: the scanner reads the code from a camera
 * frame, asks for an avatar, and the device list stores and binds the receiver.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {
	/**
	 * The frame side in pixels; the preview size and every frame use it, so width times height is
	 * 160000 bytes.
	 */
	private static final int size = 400;
	/**
	 * Avatar view ids, indexed by the avatar number that pick takes.
	 */
	private static final int[] avatars =
			{ R.id.avatarImg_0, R.id.avatarImg_1, R.id.avatarImg_2, R.id.avatarImg_3 };

	private BackendServer server;
	private DeviceActivity list;
	private DataBaseHelper db;
	private String receiverId;
	private String bindCode;
	private Intent scanIntent;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		// Written before DeviceActivity is built, so the list reads them when it is created.
		ServerConfig.getPreferences().edit().putBoolean("have_visit_guard_device", true)
				.putBoolean("isFirstController", false).commit();
		// The scanner's beep: Robolectric's player plays any source for 200 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		list = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		AppTestSupport.settle();
		db = DataBaseHelper.getHelper(list);
		// The server returns the receiver's id at index 0 and its bind code at index 1.
		String[] receiver = server.enroll("小明的手机", AppUtils.getOsName());
		receiverId = receiver[0];
		bindCode = receiver[1];
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// The enrolled receiver's own bind QR code, drawn by BindQrCode as its phone would, as a
	// camera frame of luminance bytes.
	private byte[] receiverFrame(String code) {
		// Stores the receiver's enrolment as its own phone would have it, so BindQrCode draws the
		// code for this id and the given bind code.
		ServerConfig.getPreferences().edit().putString("receiver_id", receiverId)
				.putString("receiver_bind_code", code).putString("receiver_device_name", "小明的手机")
				.putBoolean("is_receiver_enrolled", true).commit();
		Bitmap bitmap = BindQrCode.loadOrCreateBitmap();
		int[] pixels = new int[size * size];
		// Expects the bitmap to be at least size by size; getPixels throws on a smaller one.
		bitmap.getPixels(pixels, 0, size, 0, 0, size, size);
		byte[] frame = new byte[size * size];
		// The low byte of each ARGB pixel is its blue channel, which for a black and white code
		// equals its luminance.
		for (int i = 0; i < frame.length; i++) frame[i] = (byte) (pixels[i] & 0xff);
		return frame;
	}

	private static byte[] textFrame(String text) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		byte[] frame = new byte[size * size];
		for (int i = 0; i < frame.length; i++)
			frame[i] = (byte) (matrix.get(i % size, i / size) ? 0 : 255);
		return frame;
	}

	// Taps the list's "添加新设备" row and starts the scanner it opens, with its preview surface.
	private ActivityController<CaptureActivity> openScanner() {
		ListView rows = (ListView) list.findViewById(R.id.device_listView);
		// The add row is the last entry of devices, and its index is used as both position and id.
		int blank = list.devices.size() - 1;
		rows.performItemClick(null, blank, blank);
		// The scanner was started for a result, and its intent is kept so the result can be
		// delivered under the same request later.
		scanIntent = shadowOf(list).getNextStartedActivityForResult().intent;
		ActivityController<CaptureActivity> scanner =
				Robolectric.buildActivity(CaptureActivity.class, scanIntent).setup();
		CaptureActivity capture = scanner.get();
		// surfaceCreated is called directly on the preview's holder, and after it the
		// CameraManager holds a camera to configure.
		capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
		Camera camera = com.zxing.camera.CameraManager.get().getCamera();
		Camera.Parameters parameters = camera.getParameters();
		// The preview size must equal the frame size, or the bytes would be read with the wrong
		// width.
		parameters.setPreviewSize(size, size);
		camera.setParameters(parameters);
		return scanner;
	}

	// Hands the frame to the camera's one-shot preview callback, which hears that frame only.
	private static void show(byte[] frame) {
		Camera camera = com.zxing.camera.CameraManager.get().getCamera();
		shadowOf(camera).invokePreviewCallback(frame);
		camera.setOneShotPreviewCallback(null);
		// Idling runs what the callback posted to the main looper, such as showing the avatar
		// picker.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Taps the avatar and hands the scanner's result back to the list.
	private void pick(ActivityController<CaptureActivity> scanner, int avatar) {
		CaptureActivity capture = scanner.get();
		capture.findViewById(avatars[avatar]).performClick();
		assertTrue(capture.isFinishing());
		// The finishing scanner is paused before its result reaches the list, as Android would do.
		scanner.pause();
		// The list gets the scanner's result code and intent for the request started in
		// openScanner.
		shadowOf(list).receiveResult(scanIntent, shadowOf(capture).getResultCode(),
				shadowOf(capture).getResultIntent());
		AppTestSupport.settle();
	}

	private void scan(byte[] frame, int avatar) {
		ActivityController<CaptureActivity> scanner = openScanner();
		show(frame);
		pick(scanner, avatar);
	}

	@Test
	public void scannedReceiverIsListedAndBound() {
		ActivityController<CaptureActivity> scanner = openScanner();
		CaptureActivity capture = scanner.get();
		View picker = capture.findViewById(R.id.chooseAvatarLayout);
		// An all-zero frame holds no code, so the avatar picker stays hidden.
		show(new byte[size * size]);
		assertEquals(View.GONE, picker.getVisibility());
		show(receiverFrame(bindCode));
		assertEquals(View.VISIBLE, picker.getVisibility());
		// Avatar 2 is picked, so the stored device must have avatar index 2.
		pick(scanner, 2);

		CtrlDevice device = db.getDevice(receiverId);
		assertEquals("小明的手机", device.getName());
		assertEquals(2, device.getAvatarIndex());
		assertEquals(CtrlDevice.TYPE_ANDROID_PHONE, device.getType());
		// The controller id comes from the preferences, with an empty default if it is missing.
		assertTrue(server.isBound(ServerConfig.getPreferences().getString("controller_id", ""),
				receiverId));
		ListView rows = (ListView) list.findViewById(R.id.device_listView);
		// Row 0 is the new device, and the add row comes after it.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("小明的手机",
				((TextView) row.findViewById(R.id.deviceNameTextView)).getText().toString());
	}

	@Test
	public void avatarOfAListedDeviceCannotBeChosen() {
		// A listed device already uses avatar 1, so the scanner must show that avatar as taken.
		CtrlDevice other = new CtrlDevice("pad", "平板", CtrlDevice.STATUS_CTRL_FREE);
		other.set_id("pad");
		other.setAvatarIndex(1);
		db.saveDevice(other);
		ActivityController<CaptureActivity> scanner = openScanner();
		ImageView taken = (ImageView) scanner.get().findViewById(R.id.avatarImg_1);
		Bitmap after = ((BitmapDrawable) list.getDrawable(R.drawable.avatar_1_after)).getBitmap();
		// The taken avatar shows the avatar_1_after bitmap and cannot be clicked, while avatar 0
		// still can.
		assertTrue(((BitmapDrawable) taken.getDrawable()).getBitmap().sameAs(after));
		assertFalse(taken.isClickable());
		assertTrue(scanner.get().findViewById(R.id.avatarImg_0).isClickable());
		scanner.pause();
	}

	@Test
	public void codeThatIsNotTheJsonStoresNothing() throws Exception {
		// A code whose text is not the bind JSON shows 数据错误 and stores no device.
		scan(textFrame("http://example.org/"), 0);
		assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
		assertTrue(db.getAllDevices().isEmpty());
	}

	@Test
	public void receiverAlreadyListedIsNotAddedAgain() {
		// The receiver is already listed under an old name with avatar 3.
		CtrlDevice listed = new CtrlDevice(receiverId, "旧名字", CtrlDevice.STATUS_CTRL_FREE);
		listed.set_id(receiverId);
		listed.setAvatarIndex(3);
		db.saveDevice(listed);
		scan(receiverFrame(bindCode), 0);
		// Scanning it again shows 已绑定该设备啦, leaves one device and keeps the old name.
		assertEquals("已绑定该设备啦", ShadowToast.getTextOfLatestToast());
		assertEquals(1, db.getAllDevices().size());
		assertEquals("旧名字", db.getDevice(receiverId).getName());
	}

	@Test
	public void wrongBindCodeLeavesNoDevice() {
		// Adding a digit makes the bind code differ from the server's, so binding is refused and
		// no device is stored.
		scan(receiverFrame(bindCode + "0"), 0);
		assertEquals("绑定失败 参数错误", ShadowToast.getTextOfLatestToast());
		assertNull(db.getDevice(receiverId));
		assertFalse(server.isBound(ServerConfig.getPreferences().getString("controller_id", ""),
				receiverId));
	}

	@Test
	public void cancelButtonClosesTheScanner() {
		ActivityController<CaptureActivity> scanner = openScanner();
		scanner.get().findViewById(R.id.btn_cancel_scan).performClick();
		assertTrue(scanner.get().isFinishing());
		scanner.pause();
	}

	@Test
	public void torchButtonSwitchesTheFlash() {
		ActivityController<CaptureActivity> scanner = openScanner();
		View cancel = scanner.get().findViewById(R.id.btn_cancel_scan);
		// The torch is found as the second child of the cancel button's parent, so it depends on
		// that layout order.
		View torch = ((ViewGroup) cancel.getParent()).getChildAt(1);
		Camera camera = com.zxing.camera.CameraManager.get().getCamera();
		torch.performClick();
		// The first tap turns the flash to torch mode, and the second turns it off.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		torch.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		scanner.pause();
	}
}
