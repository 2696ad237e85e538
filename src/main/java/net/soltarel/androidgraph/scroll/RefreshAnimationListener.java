/*
 * Redraws one view when its animation ends and clears the owning table's animating flag; start and
 * repeat events are ignored.
 */
package net.soltarel.androidgraph.scroll;

import android.view.View;
import android.view.animation.Animation;

/**
 * Listener used to refresh a view once an animation ends.
 */
public final class RefreshAnimationListener implements
		android.view.animation.Animation.AnimationListener {
	final TableView table;

	private View view;

	RefreshAnimationListener(TableView table, View view) {
		this.table = table;
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		this.view.invalidate();
		this.table.animating = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
