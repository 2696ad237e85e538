/*
 * Callback with one no-argument method that implementers run for a header refresh.
 */
package net.soltarel.childlock.view;

public interface OnHeaderRefreshListener {
	public void onHeaderRefresh();
}
