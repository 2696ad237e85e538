/*
 * Paints the table's outer frame as four straight edges and four quarter-circle corners, each with
 * a one-pixel shadow offset toward the inside. It borrows TableView's borderPaint, boundsRect and
 * arcRect as scratch objects and overwrites them on every draw. Afterwards it puts back the
 * paint's style, stroke width and shadow. The corner radius follows the same min(width, height) /
 * 40 rule as TableView's rounded clip, so frame and clip line up.
 */
package net.soltarel.androidgraph.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * This class overrides <code>View</code> to draw the shadowed, rounded
 * border around the table.
 */
final class BorderView extends View {
	final TableView table;

	public BorderView(TableView table, Context context) {
		super(context);
		this.table = table;
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setFocusable(false);
		this.setClickable(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int w = this.getWidth();
		int h = this.getHeight();
		// Example: a 400 × 200 view gives radius 5 and dx 10. Each arc's bounding square is dx
		// wide, so the arc has radius 5 and meets edges that stop 5 short of each corner.
		float radius = java.lang.Math.min(w, h) / 40.f;
		float dx = radius * 2.f;

		this.table.boundsRect.set(0.f, 0.f, w, h);

		this.table.borderPaint.setColor(Color.BLACK);
		this.table.borderPaint.setStyle(Paint.Style.STROKE);
		this.table.borderPaint.setStrokeWidth(3);

		// Each edge's shadow offset points inward: +x for the left edge, +y for the top, −x for
		// the right and −y for the bottom.
		this.table.borderPaint.setShadowLayer(3, 1, 0, Color.BLACK);
		canvas.drawLine(this.table.boundsRect.left, this.table.boundsRect.top
				+ radius, this.table.boundsRect.left, this.table.boundsRect.bottom
				- radius, this.table.borderPaint);

		this.table.borderPaint.setShadowLayer(3, 0, 1, Color.BLACK);
		canvas.drawLine(this.table.boundsRect.left + radius,
				this.table.boundsRect.top, this.table.boundsRect.right - radius,
				this.table.boundsRect.top, this.table.borderPaint);

		this.table.borderPaint.setShadowLayer(3, -1, 0, Color.BLACK);
		canvas.drawLine(this.table.boundsRect.right, this.table.boundsRect.top
				+ radius, this.table.boundsRect.right, this.table.boundsRect.bottom
				- radius, this.table.borderPaint);

		this.table.borderPaint.setShadowLayer(3, 0, -1, Color.BLACK);
		canvas.drawLine(this.table.boundsRect.left + radius,
				this.table.boundsRect.bottom, this.table.boundsRect.right - radius,
				this.table.boundsRect.bottom, this.table.borderPaint);

		this.table.borderPaint.setShadowLayer(3, 1, -1, Color.BLACK);
		this.table.arcRect.set(this.table.boundsRect.left,
				this.table.boundsRect.bottom - dx, this.table.boundsRect.left
						+ dx, this.table.boundsRect.bottom);
		// Angles run clockwise from positive x. Starting at 90° sweeps the bottom-left corner,
		// 270° the top-right, 180° the top-left and 0° the bottom-right.
		canvas.drawArc(this.table.arcRect, 90.f, 90.f, false,
				this.table.borderPaint);

		this.table.borderPaint.setShadowLayer(3, -1, 1, Color.BLACK);
		this.table.arcRect.set(this.table.boundsRect.right - dx,
				this.table.boundsRect.top, this.table.boundsRect.right,
				this.table.boundsRect.top + dx);
		canvas.drawArc(this.table.arcRect, 270.f, 90.f, false,
				this.table.borderPaint);

		this.table.borderPaint.setShadowLayer(3, 1, 1, Color.BLACK);
		this.table.arcRect.set(this.table.boundsRect.left,
				this.table.boundsRect.top, this.table.boundsRect.left + dx,
				this.table.boundsRect.top + dx);
		canvas.drawArc(this.table.arcRect, 180.f, 90.f, false,
				this.table.borderPaint);

		this.table.borderPaint.setShadowLayer(3, -1, -1, Color.BLACK);
		this.table.arcRect.set(this.table.boundsRect.right - dx,
				this.table.boundsRect.bottom - dx, this.table.boundsRect.right,
				this.table.boundsRect.bottom);
		canvas.drawArc(this.table.arcRect, 0.f, 90.f, false,
				this.table.borderPaint);

		// Restore the shared paint's defaults.
		this.table.borderPaint.setStyle(Paint.Style.FILL);
		// Clearing the shadow keeps it off anything else drawn later with this paint.
		this.table.borderPaint.clearShadowLayer();
		this.table.borderPaint.setStrokeWidth(1);
	}
}
