/*
 * Callback with one no-argument method that implementers run for a footer refresh.
 */
package net.soltarel.childlock.view;

public interface OnFooterRefreshListener {
	public void onFooterRefresh();
}
