/*
 * Callback that a PieChart calls with the index of a newly selected slice.
 */
package net.soltarel.androidgraph.gauge;

public interface OnSliceSelectedListener {
  public void onSliceSelected(int index);
}
