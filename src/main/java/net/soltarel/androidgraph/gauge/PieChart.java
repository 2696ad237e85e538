/*
 * Draws a spinnable pie whose slices come from one numeric column of a QueryTable, and reports
 * which slice lies under a fixed offset angle. The constructor builds the slices once,
 * computeLayout sizes the pie, and onDraw paints arcs and percentage labels. Drags rotate the
 * slices directly, and a release either flings, settling through PieSpinListener when the fling
 * ends, or settles at once. settle runs shrinking bounce animations through setAngle until the
 * selected slice's middle rests on the offset angle.
 */
package net.soltarel.androidgraph.gauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

import net.soltarel.androidgraph.Scale;
import net.soltarel.androidgraph.data.ColumnComparator;
import net.soltarel.androidgraph.data.QueryTable;
import net.soltarel.androidgraph.config.SpinnerStyle;
import net.soltarel.androidgraph.widget.BoundedView;
import net.soltarel.androidgraph.xml.GraphUtils;
import net.soltarel.androidgraph.xml.Padding;

public final class PieChart extends BoundedView {
  private QueryTable data;
  private ColumnComparator valueColumn;
  private SpinnerStyle style;

  /**
   * Canvas angle in degrees, clockwise from the positive x-axis, where a slice counts as selected;
   * the first slice starts centered on it.
   */
  private float offsetAngle;
  private int sliceCount;
  private float total;
  private List<Slice> slices;
  private PointF center;
  private float radius;
  private RectF pieBounds;
  private Paint slicePaint;
  private Paint textPaint;
  private RectF labelBounds;
  private PointF labelPosition;
  /**
   * Starts at 0 without notifying the listener; updateSelection changes it and notifies only on an
   * actual change.
   */
  private int selectedIndex;
  private float lastX, lastY;
  private VelocityTracker velocityTracker;

  /**
   * Last value given to setAngle by the running animator; it is set to 0 before each animation and
   * after each bounce, so setAngle's differences start from zero.
   */
  float angle;
  boolean labelsVisible;
  private ObjectAnimator flingAnimator;
  private AnimatorSet animatorSet;
  private OnSliceSelectedListener listener = null;

  public PieChart(Context context,
                  SpinnerStyle style,
                  QueryTable data,
                  int[] colors,
                  ColumnComparator valueColumn,
                  float offsetAngle) {
    super(context);
    this.style = style;
    this.data = data;
    sliceCount = this.data.rows.size();
    this.valueColumn = valueColumn;
    selectedIndex = 0;
    labelsVisible = true;

    this.offsetAngle = offsetAngle;

    slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setShadowLayer(4.0f, 1 * Scale.density, 1 * Scale.density, Color.BLACK);
    textPaint.setTypeface(this.style.textFont);
    textPaint.setColor(Color.WHITE);
    labelBounds = new RectF();
    labelPosition = new PointF();

    slices = new ArrayList<Slice>();
    total = 0.0f;
    // Cells in the value column must be Numbers; their sum is the denominator for every slice's
    // share.
    for (int i = 0; i < sliceCount; i++) {
      Number n = (Number) this.data.rows.get(i).get(this.valueColumn.index);
      total += n.floatValue();
    }
    // the first slice is centered on the offset angle
    float sliceWidth = 0.0f;
    float sliceStart = 0.0f;
    for (int i = 0; i < sliceCount; i++) {
      Slice s = new Slice(this);
      Number n = (Number) this.data.rows.get(i).get(this.valueColumn.index);
      s.sweepAngle = n.floatValue() / total * 360.0f;
      if (i == 0) {
        sliceWidth = s.sweepAngle;
      }
      // Values 1, 1, 2 with offset 90 give total 4, sweeps 90, 90, 180 and starts 45, 135, 225, so
      // the first slice spans 45 to 135 around 90.
      s.startAngle = sliceStart / total * 360.0f + this.offsetAngle - sliceWidth / 2.0f;
      s.color = colors[i];
      s.label = String.format("%.0f%%", n.floatValue() / total * 100.0f);
      sliceStart += n.floatValue();
      slices.add(s);
    }
  }

  /**
   * Maps any angle into [0, 360): -30 becomes 330 and 370 becomes 10.
   */
  private static float normalizeDegrees(float d) {
    return (float) (d - 360.0 * Math.floor(d / 360.0f));
  }

  /**
   * Returns the touch direction from the center in degrees in [0, 360), using the screen's
   * downward y so it runs clockwise like Canvas arcs; a point straight below the center gives 90.
   */
  private float angleOfTouch(float x, float y) {
    float xc = x - center.x;
    float yc = y - center.y;
    float angle = (float) Math.atan2(yc, xc);
    if (angle < 0) {
      angle += 2 * Math.PI;
    }
    return (float) (angle / Math.PI * 180);
  }

  /**
   * A slice is selected when its normalized end lies above the offset angle and its start lies
   * below it.
   */
  private void updateSelection(Slice s, int index) {
    float end = normalizeDegrees(s.startAngle + s.sweepAngle);
    if (end > this.offsetAngle &&
        end - s.sweepAngle < this.offsetAngle) {
      if (selectedIndex != index) {
        selectedIndex = index;
        if (listener != null) {
          listener.onSliceSelected(selectedIndex);
        }
      }
    }
  }

  /**
   * Runs after a cancelled gesture, a release too slow to fling, or an uncancelled fling end; the
   * selection is refreshed first so the bounces target the slice now under the offset angle.
   */
  final void settle() {
    for (int i = 0; i < sliceCount; i++) {
      updateSelection(slices.get(i), i);
    }
    Slice s = slices.get(selectedIndex);

    float midpoint = normalizeDegrees(s.startAngle + s.sweepAngle / 2.0f);
    // If the slice's end would pass a full turn beyond the offset, the midpoint is taken one turn
    // lower, so delta comes out below half the sweep instead of near -360.
    if (midpoint + s.sweepAngle / 2.0f > this.offsetAngle + 360.0f) {
      midpoint -= 360.0f;
    }
    float delta = this.offsetAngle - midpoint;

    // Milliseconds to cover delta from rest under bounceAngleAcceleration, sqrt(2 * angle /
    // acceleration) seconds with the angle in radians; each bounce lasts twice this.
    long duration = (long) (Math.sqrt(Math.abs(2 * style.bounceAngleAcceleration * GraphUtils.toRadians(delta))) / style.bounceAngleAcceleration * 1000.0);

    // chain shrinking back-and-forth swings until the selected slice rests on the offset angle
    angle = 0.0f;
    animatorSet = new AnimatorSet();
    ObjectAnimator lastBounce = null;
    ObjectAnimator bounce;
    // Each bounce starts at 0 and overshoots by bounceDistance, and the next one turns back; delta
    // 30 with bounceDistance 0.2 gives bounces of 36, -7.2 and 1.44, which sum to 30.24, and then
    // -0.24 falls under the cutoff. The loop ends only if bounceDistance has magnitude below 1.
    while (Math.abs(delta) > 0.5) {
      bounce = ObjectAnimator.ofFloat(this, "angle", 0.0f, delta + delta * style.bounceDistance);
      bounce.setDuration(2 * duration);
      bounce.setInterpolator(new DecelerateInterpolator());
      bounce.addListener(new PieAngleResetListener(this));
      if (lastBounce != null) {
        animatorSet.play(bounce).after(lastBounce);
      } else {
        animatorSet.play(bounce);
      }
      delta = -delta * style.bounceDistance;
      lastBounce = bounce;
    }
    animatorSet.addListener(new PieSettleListener(this));
    animatorSet.start();
  }

  @Override
  protected final void computeLayout() {
    // Labels are placed from this center and radius, while arcs go into the squared, padded
    // pieBounds.
    center = new PointF(bounds.width() / 2.0f, bounds.height() / 2.0f);
    radius = Math.min(bounds.width() / 2.0f, bounds.height() / 2.0f);
    pieBounds = new RectF(bounds);
    GraphUtils.makeSquare(pieBounds);
    GraphUtils.applyPadding(pieBounds, pieBounds, new Padding(1, Scale.density));
  }

  /**
   * The "angle" property that the fling and settle animators drive: turns every slice by the
   * change since the last value and redraws.
   */
  public final void setAngle(float angle) {
    for (int i = 0; i < sliceCount; i++) {
      slices.get(i).startAngle += angle - this.angle;
    }
    this.angle = angle;
    invalidate();
  }

  public final void setOnSliceSelectedListener(OnSliceSelectedListener listener) {
    this.listener = listener;
  }

  @Override
  protected final void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    for (int i = 0; i < sliceCount; i++) {
      Slice s = slices.get(i);
      boolean selected = (i == selectedIndex);
      slicePaint.setColor(s.color);
      canvas.drawArc(pieBounds, s.startAngle, s.sweepAngle, true, slicePaint);
      if (labelsVisible) {
        textPaint.setTextSize(selected ? style.selectedTextFontSize : style.textFontSize);
        textPaint.setTypeface(selected ? style.selectedTextFont : style.textFont);
        float w = textPaint.measureText(s.label);
        float h = GraphUtils.textHeight(textPaint.getFontMetrics());
        // Arc length at full radius: radius 100 and a 36 degree slice give about 62.8, so text up
        // to about 37.7 wide or tall fits.
        float arc = GraphUtils.toRadians(s.sweepAngle) * radius;
        // only label slices wide enough to hold the text
        if (Math.max(w, h) < arc * 0.6f) {
          float a = s.startAngle + s.sweepAngle / 2;
          // Labels sit on the slice's bisector at 70% of the radius.
          labelPosition.x = (float) (center.x + radius * Math.cos(GraphUtils.toRadians(a)) * 0.7f);
          labelPosition.y = (float) (center.y + radius * Math.sin(GraphUtils.toRadians(a)) * 0.7f);
          labelBounds.left = labelPosition.x - w / 2.0f;
          labelBounds.top = labelPosition.y - h / 2.0f;
          labelBounds.right = labelBounds.left + w;
          labelBounds.bottom = labelBounds.top + h;
          GraphUtils.drawTextInRect(canvas, textPaint, s.label, labelBounds);
        }
      }
    }
  }

  /**
   * Consumes every event so that move and up events keep arriving after the down; lastX and lastY
   * record each event, so each move measures from the previous position.
   */
  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    float xp = event.getX();
    float yp = event.getY();
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        if (flingAnimator != null && flingAnimator.isRunning()) {
          flingAnimator.cancel();
        }
        if (animatorSet != null && animatorSet.isRunning()) {
          animatorSet.cancel();
        }
        // Set after cancelling, because the settle animator's cancel callback shows the labels
        // again.
        labelsVisible = false;
        break;
      case MotionEvent.ACTION_UP:
        velocityTracker.addMovement(event);
        // Velocities are in pixels per second, so dividing by the radius below gives radians per
        // second.
        velocityTracker.computeCurrentVelocity(1000);
        float angle = angleOfTouch(xp, yp);
        // tangential velocity divided by distance from the center gives angular speed
        float v = (float) (velocityTracker.getYVelocity() * Math.cos(GraphUtils.toRadians(angle)) -
                           velocityTracker.getXVelocity() * Math.sin(GraphUtils.toRadians(angle)));
        float dx = xp - center.x;
        float dy = yp - center.y;
        float r = (float) Math.sqrt(dx * dx + dy * dy);
        v /= r;
        if (v > style.maxAngleSpeed) {
          v = style.maxAngleSpeed;
        }
        if (v < -style.maxAngleSpeed) {
          v = -style.maxAngleSpeed;
        }
        if (Math.abs(v) > 0.000001) {
          // Stopping distance v squared over twice angleAcceleration, in radians, then signed and
          // turned into degrees; v 2 and acceleration 4 give 0.5 radians, about 28.6 degrees, over
          // 500 ms.
          float l = v * v / 2.0f / style.angleAcceleration;
          l = (float) (Math.abs(v) / v * l * 180.0f / Math.PI);
          // setAngle turns the slices by differences from angle, so it must start at 0 like the
          // animation.
          this.angle = 0.0f;
          flingAnimator = ObjectAnimator.ofFloat(this, "angle", 0.0f, l);
          flingAnimator.setDuration((long) (Math.abs(v) / style.angleAcceleration * 1000.0f));
          flingAnimator.setInterpolator(new DecelerateInterpolator());
          flingAnimator.start();
          flingAnimator.addListener(new PieSpinListener(this));
        } else {
          settle();
        }
        velocityTracker.recycle();
        break;
      case MotionEvent.ACTION_MOVE:
        velocityTracker.addMovement(event);

        float lastAngle = angleOfTouch(lastX, lastY);
        float currentAngle = angleOfTouch(xp, yp);
        if (currentAngle < lastAngle) {
          currentAngle += 360.0f;
        }
        // Every slice turns by the same touch-angle difference, and the selection is re-checked as
        // it goes.
        for (int i = 0; i < sliceCount; i++) {
          Slice s = slices.get(i);
          s.startAngle += (currentAngle - lastAngle);
          updateSelection(s, i);
        }
        invalidate();
        break;
      case MotionEvent.ACTION_CANCEL:
        velocityTracker.recycle();
        settle();
        break;
      default:
        break;
    }
    lastX = xp;
    lastY = yp;
    return true;
  }
}
