/*
 * Reads the app's private shared preferences, and settings loaded once from the bundled
 * server.properties asset.
 */
package net.soltarel.childlock.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import net.soltarel.childlock.MyApplication;

/**
 * The app's preferences and the settings shipped in assets/server.properties.
 */
public final class ServerConfig {
	private static Properties properties;

	public static SharedPreferences getPreferences() {
		return MyApplication.getInstance().getSharedPreferences(Constants.appName, Context.MODE_PRIVATE);
	}

	public static String getProperty(String key) {
		// The file is loaded on the first call. A failed load leaves an empty table, so every key
		// then gives null and the file is never read again.
		if (properties == null) {
			properties = new Properties();
			try {
				InputStream in = MyApplication.getInstance().getAssets().open("server.properties");
				properties.load(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return properties.getProperty(key);
	}
}
