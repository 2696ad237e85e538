/*
 * Click handler that closes the owning CaptureActivity, whichever view was clicked.
 */
package net.soltarel.childlock.act.controller;

import android.view.View;

final class CloseOnClickListener implements View.OnClickListener{
	
	final CaptureActivity activity;
	
	CloseOnClickListener(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
	
}
