/*
 * Dialog button listener that finishes the activity it was built with, whatever button is pressed.
 * AppUtils.showAlert attaches it.
 */
package net.soltarel.childlock.crypto;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener {
	private final Activity activity;
	
	FinishClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
