/*
 * Per-slice mutable angles in degrees, fill color and percentage label for a PieChart.
 */
package net.soltarel.androidgraph.gauge;

final class Slice {
  final PieChart owner;

  public float startAngle;
  public float sweepAngle;
  public int color;
  public String label;

  Slice(PieChart owner) {
    this.owner = owner;
  }
}
