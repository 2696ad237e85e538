/*
 * Handles slider input for ChartView. A tap switches to the next series, dragging moves the
 * selected series' position, and releasing the drag snaps that series to the center of its
 * selected bar.
 */
package net.soltarel.androidgraph.view;

import net.soltarel.androidgraph.config.BarConfig;
import net.soltarel.androidgraph.chart.AbstractChart;
import net.soltarel.androidgraph.chart.SliderListener;
import net.soltarel.androidgraph.style.DrawLayer;

final class SeriesSliderListener implements SliderListener {
	final ChartView chart;

	SeriesSliderListener(ChartView chart) {
		this.chart = chart;
	}

	@Override
	public final void onTap() {
		if (chart.seriesCount <= 1) {
			return;
		}
		
		AbstractChart seriesView = chart.seriesViews.get(chart.selectedIndex);

		// A tap while the current series is not ready is ignored, and the selection stays
		// unchanged.
		if (!seriesView.ready) {
			return;
		}

		seriesView.setState(DrawLayer.Background);

		// Wraps around: with three series, index 2 goes back to 0.
		chart.selectedIndex++;
		if (chart.selectedIndex >= chart.seriesCount) {
			chart.selectedIndex = 0;
		}

		seriesView = chart.seriesViews.get(chart.selectedIndex);
		chart.bringChildToFront(seriesView);

		// The newly selected series takes the slider's current value, so the marked spot does not
		// jump.
		seriesView.setPosition(chart.selectorView.getValue());
		seriesView.setState(DrawLayer.Foreground);

		BarConfig bar = chart.graph.bars.get(chart.selectedIndex);
		chart.selectorView.color = bar.color;
		chart.selectorView.invalidate();
		chart.refresh();
	}

	@Override
	public final void onValueChanged(float value) {
		chart.seriesViews.get(chart.selectedIndex).setPosition(value);
	}

	@Override
	public final void onDragEnd() {
		AbstractChart seriesView = chart.seriesViews.get(chart.selectedIndex);
		// Snaps to the center of the series' selected bar, then moves the thumb to the same place.
		seriesView.setPosition(seriesView.barCenterX(seriesView.selectedIndex));
		chart.selectorView.setThumbX(seriesView.position);
	}
}
