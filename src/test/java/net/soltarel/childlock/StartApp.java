/*
 * Starts each launcher activity of the app under Robolectric against a local BackendServer, prints
 * the visible texts of each screen and saves a PNG of it. The server is started before any
 * activity and is stopped in a finally block, so a failing screen still shuts it down. Native
 * graphics mode makes drawing into the bitmap produce real pixels.
 */
package net.soltarel.childlock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import net.soltarel.childlock.crypto.AppTestSupport;
import net.soltarel.childlock.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (mvn test -Dtest=StartApp): with Robolectric as the Android host, it starts the
 * stand-in server, launches each launcher activity of the manifest as Android would, prints the
 * texts that each screen shows and writes its screenshot to target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Started before any activity, so a screen that contacts the server on launch finds it
		// running.
		BackendServer server = AppTestSupport.startServer();
		try {
			Application app = RuntimeEnvironment.getApplication();
			// Limiting the query to the app's own package means only this app's launcher
			// activities are resolved.
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(app.getPackageName());
			File dir = new File("target/screenshots");
			dir.mkdirs();
			for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
				// Each activity gets a copy of the launcher intent aimed at its class, with
				// FLAG_ACTIVITY_NEW_TASK set.
				Intent intent = new Intent(launcher).setClassName(app, info.activityInfo.name)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Class<? extends Activity> type = Class.forName(info.activityInfo.name)
						.asSubclass(Activity.class);
				// setup drives the activity through its creation lifecycle; settle is called
				// before the screen is read.
				Activity activity = Robolectric.buildActivity(type, intent).setup().get();
				AppTestSupport.settle();

				View screen = activity.getWindow().getDecorView();
				System.out.println("== " + info.activityInfo.name + " ("
						+ info.loadLabel(app.getPackageManager()) + ")");
				printTexts(screen);

				// The bitmap has the decor view's laid-out size, so the whole window is captured.
				Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
						Bitmap.Config.ARGB_8888);
				screen.draw(new Canvas(bitmap));
				// Files are named after each activity's simple class name.
				File file = new File(dir, type.getSimpleName() + ".png");
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				System.out.println("screenshot: " + file);
			}
		} finally {
			server.stop();
		}
	}

	private static void printTexts(View view) {
		// Views that are invisible or gone are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) return;
		// Empty texts are not printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
		}
	}
}
