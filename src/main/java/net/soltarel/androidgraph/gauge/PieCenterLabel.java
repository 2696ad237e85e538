/*
 * Draws a filled circle centered in the view, with a title line just above its center and a second
 * text line just below it. computeLayout derives the center, the radius and both text boxes from
 * layoutBounds, and onDraw paints the circle and the text into those boxes, so layout must run
 * before drawing.
 */
package net.soltarel.androidgraph.gauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import net.soltarel.androidgraph.Scale;
import net.soltarel.androidgraph.config.TitleStyle;
import net.soltarel.androidgraph.widget.BoundedView;
import net.soltarel.androidgraph.xml.GraphUtils;

public final class PieCenterLabel extends BoundedView {
  private String centerText;
  private TitleStyle style;

  private PointF center;
  private float radius;
  private RectF titleBounds;
  private Paint titlePaint;
  private RectF subtitleBounds;
  private Paint subtitlePaint;
  private Paint fillPaint;

  /**
   * Both text lines share the style's font, size and color; only the circle uses the background
   * color.
   */
  public PieCenterLabel(Context context, TitleStyle style, String centerText) {
    super(context);
    this.style = style;
    this.centerText = centerText;

    center = new PointF();

    titleBounds = new RectF();
    titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    titlePaint.setTypeface(this.style.font);
    titlePaint.setTextSize(this.style.fontSize);
    titlePaint.setColor(this.style.textColor);

    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    fillPaint.setColor(this.style.backgroundColor);

    subtitleBounds = new RectF();
    subtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    subtitlePaint.setTypeface(this.style.font);
    subtitlePaint.setTextSize(this.style.fontSize);
    subtitlePaint.setColor(this.style.textColor);
  }


  @Override
  protected final void computeLayout() {
    center.x = layoutBounds.width() / 2.0f;
    center.y = layoutBounds.height() / 2.0f;
    // The circle fits the shorter side: a 200 by 120 layout gives center (100, 60) and radius 60.
    radius = Math.min(center.x, center.y);
    // title sits just above the center, the text just below it
    float w = titlePaint.measureText(style.title);
    float h = GraphUtils.textHeight(titlePaint.getFontMetrics());
    titleBounds.left = center.x - w / 2.0f;
    // The title's top is its height plus a gap of 5 times Scale.density above center, so its
    // bottom edge sits that gap above center; the second line's top sits the same gap below.
    titleBounds.top = center.y - h - 5 * Scale.density;
    titleBounds.right = titleBounds.left + w;
    titleBounds.bottom = titleBounds.top + h;

    w = subtitlePaint.measureText(centerText);
    h = GraphUtils.textHeight(subtitlePaint.getFontMetrics());
    subtitleBounds.left = center.x - w / 2.0f;
    subtitleBounds.top = center.y + 5 * Scale.density;
    subtitleBounds.right = subtitleBounds.left + w;
    subtitleBounds.bottom = subtitleBounds.top + h;
  }

  @Override
  protected final void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    canvas.drawCircle(center.x, center.y, radius, fillPaint);
    GraphUtils.drawTextInRect(canvas, titlePaint, style.title, titleBounds);
    GraphUtils.drawTextInRect(canvas, subtitlePaint, centerText, subtitleBounds);
  }
}
