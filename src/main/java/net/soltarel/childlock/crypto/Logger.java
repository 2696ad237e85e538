/*
 * Writes an info-level log line tagged with the app's name.
 */
package net.soltarel.childlock.crypto;

import android.util.Log;

public final class Logger {
	public static void print(String message) {
		Log.i(Constants.appName, message);
	}
}
