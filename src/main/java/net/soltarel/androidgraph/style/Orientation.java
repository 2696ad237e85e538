/*
 * Horizontal or vertical orientation, parsed from attribute text by parseOrientation.
 */
package net.soltarel.androidgraph.style;

public enum Orientation {
	Horizontal, Vertical;
}
