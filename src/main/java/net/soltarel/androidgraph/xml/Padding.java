/*
 * Four edge insets in pixels. Each constructor multiplies the raw values by a scale, e.g.
 * Scale.density, so Padding(8, 2) gives 16 on every side.
 */
package net.soltarel.androidgraph.xml;

public final class Padding {
	public float left;
	public float top;
	public float right;
	public float bottom;
	
	public Padding(float all, float scale) {
		this.left = all * scale;
		this.top = all * scale;
		this.right = all * scale;
		this.bottom = all * scale;
	}
	
	/**
	 * The horizontal value sets left and right, and the vertical value sets top and bottom.
	 */
	public Padding(float horizontal, float vertical, float scale) {
		this.left = horizontal * scale;
		this.top = vertical * scale;
		this.right = horizontal * scale;
		this.bottom = vertical * scale;
	}
	
	public Padding(float left, float top, float right, float bottom, float scale) {
		this.left = left * scale;
		this.top = top * scale;
		this.right = right * scale;
		this.bottom = bottom * scale;
	}
}
