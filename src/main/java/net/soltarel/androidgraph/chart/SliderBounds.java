/*
 * Holds the slider's allowed value range and the offset added to values.
 */
package net.soltarel.androidgraph.chart;

public final class SliderBounds {
	public float min;
	public float max;
	public float offset;
}
