/*
 * Draws a round dial face over a drop shadow. computeLayout takes the centre and radius from
 * layoutBounds, and two squared rectangles from bounds inset by the style's margins. onDraw paints
 * the shadow's upper half, then its lower half stretched downward, then the filled and outlined
 * face in the inner rectangle. computeLayout must therefore run before the first draw.
 */
package net.soltarel.androidgraph.gauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import net.soltarel.androidgraph.config.PieStyle;
import net.soltarel.androidgraph.widget.BoundedView;
import net.soltarel.androidgraph.xml.GraphUtils;
import net.soltarel.androidgraph.xml.Padding;

/**
 * 表盘样式
 */
public final class PieView extends BoundedView {
	private PieStyle style;

	private RectF outerRect;

	private Paint fillPaint;

	private RectF innerRect;

	private Paint innerFillPaint;

	private Paint strokePaint ; // STROKE 线画笔

	/**
	 * Set in computeLayout; radius is half the smaller side of layoutBounds.
	 */
	public PointF center;

	public float radius;

	public PieView(Context context, PieStyle style) {
		super(context);
		this.style = style;

		this.outerRect = new RectF();
		this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG );
		this.fillPaint.setColor(this.style.shadowColor);
		this.innerRect = new RectF();
		this.innerFillPaint= new Paint(Paint.ANTI_ALIAS_FLAG );
		this.innerFillPaint.setColor(this.style.borderColor);
		this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG );
		this.strokePaint.setColor(Color.BLACK);
		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setStrokeWidth(this.style.borderWidth);
	}

	@Override
	protected void computeLayout() {
		this.center = new PointF(this.layoutBounds.width() / 2.f,
				this.layoutBounds.height() / 2.f);
		this.radius = java.lang.Math.min(this.layoutBounds.width() / 2.f,
				this.layoutBounds.height() / 2.f);

		GraphUtils.applyPadding(this.outerRect, this.bounds, new Padding(
				this.style.shadowMargin, 1));
		GraphUtils.makeSquare(this.outerRect);

		GraphUtils.applyPadding(this.innerRect, this.bounds, new Padding(
				this.style.shadowMargin + this.style.borderMargin, 1));
		GraphUtils.makeSquare(this.innerRect);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.save();
		// 以下代码用于绘制表盘的阴影块
		canvas.drawArc(this.outerRect, 180, 180, true, this.fillPaint);
		// Stretching about the centre pushes the lower half of the shadow below the face. Example:
		// radius 100 and shadowMargin 10 give sy = 100 / 90 ≈ 1.11. A shadowMargin equal to radius
		// makes the divisor zero.
		float sy = this.radius / (this.radius - this.style.shadowMargin);
		canvas.scale(1, sy, this.center.x, this.center.y);
		canvas.drawArc(this.outerRect, 0, 180, true, this.fillPaint);
		// Drops the vertical scale so the face below is drawn unscaled.
		canvas.restore();
		
		// 以下代码用于绘制表盘主体的填充及边框
		canvas.drawArc(this.innerRect, 0, 360, true, this.innerFillPaint); // 填充表盘界面
		// Black outline at the style's borderWidth over the same circle as the fill.
		canvas.drawArc(this.innerRect, 0, 360, true, this.strokePaint); 
	}
}
