package net.soltarel.androidgraph.gauge;

import com.b.a.a_2;
import com.b.a.b_2;

/**
 * Both a() and b() show the labels again, which were hidden when the touch went down.
 */
final class PieSettleListener implements b_2 {
  final PieChart owner;

  PieSettleListener(PieChart owner) {
    this.owner = owner;
  }

  @Override
  public final void a() {
    owner.labelsVisible = true;
  }

  @Override
  public final void a(a_2 animation) {
  }

  @Override
  public final void b(a_2 animation) {
    owner.labelsVisible = true;
  }
}
