/*
 * Shows the about screen: the top bar gets its title, its right button is hidden, and the text
 * shows the app name and version name joined by a space.
 */
package net.soltarel.childlock;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.soltarel.childlock.crypto.AppUtils;

/**
 * About screen: the app's name and version.
 */
public class CopyrightActivity extends TopBarUIActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set first, because the findViewById lookups below search only this layout.
		setContentView(R.layout.activity_copyright);
		findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
		setTopBarTitle("关于");
		((TextView) findViewById(R.id.copyrightText)).setText(getString(R.string.app_name)
				+ " " + AppUtils.getVersionName());
	}
}
