package net.soltarel.childlock;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import net.soltarel.childlock.act.controller.ControlActivity;
import net.soltarel.childlock.crypto.AppUtils;

/**
 * The application. It keeps the live top-bar screens so that task results can refresh them.
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	final List<TopBarUIActivity> liveActivities = new ArrayList<TopBarUIActivity>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AppUtils.init();
	}

	// Every live screen reloads what is stored.
	public static void sendUpdate() {
		for (TopBarUIActivity activity : new ArrayList<TopBarUIActivity>(instance.liveActivities)) {
			activity.refresh();
		}
	}

	// Only the live screens of the given class hear the refresh request.
	public static void sendActivityUpdate(Class<?> activityClass) {
		for (TopBarUIActivity activity : new ArrayList<TopBarUIActivity>(instance.liveActivities)) {
			if (activityClass.isInstance(activity)) {
				activity.onUiUpdate(ControlActivity.refreshRequestCode);
			}
		}
	}
}
