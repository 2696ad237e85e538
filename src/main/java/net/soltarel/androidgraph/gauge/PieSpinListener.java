package net.soltarel.androidgraph.gauge;

import com.nineoldandroids.animation.Animator;

/**
 * onAnimationEnd calls settle() only if onAnimationCancel has not run since the last
 * onAnimationStart. onAnimationCancel also shows labels again.
 */
final class PieSpinListener implements Animator.AnimatorListener {
  final PieChart owner;
  private boolean cancelled;

  PieSpinListener(PieChart owner) {
    this.owner = owner;
  }

  @Override
  public final void onAnimationCancel(Animator animation) {
    owner.labelsVisible = true;
    cancelled = true;
  }

  @Override
  public final void onAnimationStart(Animator animation) {
    cancelled = false;
  }

  @Override
  public final void onAnimationEnd(Animator animation) {
    if (!cancelled) {
      owner.settle();
    }
  }

  @Override
  public final void onAnimationRepeat(Animator animation) {
  }
}
