/*
 * Draws a value axis: a unit label turned 90 degrees along the right edge, evenly spaced
 * horizontal grid lines for range.count values from range.start to range.end, optional formatted
 * value labels on the left, and an optional vertical axis line. computeLayout derives the padded
 * plot area and the widest value label, and onDraw relies on both, so layout must come before
 * drawing. Layout also computes gridRect and markerRect. gridRect is the space left for the plot
 * inside the labels and margins, and markerRect is a strip under it. Other views read both through
 * the getters.
 */
package net.soltarel.androidgraph.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import net.soltarel.androidgraph.Scale;
import net.soltarel.androidgraph.config.AxisConfig;
import net.soltarel.androidgraph.widget.BoundedView;
import net.soltarel.androidgraph.xml.GraphUtils;

public final class AxisView extends BoundedView {
	private ChartRange range;
	private AxisConfig config;

	private RectF plotBounds;
	private Paint labelPaint;
	private RectF labelRect;
	private float maxLabelWidth;
	private RectF gridRect;
	private RectF markerRect;
	private Paint valuePaint;
	private RectF valueRect;
	private Paint linePaint;

	public AxisView(Context context, AxisConfig config, ChartRange range) {
		super(context);

		this.config = config;
		this.range = range;

		this.plotBounds = new RectF();

		this.labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(config.unitColor);
		labelPaint.setTypeface(config.unitFont);
		labelPaint.setTextSize(config.unitFontSize);
		labelPaint.setTextAlign(Paint.Align.CENTER);

		this.labelRect = new RectF();
		this.maxLabelWidth = 0.0F;

		this.valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(config.digitalColor);
		valuePaint.setTypeface(config.digitalFont);
		valuePaint.setTextSize(config.digitalFontSize);
		valuePaint.setTextAlign(Paint.Align.RIGHT);

		this.valueRect = new RectF();

		this.gridRect = new RectF();
		this.markerRect = new RectF();

		this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * Values are evenly spaced from start to end: start 0, end 100 and count 5 give 0, 25, 50, 75
	 * and 100 for indices 0 to 4.
	 */
	private float valueAt(int index) {
		return (this.range.end - this.range.start) / (this.range.count - 1)
				* index + this.range.start;
	}

	private String formatValue(float value) {
		return String.format(this.config.digitalFormat, value);
	}

	@Override
	protected final void computeLayout() {
		GraphUtils.applyPadding(this.plotBounds, this.bounds, this.config.margin);

		this.labelRect.set(this.plotBounds.top, this.config.margin.right,
				this.plotBounds.bottom - this.config.indicatorHeight,
				this.config.margin.right + GraphUtils
						.textHeight(this.labelPaint.getFontMetrics()));

		// Finds the widest formatted value, so the value column and the grid start leave room for
		// every label.
		if (this.config.isShowNumber) {
			for (int i = 0; i < this.range.count; i++) {
				float value = valueAt(i);
				String valueString = formatValue(value);
				float valueWidth = this.valuePaint.measureText(valueString);
				if (this.maxLabelWidth < valueWidth) {
					this.maxLabelWidth = valueWidth;
				}
			}
		}

		// edge, 4 dp, matches the padding AbstractChart keeps above and below its plot and widens
		// the grid rect by that much at top and bottom.
		float edge = 4 * Scale.density;
		// The grid starts right of the value labels and ends left of the rotated unit label, whose
		// thickness is labelRect.height().
		this.gridRect.left = (this.layoutBounds.left + this.config.margin.left
				+ this.maxLabelWidth + this.config.axisLineMargin.left + this.config.graphMargin.left);
		this.gridRect.top = (this.layoutBounds.top + this.config.margin.top - edge);
		this.gridRect.right = (this.layoutBounds.right
				- this.config.margin.right - this.labelRect.height()
				- this.config.axisLineMargin.right - this.config.graphMargin.right);
		this.gridRect.bottom = (this.layoutBounds.bottom
				- this.config.margin.bottom - this.config.indicatorHeight + edge);

		// markerRect is a strip indicatorHeight tall and twice as wide, at x 0, with its top edge
		// above the grid bottom.
		this.markerRect.left = 0.0F;
		this.markerRect.top = (this.gridRect.bottom - edge);
		this.markerRect.right = (this.config.indicatorHeight * 2.0F);
		this.markerRect.bottom = (this.markerRect.top + this.config.indicatorHeight);

		this.linePaint.setStrokeWidth(this.config.axisLineWidth);
		this.linePaint.setColor(this.config.axisLineColor);
	}

	public final RectF getGridRect() {
		return this.gridRect;
	}

	public final RectF getMarkerRect() {
		return this.markerRect;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Translating to the right edge and rotating 90 degrees clockwise makes the unit text run
		// downward along that edge; save and restore keep the rest of the drawing unrotated.
		canvas.save();
		canvas.translate(this.bounds.width(), 0.0F);
		canvas.rotate(90.0F, 0.0F, 0.0F);
		GraphUtils.drawTextInRect(canvas, this.labelPaint, this.config.unitText,
				this.labelRect);
		canvas.restore();

		// With no values there are no grid lines, so only a baseline at the bottom of the plot is
		// drawn.
		if (this.range.count == 0) {
			canvas.drawLines(
					new float[] {
							this.config.margin.left + this.maxLabelWidth
									+ this.config.axisLineMargin.left,
							this.bounds.bottom - this.config.margin.bottom
									- this.config.indicatorHeight,
							this.bounds.right - this.config.margin.right
									- this.labelRect.height()
									- this.config.axisLineMargin.right,
							this.bounds.bottom - this.config.margin.bottom
									- this.config.indicatorHeight },
					this.linePaint);
		}
		for (int i = 0; i < this.range.count; i++) {
			float value = valueAt(i);
			String valueString = formatValue(value);

			this.valueRect.set(0.0F, 0.0F, this.maxLabelWidth,
					GraphUtils.textHeight(this.valuePaint.getFontMetrics()));

			// Places the value between min and max on the plot height minus the indicator strip,
			// measured upward from the strip's top: bottom 300, indicatorHeight 20, plot height
			// 280, range 0..100 and value 50 give 300 - 20 - 0.5 * 260 = 150.
			float y = this.plotBounds.bottom
					- this.config.indicatorHeight
					- (value - this.range.min)
					/ (this.range.max - this.range.min)
					* (this.plotBounds.height() - this.config.indicatorHeight);
			// valuePaint is right-aligned, so the labels end at the same x inside a rect
			// maxLabelWidth wide, centred vertically on their line.
			if (this.config.isShowNumber) {
				float x = this.config.margin.left;
				float top = y - this.valueRect.height() / 2.0F;
				this.valueRect.offsetTo(x, top);

				GraphUtils.drawTextInRect(canvas, this.valuePaint, valueString,
						this.valueRect);
			}
			float[] lines = new float[] {
					this.maxLabelWidth + this.config.axisLineMargin.left
							+ this.config.margin.left,
					y,
					this.bounds.right - this.labelRect.height()
							- this.config.axisLineMargin.right
							- this.config.margin.right, y };

			switch (this.config.axisType) {
			case MoreLine:
				canvas.drawLines(lines, this.linePaint);
				break;
			case LessLine: {
				// LessLine keeps every round(sqrt(count))-th line, so count 9 draws i = 0, 3 and
				// 6. MoreLine draws every line, and any other axis type draws none.
				if (i % (int) Math.round(Math.sqrt(this.range.count)) != 0) {
					continue;
				}
				canvas.drawLines(lines, this.linePaint);
				break;
			}
			}
		}
		// The vertical axis line sits where the grid lines start and runs from the plot top down
		// to the indicator strip.
		if (this.config.isShowYAxis) {
			canvas.drawLines(new float[] {
					this.plotBounds.left + this.maxLabelWidth
							+ this.config.axisLineMargin.left,
					this.plotBounds.top,
					this.plotBounds.left + this.maxLabelWidth
							+ this.config.axisLineMargin.left,
					this.plotBounds.bottom - this.config.indicatorHeight },
					this.linePaint);
		}
	}
}
