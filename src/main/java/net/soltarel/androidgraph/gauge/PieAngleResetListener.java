package net.soltarel.androidgraph.gauge;

import com.b.a.a_2;
import com.b.a.b_2;

final class PieAngleResetListener implements b_2 {
  final PieChart owner;

  PieAngleResetListener(PieChart owner) {
    this.owner = owner;
  }

  @Override
  public final void a() {
  }

  @Override
  public final void a(a_2 animation) {
  }

  /**
   * Zeroes the chart's angle so the next chained swing starts from 0.
   */
  @Override
  public final void b(a_2 animation) {
    owner.angle = 0.0f;
  }
}
