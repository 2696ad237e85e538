/*
 * Callbacks that receive the knob step: onTimeChanging during a drag and onTimeChanged after
 * release.
 */
package net.soltarel.childlock.view;

public interface TimeKnobListener {
	public void onTimeChanging(int step);
	public void onTimeChanged(int step);
}
