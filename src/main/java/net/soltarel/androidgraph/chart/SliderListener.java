/*
 * Callbacks SliderView makes for value changes during drags, for taps and for drag ends.
 */
package net.soltarel.androidgraph.chart;

public abstract interface SliderListener {
	public abstract void onValueChanged(float value);

	public abstract void onTap();

	public abstract void onDragEnd();
}
