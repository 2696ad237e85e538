/*
 * Callback that AbstractChart.setPosition fires when the selected slot index changes.
 */
package net.soltarel.androidgraph.chart;

public abstract interface OnIndexChangedListener {
	public abstract void onIndexChanged(int index);
}
