/*
 * Dialog confirm handler that starts the update download through Tasks.downloadUpdate for the
 * about screen, whichever button index arrives.
 */
package net.soltarel.childlock.act.controller;

import android.content.DialogInterface;

import net.soltarel.childlock.crypto.Tasks;

final class ProductAboutConfirmListener implements DialogInterface.OnClickListener {
	
	final ProductAboutActivity activity;
	
	ProductAboutConfirmListener(ProductAboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Tasks.downloadUpdate(this.activity);
	}
	
}
