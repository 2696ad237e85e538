// Stand-in for the analytics service (net.soltarel.mydejavu.Analytics), which can't be had here:
// each event goes to the Android log. Only the members that the app calls.
package net.soltarel.mydejavu;

import android.util.Log;

public enum Analytics {
	INSTANCE;

	private static final String tag = "Analytics";

	public void onEvent(String event) {
		Log.i(tag, "event: " + event);
	}

	public void trackEvent(String event) {
		Log.i(tag, "track: " + event);
	}
}
