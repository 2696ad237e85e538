/*
 * Scans a QR code with the camera and returns its text, plus a chosen avatar index, to the calling
 * screen. hasSurface decides whether the camera opens in onResume or later in surfaceCreated.
 * Opening the camera also creates the decoding handler, which onPause tears down together with the
 * camera driver. handleDecode beeps, vibrates and reveals the avatar chooser, and choosing an
 * avatar sets the result and finishes. Avatars already used by non-blank devices are switched to
 * their alternate image and made unclickable.
 */
package net.soltarel.childlock.act.controller;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import net.soltarel.childlock.R;
import net.soltarel.childlock.TopBarUIActivity;
import net.soltarel.childlock.database.DataBaseHelper;
import net.soltarel.childlock.model.CtrlDevice;
import net.soltarel.mydejavu.Analytics;

public class CaptureActivity extends TopBarUIActivity implements SurfaceHolder.Callback {
	/**
	 * Set true once the preview surface exists and false when it is destroyed, so onResume knows
	 * whether it can open the camera at once.
	 */
	private boolean hasSurface;
	private com.zxing.decoding.InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	private Button cancelButton;
	String scanResult = null;

	private com.zxing.decoding.CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;

	private String characterSet;
	private Vector<BarcodeFormat> decodeFormats;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.camera);
		
		setTopBarTitle("添加新设备");
		findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);

		com.zxing.camera.CameraManager.init(getApplication());

		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

		cancelButton = (Button) findViewById(R.id.btn_cancel_scan);

		hasSurface = false;
		inactivityTimer = new com.zxing.decoding.InactivityTimer(CaptureActivity.this);
		
		
		// Each device whose status is not STATUS_BLANK claims its avatar slot. For example, a
		// device with avatar index 2 swaps avatarImg_2 to its alternate image and blocks clicks on
		// it. Indexes outside 0 to 3 change nothing.
		List<CtrlDevice> allDevices = DataBaseHelper.getHelper(this).getAllDevices();
		Iterator<CtrlDevice> iter = allDevices.iterator();
        CtrlDevice device;
        ImageView imageView;
        while (iter.hasNext()) {
        	device = iter.next();
        	if(device.getControlStatus() != CtrlDevice.STATUS_BLANK){
        		switch (device.getAvatarIndex()) {
				case 0:
					imageView = (ImageView)findViewById(R.id.avatarImg_0);
					imageView.setImageResource(R.drawable.avatar_0_after);
					imageView.setClickable(false);
					break;
				case 1:
					imageView = (ImageView)findViewById(R.id.avatarImg_1);
					imageView.setImageResource(R.drawable.avatar_1_after);
					imageView.setClickable(false);
					break;
				case 2:
					imageView = (ImageView)findViewById(R.id.avatarImg_2);
					imageView.setImageResource(R.drawable.avatar_2_after);
					imageView.setClickable(false);
					break;
				case 3:
					imageView = (ImageView)findViewById(R.id.avatarImg_3);
					imageView.setImageResource(R.drawable.avatar_3_after);
					imageView.setClickable(false);
					break;

				default:
					break;
				}
        	}
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			// With no surface yet, the activity registers for the surface callback so
			// surfaceCreated opens the camera. Push buffers is the surface type camera preview
			// needs on platforms before Android 3.0.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep plays only in normal ringer mode; silent or vibrate mode turns it off for this
		// resume.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// The player is built once and kept across resumes until onDestroy releases it.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// The descriptor is closed once setDataSource has read it. On an IOException the
				// player reference is dropped, so handleDecode skips the beep.
				file.close();
				mediaPlayer.setVolume(0.1f, 0.1f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}

		vibrate = true;
		cancelButton.setOnClickListener(new CloseOnClickListener(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// The handler is stopped before the camera driver closes. It is nulled so initCamera
			// makes a new one on the next resume.
			handler.quitSynchronously();
			handler = null;
		}
		com.zxing.camera.CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	public final void handleDecode(Result rawResult) {
		inactivityTimer.onActivity();
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(200);
		}
		// Empty decoded text only shows a toast. Any other text is kept in scanResult for
		// onChooseAvatar, and the avatar chooser is shown.
		String value = rawResult.getText();
		if (value.equals(""))
			Toast.makeText(this, "Scan failed!", Toast.LENGTH_SHORT).show();
		else {
			scanResult=value;
			findViewById(R.id.chooseAvatarLayout).setVisibility(View.VISIBLE);
			setTopBarTitle("选择头像");

		}
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// If the driver cannot open, the method returns without a handler. No decoding then
			// starts until a later resume or surface creation succeeds.
			com.zxing.camera.CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new com.zxing.decoding.CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;

	}

	public final ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public final Handler getHandler() {
		return handler;
	}

	public final void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	private final MediaPlayer.OnCompletionListener beepListener = new ReplayOnCompletionListener(this);

	public void OnReturnBtnClick(View view) {
		finish();
	}
	
	/**
	 * The tapped avatar's tag holds its index as text, so "2" gives 2. The index goes back with
	 * the scan text, under avatar_index and scan_result, as an OK result.
	 */
	public void onChooseAvatar(View view){
		int avatarIndex = Integer.valueOf(view.getTag().toString());
		
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("scan_result", scanResult);
		bundle.putInt("avatar_index", avatarIndex);
		data.putExtras(bundle);
		
		this.setResult(RESULT_OK, data);
		finish();
	}
	
	public void onLightBtnClick(View view){
		Analytics.INSTANCE.trackEvent("click_btn_camare_light");
		
		// The tag stores the torch state, starting as false. The first tap turns the torch on and
		// each later tap flips it.
		if(view.getTag() == null)
			view.setTag(false);
		boolean isOn = !(Boolean)view.getTag();
		
        try {
    		com.zxing.camera.CameraManager manager = com.zxing.camera.CameraManager.get();

    		Camera camera = manager.getCamera();
    		if(camera == null)
    			camera = Camera.open();

            Camera.Parameters parameters = camera.getParameters();  
            parameters.setFlashMode(isOn ? "torch" : "off");  
            camera.setParameters(parameters);  
        } catch (Exception e) {  
            e.printStackTrace();  
        } 
        
        // The tag and icon are updated even when setting the flash mode threw, because the
        // exception is only printed.
        view.setTag(isOn);
        if(isOn)
        	((ImageView)view).setImageResource(R.drawable.light_on_btn_bg);
        else
        	((ImageView)view).setImageResource(R.drawable.light_off_btn_bg);
	}
}
