package net.soltarel.androidgraph.gauge;

import com.nineoldandroids.animation.Animator;

/**
 * Both onAnimationCancel and onAnimationEnd show the labels again, which were hidden when the
 * touch went down.
 */
final class PieSettleListener implements Animator.AnimatorListener {
  final PieChart owner;

  PieSettleListener(PieChart owner) {
    this.owner = owner;
  }

  @Override
  public final void onAnimationCancel(Animator animation) {
    owner.labelsVisible = true;
  }

  @Override
  public final void onAnimationStart(Animator animation) {
  }

  @Override
  public final void onAnimationEnd(Animator animation) {
    owner.labelsVisible = true;
  }

  @Override
  public final void onAnimationRepeat(Animator animation) {
  }
}
