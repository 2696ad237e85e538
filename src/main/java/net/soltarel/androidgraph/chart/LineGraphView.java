/*
 * Draws one data column as a line chart with markers and a vertical position line. computeLayout
 * turns each row into a screen point and fills a flat segment array for Canvas.drawLines and a
 * closed Path for the optional gradient area fill. The three draw methods reuse that cached
 * geometry at different widths and alphas, so computeLayout must run before any of them.
 */
package net.soltarel.androidgraph.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;

import net.soltarel.androidgraph.config.BarConfig;
import net.soltarel.androidgraph.data.ColumnComparator;
import net.soltarel.androidgraph.data.MathUtil;
import net.soltarel.androidgraph.data.QueryTable;
import net.soltarel.androidgraph.style.BarStyle;

/**
 * A LineGraphView draws a line chart.
 */
public final class LineGraphView extends AbstractChart
{
	/**
	 * Ctor. Construct the line graph view.
	 * 
	 * @param context The context.
	 * @param config The series configuration.
	 * @param range The value range.
	 * @param dataset The data points.
	 */
	public LineGraphView(Context context, BarConfig config, ChartRange range, QueryTable dataset)
	{
		super(context, config, range, dataset);
		
		// Field initializers run after super returns, so linePaint and points already exist here.
		linePaint.setColor(this.series.color);
		
		pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pointPaint.setColor(this.series.color);
		
		// The shadow has zero offsets, so it draws as a glow whose blur radius is twice the
		// configured offset.
		final float kHiliteshadowSize = this.series.selectLineShadowOffset * 2.0f;
		shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadowPaint.setColor(this.series.selectLineColor);
		shadowPaint.setShadowLayer(kHiliteshadowSize, 0.0f, 0.0f, this.series.selectLineColor);
		shadowPaint.setStrokeWidth(this.series.selectLineWidth);
		
		this.linePath = new Path();
		
		this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	
	/** The line segment end points, one pair of coordinates per segment end. */
	private float[] points = new float[(this.itemCount * 2) + ((this.itemCount - 2) * 2)];
	private PointF point = new PointF();
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint pointPaint;
	private Paint shadowPaint;
	private Path linePath;
	private LinearGradient fillGradient;
	private Paint fillPaint;
	
	private void drawLineStroke(float lineWidth, float scalar, Canvas canvas)
	{
		this.linePaint.setStrokeWidth(lineWidth);
		this.linePaint.setAlpha(Math.round(scalar * 255));
		canvas.drawLines(this.points, this.linePaint);
	}
	
	private void drawPoint(int index, float scalar, Canvas canvas)
	{
		this.pointPaint.setAlpha(Math.round(scalar * 255));
		// Index 0 takes the first slot, because (0 * 4) - 2 would be negative. Any other index
		// reads the segment-end copy, which also fits the last point.
		if (index == 0)
			canvas.drawCircle(this.points[0], this.points[1], this.series.selectCircleRadius, this.pointPaint);
		else
			canvas.drawCircle(this.points[(index * 4) - 2], this.points[(index * 4) - 1], this.series.selectCircleRadius, this.pointPaint);
	}
	
	private void computePoint(PointF point, int rowIndex)
	{
		ColumnComparator compareColumn = this.dataset.columns.get(this.series.columnId);
		Object value = this.dataset.rows.get(rowIndex).get(compareColumn.index);

		point.x = this.barCenterX(rowIndex);
		// Flips the y axis so larger values sit higher. With height 200, padding 10 and a scaled
		// value of 50, y is 140.
		point.y = this.bounds.height() - this.scaleToHeight(MathUtil.toFloat(value) - this.range.min) - padding;
	}

	private void drawEdgeLines(Canvas canvas)
	{
		final float[] points = 
		{
			position,  padding,
			position,  this.bounds.bottom - padding,		
		};
		// Draws a vertical line at the current position between the top and bottom padding, using
		// the glowing shadow paint.
		canvas.drawLines(points, shadowPaint);
	}
	
	private void drawFill(Canvas canvas)
	{
		canvas.drawPath(linePath, fillPaint);
	}
	
	@Override
	protected final void computeLayout()
	{
		super.computeLayout();
		
		// Compute the first point.
		computePoint(this.point, 0);
		this.points[0] = this.point.x;
		this.points[1] = this.point.y;
		
		this.linePath.reset();
		// Starts the fill outline on the bottom padding line below the first point, so the closed
		// path covers the area under the curve.
		this.linePath.moveTo(this.point.x, this.bounds.bottom - this.padding);
		this.linePath.lineTo(this.point.x, this.point.y);
		
		// Compute the points.
		for (int i = 1; i < this.itemCount - 1; i++)
		{
			computePoint(this.point, i);
			this.points[(i * 4) - 2] = this.point.x;
			this.points[(i * 4) - 1] = this.point.y;
			// Each interior point both ends one segment and starts the next.
			this.points[i * 4] = this.point.x;
			this.points[(i * 4) + 1] = this.point.y;
			
			this.linePath.lineTo(this.point.x, this.point.y);
		}
		
		computePoint(this.point, this.itemCount - 1);
		this.points[(this.itemCount * 2) + ((this.itemCount - 2) * 2) - 2] = this.point.x;
		this.points[(this.itemCount * 2) + ((this.itemCount - 2) * 2) - 1] = this.point.y;
		
		this.linePath.lineTo(this.point.x, this.point.y);
		this.linePath.lineTo(this.point.x, this.bounds.bottom - this.padding);
		this.linePath.close();

		// Configure the gradient color fill.
		final int fillColorTop = Color.argb(204, Color.red(this.series.color), Color.green(this.series.color), Color.blue(this.series.color));
		final int fillColorBottom = Color.argb(102, Color.red(this.series.color) / 5, Color.green(this.series.color) / 5, Color.blue(this.series.color) / 5);
		// Uses a vertical gradient from the top to the bottom edge. For pure red the top is alpha
		// 204 red and the bottom is alpha 102 with each channel divided by 5, giving (51, 0, 0).
		this.fillGradient = new LinearGradient(this.bounds.right / 2.0f, 0.0f, this.bounds.right / 2.0f, this.bounds.bottom, fillColorTop, fillColorBottom, Shader.TileMode.MIRROR);
		this.fillPaint.setShader(this.fillGradient);
	}
	
	@Override
	public final void setPosition(float position)
	{
		super.setPosition(position);
		// Only the position line moves, so a redraw is enough and the layout stays as it is.
		invalidate();
	}
	
	@Override
	protected final void drawForeground(Canvas canvas)
	{
		if (this.series.barStyle == BarStyle.LineShadow)
			drawFill(canvas);
		
		drawLineStroke(this.series.foregroundLineWidth, 1.0f, canvas);
		
		// Draw the first, the selected and the last point.
		drawPoint(0, 1.0f, canvas);
		drawPoint(this.selectedIndex, 1.0f, canvas);
		drawPoint(this.itemCount - 1, 1.0f, canvas);
		
		drawEdgeLines(canvas);
	}
	
	@Override
	protected final void drawBeforeForeground(Canvas canvas)
	{
		if (this.series.barStyle == BarStyle.LineShadow)
			drawFill(canvas);

		// Draws the line faded but keeps the markers opaque, unlike drawBackground.
		drawLineStroke(this.series.backgroundLineWidth, this.series.backgroundAlpha, canvas);
		
		// Draw the first, the selected and the last point.
		drawPoint(0, 1.0f, canvas);
		drawPoint(this.selectedIndex, 1.0f, canvas);
		drawPoint(this.itemCount - 1, 1.0f, canvas);

		drawEdgeLines(canvas);
	}
	
	@Override
	protected final void drawBackground(Canvas canvas)
	{
		if (this.series.barStyle == BarStyle.LineShadow)
			drawFill(canvas);

		drawLineStroke(this.series.backgroundLineWidth, this.series.backgroundAlpha, canvas);
		
		// The background layer draws only the end markers, faded, with no selected marker or
		// position line.
		drawPoint(0, this.series.backgroundAlpha, canvas);
		drawPoint(this.itemCount - 1, this.series.backgroundAlpha, canvas);
	}
}
