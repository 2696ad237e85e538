package net.soltarel.childlock.crypto;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import net.soltarel.childlock.database.DataBaseHelper;
import net.soltarel.childlock.server.BackendServer;

/**
 * Shared by the app's tests: a fresh stand-in server and a clean app state for each test, and a
 * wait for the app's server tasks.
 */
public final class AppTestSupport {

	// Starts the stand-in server at the address that the app's settings name and forgets what an earlier
	// test left in the app's static state.
	public static BackendServer startServer() throws IOException {
		DataBaseHelper.helper = null;
		ServerTasks.lastTime = 0l;
		ServerTasks.lastCommandTimes.clear();
		if (AppUtils.pollThread != null) {
			AppUtils.pollRunning = false;
			AppUtils.pollThread.interrupt();
			try {
				AppUtils.pollThread.join(1000);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		AppUtils.pollThread = null;
		AppUtils.lockHandler = null;
		AppUtils.appDir = null;
		return BackendServer.start(Uri.parse(ServerConfig.getProperty("server_url")).getPort());
	}

	// Runs the main looper until no task is left running in the background and nothing is queued.
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && serialExecutorIdle()
					&& shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("server tasks still running");
	}

	// The pool counts a task that it has just handed to a worker neither as active nor as queued
	// until the worker starts it; AsyncTask's serial executor (execute()) holds it as mActive from
	// execute() until it has ended.
	private static boolean serialExecutorIdle() {
		Object serial = AsyncTask.SERIAL_EXECUTOR;
		try {
			Field active = serial.getClass().getDeclaredField("mActive");
			active.setAccessible(true);
			synchronized (serial) {
				return active.get(serial) == null;
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
