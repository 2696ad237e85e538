// Stand-in for the inactivity timer of the scanner package that CaptureActivity drives
// (com.zxing.decoding.InactivityTimer): the scanner closes itself when nothing has been decoded
// for five minutes, so that an idle camera does not run on. A plain stand-in with only the members
// that CaptureActivity calls.
package com.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class InactivityTimer implements Runnable {
	private static final long timeoutMillis = 5 * 60 * 1000L;

	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public InactivityTimer(Activity activity) {
		this.activity = activity;
		onActivity();
	}

	// Something happened: the timeout starts again.
	public void onActivity() {
		handler.removeCallbacks(this);
		handler.postDelayed(this, timeoutMillis);
	}

	// Stops the timer.
	public void shutdown() {
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		activity.finish();
	}
}
