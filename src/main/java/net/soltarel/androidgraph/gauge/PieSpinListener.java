package net.soltarel.androidgraph.gauge;

import com.b.a.a_2;
import com.b.a.b_2;

/**
 * b() calls settle() only if a() has not run since the last a(a_2). a() also shows labels again.
 */
final class PieSpinListener implements b_2 {
  final PieChart owner;
  private boolean cancelled;

  PieSpinListener(PieChart owner) {
    this.owner = owner;
  }

  @Override
  public final void a() {
    owner.labelsVisible = true;
    cancelled = true;
  }

  @Override
  public final void a(a_2 animation) {
    cancelled = false;
  }

  @Override
  public final void b(a_2 animation) {
    if (!cancelled) {
      owner.settle();
    }
  }
}
