/*
 * Shared numbers for charts and axes: value bounds, axis span, line count and bar gap.
 */
package net.soltarel.androidgraph.chart;

public final class ChartRange {
	public float min;
	public float max;
	public float start;
	public float end;
	public int count;
	public float gap;
}
