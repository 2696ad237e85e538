/*
 * Finishes the Foreground transition that AbstractChart.setState starts: when the alpha animation
 * ends, it switches the chart to Foreground at full fade alpha, redraws it and marks it ready.
 */
package net.soltarel.androidgraph.chart;

import android.view.animation.Animation;

import net.soltarel.androidgraph.style.DrawLayer;

final class ForegroundAnimationListener implements Animation.AnimationListener {
	final AbstractChart chart;

	ForegroundAnimationListener(AbstractChart chart) {
		this.chart = chart;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		this.chart.state = DrawLayer.Foreground;
		this.chart.fadeAlpha = 1.0F;
		this.chart.invalidate();
		this.chart.ready = true;
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
