/*
 * Base for screens with the shared top bar. Each instance adds itself to the application's live
 * list in onCreate and removes itself in onDestroy, so application-wide updates reach it only
 * while it exists. On resume it calls refresh and then syncWithServer; both are empty here, so
 * subclasses override them. The two flags let a subclass skip either step.
 */
package net.soltarel.childlock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.soltarel.childlock.act.controller.GuardActivity;
import net.soltarel.childlock.crypto.ServerConfig;

/**
 * A screen with the shared top bar. On resume it reloads what is stored, then syncs with the server.
 */
public class TopBarUIActivity extends MyBaseActivity {
	protected boolean syncOnResume = true;
	protected boolean refreshOnResume = true;
	protected boolean blocked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().liveActivities.add(this);
	}

	@Override
	protected void onDestroy() {
		MyApplication.getInstance().liveActivities.remove(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A blocked screen skips both the reload and the sync on every resume until the flag is
		// cleared.
		if (blocked) return;
		if (refreshOnResume) refresh();
		if (syncOnResume) syncWithServer();
	}

	public void setTopBarTitle(String title) {
		((TextView) findViewById(R.id.topBarTitle)).setText(title);
	}

	// The left top-bar button goes back.
	public void onTopBarLeftBtnClick(View view) {
		finish();
	}

	protected void refresh() {
	}

	protected void syncWithServer() {
	}

	/**
	 * The default answer to an application-wide request, whatever its code, is to reload stored
	 * data.
	 */
	protected void onUiUpdate(int requestCode) {
		refresh();
	}

	protected boolean getPrefBoolean(String key) {
		return ServerConfig.getPreferences().getBoolean(key, false);
	}

	/**
	 * The type extra is put after params, so it replaces a value under the same key in params.
	 */
	protected void startGuardActivity(int type, Bundle params) {
		Intent intent = new Intent(this, GuardActivity.class);
		if (params != null) intent.putExtras(params);
		intent.putExtra(GuardActivity.guardTypeExtra, type);
		startActivity(intent);
	}
}
