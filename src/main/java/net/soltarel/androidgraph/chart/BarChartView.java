/*
 * Bar chart view that turns one value column of the dataset into one rectangle per row and paints
 * each with gradients derived from the series colour. computeLayout rebuilds four parallel lists
 * indexed by row: bars, fill, shadow and highlight gradients. The draw methods and setPosition
 * read these lists by row or by selectedIndex, so they need a layout pass first. In Vertical
 * orientation a bar sits on top of the stacked series values of the same row; in Horizontal it
 * takes its own slot beside them. The background stage paints shadow gradients, and the other
 * stages paint fills plus a highlight on the selected bar.
 */
package net.soltarel.androidgraph.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.List;

import net.soltarel.androidgraph.config.BarConfig;
import net.soltarel.androidgraph.data.ColumnComparator;
import net.soltarel.androidgraph.data.MathUtil;
import net.soltarel.androidgraph.data.QueryTable;
import net.soltarel.androidgraph.style.Orientation;
import net.soltarel.androidgraph.xml.GraphUtils;

public final class BarChartView extends AbstractChart {
	private Orientation orientation;
	private int groupCount;
	private List<BarConfig> stackedSeries;
	private float barWidth;
	private List<RectF> bars;

	private Paint fillPaint;
	private List<LinearGradient> fillGradients;

	private Paint highlightPaint;
	private List<LinearGradient> shadowGradients;
	private List<LinearGradient> highlightGradients;

	public BarChartView(Context context, BarConfig series, ChartRange range,
			List<BarConfig> stackedSeries, Orientation orientation, int groupCount,
			QueryTable dataset) {
		super(context, series, range, dataset);

		// The lists are sized for one entry per row but stay empty until computeLayout fills them.
		this.bars = new ArrayList<RectF>(this.itemCount);
		this.fillGradients = new ArrayList<LinearGradient>(this.itemCount);
		this.shadowGradients = new ArrayList<LinearGradient>(this.itemCount);
		this.highlightGradients = new ArrayList<LinearGradient>(this.itemCount);

		this.orientation = orientation;
		this.groupCount = groupCount;

		this.stackedSeries = new ArrayList<BarConfig>();

		// The stacked series are copied into a new list, so later changes to the caller's list do
		// not reach this view.
		for (BarConfig stacked : stackedSeries) {
			this.stackedSeries.add(stacked);
		}
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * Flips to canvas coordinates, where y grows downward: height 208, padding 4, plot height 200,
	 * range 0..100 and value 50 give 208 - 100 - 4 = 104.
	 */
	private float toY(float value) {
		return this.bounds.height() - scaleToHeight(value - this.range.min)
				- this.padding;
	}

	private void drawFill(Canvas canvas) {
		for (int i = 0; i < this.itemCount; i++) {
			fillPaint.setShader(this.fillGradients.get(i));
			// The alpha follows fadeAlpha, which the foreground animation listener sets to 1 when
			// the animation ends.
			fillPaint.setAlpha(Math.round(255 * this.fadeAlpha));
			canvas.drawRect(this.bars.get(i), this.fillPaint);
		}
	}

	/**
	 * Paints the selected bar again over its fill with the highlight gradient, so selectedIndex
	 * must be a valid row.
	 */
	private void drawHighlight(Canvas canvas) {
		this.highlightPaint.setShader(this.highlightGradients
				.get(this.selectedIndex));
		this.highlightPaint.setAlpha(Math.round(255 * this.fadeAlpha));
		canvas.drawRect(this.bars.get(this.selectedIndex), this.highlightPaint);
	}

	@Override
	protected final void computeLayout() {
		super.computeLayout();

		// Clearing first keeps the lists aligned with the rows on every layout pass.
		this.bars.clear();
		this.fillGradients.clear();
		this.shadowGradients.clear();
		this.highlightGradients.clear();
		for (int i = 0; i < this.itemCount; i++) {
			// series.columnId picks the column, and its index selects the cell in each row;
			// MathUtil.toFloat turns that cell into a number.
			ColumnComparator valueColumn = this.dataset.columns
					.get(this.series.columnId);
			Object value = this.dataset.rows.get(i).get(valueColumn.index);
			float stackSum = 0.0F;
			// In Vertical, this bar starts on the sum of the stacked series columns for the row, so it
			// stacks above them.
			if (this.orientation == Orientation.Vertical) {
				stackSum = 0.0F;
				for (BarConfig stacked : this.stackedSeries) {
					ColumnComparator stackedColumn = this.dataset.columns
							.get(stacked.columnId);
					stackSum += MathUtil.toFloat(this.dataset.rows.get(i).get(
							stackedColumn.index));
				}
			}
			float x = barCenterX(i) - this.itemWidth / 2.0F;
			// y is the bar top, after the stacked sum, and yBase is its base at the stacked sum;
			// in Horizontal stackSum stays 0, so the base is at value 0.
			float y = toY(MathUtil.toFloat(value) + stackSum);
			float yBase = toY(stackSum);
			if (this.orientation == Orientation.Horizontal) {
				// In Horizontal, each item is split into groupCount slots and this series takes
				// the slot after the stacked series ones. For example, itemWidth 60, groupCount 3 and two
				// stacked series give barWidth 20 at offset 40.
				this.barWidth = (this.itemWidth / this.groupCount);
				x += this.barWidth * this.stackedSeries.size();
			} else {
				this.barWidth = this.itemWidth;
			}

			LinearGradient fillGradient;
			LinearGradient shadowGradient;
			LinearGradient highlightGradient;
			switch (this.series.barStyle) {
			case BarStyle2: {
				// Horizontal gradient across the bar: the colour channels divided by 1.2, by 2,
				// then whole, at 0, 0.4 and 1 of the width, so a red channel of 240 becomes 200,
				// 120 and 240. Color.argb with 255 drops any alpha the series colour had.
				int[] fillColors = {
						Color.argb(255, (int) Math.round(Color
								.red(this.series.color) / 1.2), (int) Math
								.round(Color.green(this.series.color) / 1.2),
								(int) Math.round(Color.blue(this.series.color) / 1.2)),
						Color.argb(255, Color.red(this.series.color) / 2,
								Color.green(this.series.color) / 2,
								Color.blue(this.series.color) / 2),
						Color.argb(255, Color.red(this.series.color),
								Color.green(this.series.color),
								Color.blue(this.series.color)) };
				float[] fillColorPositions = { 0.0F, 0.4F, 1.0F };

				fillGradient = new LinearGradient(x, y + (yBase - y) / 2.0F, x
						+ this.barWidth, y + (yBase - y) / 2.0F, fillColors,
						fillColorPositions, Shader.TileMode.MIRROR);
				fillGradients.add(fillGradient);

				// Uses the same pattern at darker levels, dividing by 2.4, 4 and 2, with alpha
				// from backgroundAlpha; backgroundAlpha 0.5 gives alpha 128.
				int[] shadowColors = {
						Color.argb(Math.round(255 * this.series.backgroundAlpha),
								(int) Math.round(Color
										.red(this.series.color) / 2.4),
								(int) Math.round(Color
										.green(this.series.color) / 2.4),
								(int) Math.round(Color
										.blue(this.series.color) / 2.4)),
						Color.argb(Math.round(255 * this.series.backgroundAlpha),
								Color.red(this.series.color) / 4,
								Color.green(this.series.color) / 4, Color
										.blue(this.series.color) / 4),
						Color.argb(Math.round(255 * this.series.backgroundAlpha),
								Color.red(this.series.color) / 2,
								Color.green(this.series.color) / 2, Color
										.blue(this.series.color) / 2) };
				float[] shadowColorPositions = { 0.0F, 0.4F, 1.0F };

				shadowGradient = new LinearGradient(x, y + (yBase - y) / 2.0F,
						x + this.barWidth, y + (yBase - y) / 2.0F,
						shadowColors, shadowColorPositions,
						Shader.TileMode.MIRROR);
				this.shadowGradients.add(shadowGradient);

				int highlightColor = Color.argb(255, 255, 255, 255);
				int barColor = Color.argb(255, Color.red(this.series.color),
						Color.green(this.series.color),
						Color.blue(this.series.color));
				// Diagonal gradient from white at the bar's top-left to the series colour at its
				// bottom-right.
				highlightGradient = new LinearGradient(x, y, x + this.barWidth,
						yBase, highlightColor, barColor, Shader.TileMode.MIRROR);
				this.highlightGradients.add(highlightGradient);
				break;
			}
			case BarStyle1: {
				int barColor = Color.argb(255, Color.red(this.series.color),
						Color.green(this.series.color),
						Color.blue(this.series.color));
				int baseColor = Color.argb(255,
						Color.red(this.series.color) / 3,
						Color.green(this.series.color) / 3,
						Color.blue(this.series.color) / 3);
				// Vertical gradient from the full colour at the top to a third of it at the base.
				fillGradient = new LinearGradient(x + this.barWidth / 2.0F, y,
						x + this.barWidth / 2.0F, yBase, barColor, baseColor,
						Shader.TileMode.MIRROR);
				this.fillGradients.add(fillGradient);

				// The shadow runs from a third to an eighth of each channel, with alpha from
				// backgroundAlpha.
				int shadowBaseColor = Color.argb(Math.round(255 * this.series.backgroundAlpha),
						Color.red(this.series.color) / 3,
						Color.green(this.series.color) / 3,
						Color.blue(this.series.color) / 3);
				int shadowEndColor = Color.argb(Math.round(255 * this.series.backgroundAlpha),
						Color.red(this.series.color) / 8,
						Color.green(this.series.color) / 8,
						Color.blue(this.series.color) / 8);
				shadowGradient = new LinearGradient(x + this.barWidth / 2.0F, y,
						x + this.barWidth / 2.0F, yBase, shadowBaseColor,
						shadowEndColor, Shader.TileMode.MIRROR);
				this.shadowGradients.add(shadowGradient);

				int pixelColor = Color.argb(255,
						Color.red(this.series.color),
						Color.green(this.series.color),
						Color.blue(this.series.color));
				int highlightColor = Color.argb(255, 255, 255, 255);
				// The highlight runs from the series colour at the top to white at the base.
				highlightGradient = new LinearGradient(x + this.barWidth / 2.0F,
						y, x + this.barWidth / 2.0F, yBase, pixelColor,
						highlightColor, Shader.TileMode.MIRROR);
				this.highlightGradients.add(highlightGradient);
			}
			}
			// Because scaleToHeight is linear, y plus the value's height lands on yBase: with no
			// stack, value 50 in the toY example gives 104 + 100 = 204 = toY(0).
			RectF bar = new RectF(x, y, x + this.barWidth,
					y + scaleToHeight(MathUtil.toFloat(value)));
			this.bars.add(bar);
		}
	}

	@Override
	public final void setPosition(float x) {
		// Invalidates the old selected bar, lets the base class update selectedIndex, then
		// invalidates the new one, so only those two areas are redrawn; if the index does not
		// change, both rects are the same.
		Rect invalid = new Rect();
		GraphUtils.toRect(invalid, this.bars.get(this.selectedIndex));
		invalidate(invalid);
		super.setPosition(x);
		GraphUtils.toRect(invalid, this.bars.get(this.selectedIndex));
		invalidate(invalid);
	}

	@Override
	protected final void drawForeground(Canvas canvas) {
		drawFill(canvas);
		drawHighlight(canvas);
	}

	/**
	 * Draws the same as the Foreground stage; the alpha animation that setState(Foreground) starts
	 * runs during this stage.
	 */
	@Override
	protected final void drawBeforeForeground(Canvas canvas) {
		drawFill(canvas);
		drawHighlight(canvas);
	}

	@Override
	protected final void drawBackground(Canvas canvas) {
		// The shadow gradients carry backgroundAlpha in their colours.
		fillPaint.setAlpha(255);
		for (int i = 0; i < this.itemCount; i++) {
			fillPaint.setShader(this.shadowGradients.get(i));
			canvas.drawRect(this.bars.get(i), this.fillPaint);
		}
	}
}
