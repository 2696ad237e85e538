/*
 * Drives the controlled phone's screens against a local BackendServer that is started fresh before
 * each test and stopped after it. Screens share state through ServerConfig's SharedPreferences:
 * enrolment writes is_receiver_enrolled, receiver_id and receiver_bind_code, and later screens
 * read them back. The tests check the bind code by decoding the QR bitmap with ZXing and parsing
 * its text as JSON, which is why native graphics mode is on. The two setting tests check the
 * recorder and player states that Robolectric's media shadows report.
 */
package net.soltarel.childlock.act.becontrolled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import net.soltarel.childlock.R;
import net.soltarel.childlock.crypto.AppTestSupport;
import net.soltarel.childlock.crypto.AppUtils;
import net.soltarel.childlock.crypto.ServerConfig;
import net.soltarel.childlock.crypto.ServerTasks;
import net.soltarel.childlock.server.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The controlled phone: enrolment from RegisterActivity, the bind QR code and its help
 * dialog on QRCodeActivity, and ReceiverSettingActivity's record and play buttons, reached from
 * its launcher entry.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiverTest {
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
	 * These are the app's own preferences, where enrolment stores its results.
	 */
	private static SharedPreferences prefs() {
		return ServerConfig.getPreferences();
	}

	// Types the name on a fresh RegisterActivity and taps the register button.
	private static RegisterActivity register(String name) {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.usernameEdit)).setText(name);
		activity.findViewById(R.id.registerImg).performClick();
		// settle is called after the click and before the activity is returned, so assertions see
		// the state after the tap.
		AppTestSupport.settle();
		return activity;
	}

	private static String decode(ImageView view) throws Exception {
		// The image must hold a BitmapDrawable; any other drawable makes the cast throw.
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// HybridBinarizer turns the pixels into black and white, and the reader throws if it finds
		// no code, which fails the test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(w, h, pixels)))).getText();
	}

	@Test
	public void registerButtonIsEnabledOnlyWithAName() {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		EditText name = (EditText) activity.findViewById(R.id.usernameEdit);
		assertFalse(activity.findViewById(R.id.registerImg).isEnabled());
		// A name of only spaces counts as empty, so the button stays disabled.
		name.setText("   ");
		assertFalse(activity.findViewById(R.id.registerImg).isEnabled());
		name.setText("小明");
		assertTrue(activity.findViewById(R.id.registerImg).isEnabled());
		name.setText("");
		assertFalse(activity.findViewById(R.id.registerImg).isEnabled());
	}

	@Test
	public void registeringShowsTheBindCodeOfTheTypedName() throws Exception {
		// The name has spaces around it; the decoded receiverName must be the trimmed name.
		RegisterActivity activity = register(" 小明的手机 ");
		assertTrue(prefs().getBoolean("is_receiver_enrolled", false));
		assertTrue(activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(QRCodeActivity.class.getName(), next.getComponent().getClassName());

		// QRCodeActivity is launched with the very intent that RegisterActivity started.
		QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, next).setup().get();
		JSONObject json = new JSONObject(decode((ImageView) qr.findViewById(R.id.qrCodeImg)));
		String receiverId = json.getString("receiverId");
		assertEquals(prefs().getString("receiver_id", null), receiverId);
		// The server reports control status 0 for the receiver id it just enrolled.
		assertEquals(0, server.controlStatus(receiverId));
		assertEquals(prefs().getString("receiver_bind_code", null), json.getString("bindCode"));
		// receiverName travels as Base64 of the UTF-8 bytes, so decoding it gives back the trimmed
		// name.
		assertEquals("小明的手机", AppUtils.base64DecodeUtf8(json.getString("receiverName")));
		assertEquals(AppUtils.getOsName(), json.getString("receiverType"));
	}

	@Test
	public void registerScreenOfAnEnrolledPhoneGoesStraightToTheCode() {
		register("平板");
		// Once is_receiver_enrolled is set, a new register screen finishes at once and starts
		// QRCodeActivity.
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertTrue(again.isFinishing());
		assertEquals(QRCodeActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	// QRCodeActivity on a phone not yet enrolled enrols it itself, then draws the code.
	@Test
	public void firstCodeScreenShowsTheHelpOnce() throws Exception {
		// This stored name is what QRCodeActivity enrols with, as the decoded receiverName
		// confirms below.
		prefs().edit().putString("receiver_device_name", "平板").commit();
		QRCodeActivity first = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
		AppTestSupport.settle();
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(help.isShowing());
		assertEquals(first.getString(R.string.receiver_dialog_msg),
				shadowOf(help).getMessage().toString());
		assertNotNull(((ImageView) first.findViewById(R.id.qrCodeImg)).getDrawable());

		QRCodeActivity second = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
		// The second screen shows no new dialog, so the latest one is still the first screen's
		// help.
		assertSame(help, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("平板", AppUtils.base64DecodeUtf8(new JSONObject(
				decode((ImageView) second.findViewById(R.id.qrCodeImg))).getString("receiverName")));
	}

	@Test
	public void failedEnrolmentStoresNothing() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = manager.getActiveNetworkInfo();
		// With no active network, the app shows ServerTasks.networkErrorMsg.
		shadowOf(manager).setActiveNetworkInfo(null);
		RegisterActivity activity = register("小明");
		assertEquals(ServerTasks.networkErrorMsg, ShadowToast.getTextOfLatestToast());

		shadowOf(manager).setActiveNetworkInfo(online);
		// The network is back but the server is stopped, so the second attempt reaches no server
		// and fails with 注册失败.
		server.stop();
		activity.findViewById(R.id.registerImg).performClick();
		AppTestSupport.settle();
		assertEquals("注册失败", ShadowToast.getTextOfLatestToast());
		// After both failures nothing is stored in the preferences and the register screen stays
		// open.
		assertFalse(prefs().getBoolean("is_receiver_enrolled", false));
		assertNull(prefs().getString("receiver_id", null));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void settingScreenFromItsLauncherRecordsAndPlaysTheFile() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		Intent intent = null;
		// The setting screen is found through the launcher query, so the assertion below also
		// proves it has a launcher entry.
		for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
			if (info.activityInfo.name.equals(ReceiverSettingActivity.class.getName())) {
				intent = new Intent(launcher).setClassName(app, info.activityInfo.name);
			}
		}
		assertNotNull(intent);
		ReceiverSettingActivity activity =
				Robolectric.buildActivity(ReceiverSettingActivity.class, intent).setup().get();
		// button1 toggles recording: the first tap records into filePath and the second releases
		// the recorder.
		activity.findViewById(R.id.button1).performClick();
		MediaRecorder recorder = activity.recorder;
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
		assertEquals(activity.filePath, shadowOf(recorder).getOutputPath());
		activity.findViewById(R.id.button1).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());

		// The media player shadow needs media info for the data source before it can play; here
		// that is a duration of 1000 ms and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.filePath),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		activity.findViewById(R.id.button2).performClick();
		MediaPlayer player = activity.player;
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertEquals(DataSource.toDataSource(activity.filePath), shadowOf(player).getDataSource());
		// A second tap on button2 takes the player to END.
		activity.findViewById(R.id.button2).performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void leavingTheSettingScreenEndsRecordingAndPlayingSoTheNextTapStartsAgain() {
		ActivityController<ReceiverSettingActivity> controller =
				Robolectric.buildActivity(ReceiverSettingActivity.class).setup();
		ReceiverSettingActivity activity = controller.get();
		activity.findViewById(R.id.button1).performClick();
		MediaRecorder recorder = activity.recorder;
		// Pausing releases the recorder that was running, so the next tap makes a new one, read
		// again through activity.recorder.
		controller.pause().resume();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		activity.findViewById(R.id.button1).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(activity.recorder).getState());

		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.filePath),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		activity.findViewById(R.id.button2).performClick();
		controller.pause().resume();
		// Because the pause ended playback, this tap starts playing again instead of stopping it.
		activity.findViewById(R.id.button2).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.player).getState());
	}
}
