package net.soltarel.androidgraph.view;

import net.soltarel.androidgraph.config.BarConfig;
import net.soltarel.androidgraph.chart.AbstractChart;
import net.soltarel.androidgraph.chart.SliderListener;
import net.soltarel.androidgraph.style.DrawLayer;

/**
 * Slider callbacks: a tap cycles the highlighted series, a drag moves it, and releasing snaps it
 * to a bar.
 */
final class AnimationListener implements SliderListener {
	final ChartView chart;

	AnimationListener(ChartView chart) {
		this.chart = chart;
	}

	@Override
	public final void onTap() {
		// There is nothing to cycle with only one series.
		if (chart.axisCount <= 1) {
			return;
		}
		
		AbstractChart axisView = chart.axisViews.get(chart.selectedIndex);

		// Taps are ignored until the current view reports ready.
		if (!axisView.ready) {
			return;
		}

		axisView.setState(DrawLayer.Background);

		chart.selectedIndex++;
		if (chart.selectedIndex >= chart.axisCount) {
			chart.selectedIndex = 0;
		}

		axisView = chart.axisViews.get(chart.selectedIndex);
		chart.bringChildToFront(axisView);

		// The new series takes the slider's current position before it comes to the foreground.
		axisView.setPosition(chart.selectorView.getValue());
		axisView.setState(DrawLayer.Foreground);

		BarConfig bar = chart.graph.bars.get(chart.selectedIndex);
		chart.selectorView.color = bar.color;
		chart.selectorView.invalidate();
		chart.refresh();
	}

	@Override
	public final void onValueChanged(float value) {
		chart.axisViews.get(chart.selectedIndex).setPosition(value);
	}

	@Override
	public final void onDragEnd() {
		AbstractChart axisView = chart.axisViews.get(chart.selectedIndex);
		// Snaps to the centre of the bar at the view's selected index and moves the thumb there.
		axisView.setPosition(axisView.barCenterX(axisView.selectedIndex));
		chart.selectorView.setThumbX(axisView.position);
	}
}
