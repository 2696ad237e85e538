// Stand-in for the camera manager of the scanner package that CaptureActivity drives (shortened
// name com.zxing.a.c). The camera is a device: this plain stand-in opens android.hardware.Camera
// on the preview surface and closes it, with only the members that CaptureActivity calls.
package com.zxing.a;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class c {
	private static c manager;

	private Camera camera;

	// Sets up the one manager of the app.
	public static void a(Context context) {
		if (manager == null) {
			manager = new c();
		}
	}

	public static c a() {
		return manager;
	}

	// Opens the camera, once, and shows its preview on the given surface.
	public void a(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
		}
		camera.setPreviewDisplay(holder);
	}

	// Closes the camera.
	public void b() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	// The open camera, or null.
	public Camera f() {
		return camera;
	}
}
