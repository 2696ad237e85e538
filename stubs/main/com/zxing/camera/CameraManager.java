// Stand-in for the camera manager of the scanner package that CaptureActivity drives
// (com.zxing.camera.CameraManager). The camera is a device: this plain stand-in opens
// android.hardware.Camera on the preview surface and closes it, with only the members that
// CaptureActivity calls.
package com.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {
	private static CameraManager manager;

	private Camera camera;

	// Sets up the one manager of the app.
	public static void init(Context context) {
		if (manager == null) {
			manager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return manager;
	}

	// Opens the camera, once, and shows its preview on the given surface.
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
		}
		camera.setPreviewDisplay(holder);
	}

	// Closes the camera.
	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	// The open camera, or null.
	public Camera getCamera() {
		return camera;
	}
}
