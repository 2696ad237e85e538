/*
 * Passes a series view's index change on as ChartView's selected row and then refreshes the title.
 */
package net.soltarel.androidgraph.view;

import net.soltarel.androidgraph.chart.OnIndexChangedListener;

final class SelectionListener implements OnIndexChangedListener {
	final ChartView chart;
	
	SelectionListener(ChartView chart) { 
		this.chart = chart;
	}
	
	@Override
	public final void onIndexChanged(int index) {
		chart.selectedRow = index;
		chart.refresh();
	}
}
