// Stand-in for the decoding handler of the scanner package that CaptureActivity drives
// (com.zxing.decoding.CaptureActivityHandler). The camera is a device: this plain stand-in starts
// the preview of the camera that CameraManager opened, asks for one preview frame at a time,
// decodes the frame's luminance with zxing core and hands a hit to CaptureActivity.handleDecode on
// the main thread through this Handler; on a miss it asks for the next frame.
package com.zxing.decoding;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

import net.soltarel.childlock.act.controller.CaptureActivity;

public final class CaptureActivityHandler extends Handler implements Camera.PreviewCallback {
	private static final int decoded = 1;
	private static final int notFound = 2;

	private final CaptureActivity activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	private boolean running = true;

	// formats and characterSet may be null: then every format and the default character set.
	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> formats,
			String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (formats != null) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);

		Camera camera = CameraManager.get().getCamera();
		camera.startPreview();
		activity.drawViewfinder();
		requestFrame();
	}

	private void requestFrame() {
		Camera camera = CameraManager.get().getCamera();
		if (running && camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	// The frame is in the camera's preview format (NV21): its first width * height bytes are the
	// luminance.
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			obtainMessage(decoded, result).sendToTarget();
		} catch (ReaderException e) {
			obtainMessage(notFound).sendToTarget();
		} finally {
			reader.reset();
		}
	}

	@Override
	public void handleMessage(Message message) {
		if (!running) {
			return;
		}
		if (message.what == decoded) {
			activity.handleDecode((Result) message.obj);
		} else {
			requestFrame();
		}
	}

	// Stops asking for frames and stops the preview.
	public void quitSynchronously() {
		running = false;
		removeMessages(decoded);
		removeMessages(notFound);
		Camera camera = CameraManager.get().getCamera();
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
		}
	}
}
