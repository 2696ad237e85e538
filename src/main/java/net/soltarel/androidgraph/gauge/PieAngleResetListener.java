/*
 * Sets a PieChart's angle back to zero when each settle bounce ends, so the next bounce, which
 * also animates from zero, turns the pie by its full change through setAngle.
 */
package net.soltarel.androidgraph.gauge;

import com.nineoldandroids.animation.Animator;

final class PieAngleResetListener implements Animator.AnimatorListener {
  final PieChart owner;

  PieAngleResetListener(PieChart owner) {
    this.owner = owner;
  }

  @Override
  public final void onAnimationCancel(Animator animation) {
  }

  @Override
  public final void onAnimationStart(Animator animation) {
  }

  @Override
  public final void onAnimationEnd(Animator animation) {
    owner.angle = 0.0f;
  }

  @Override
  public final void onAnimationRepeat(Animator animation) {
  }
}
