/*
 * Builds a scrolling data table from a QueryTable and a GraphConfig. The constructor sets up the
 * header and body paints, measures every column once in measureTable, and adds a corner cell,
 * header strip, body and border overlay as children. onLayout places the children from the
 * measured sizes, and onDraw clips the whole group to a rounded rectangle. The children read this
 * class's fields and scratch objects directly, so those must be filled in before layout and
 * drawing.
 */
package net.soltarel.androidgraph.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import net.soltarel.androidgraph.config.BarConfig;
import net.soltarel.androidgraph.config.GraphConfig;
import net.soltarel.androidgraph.data.ColumnComparator;
import net.soltarel.androidgraph.data.QueryTable;
import net.soltarel.androidgraph.xml.GraphUtils;

public final class TableView extends FrameLayout {
	public int rowCount;

	public int columnCount;

	/**
	 * Cumulative right edge of each column from the table's left; entry 0 is the width of the
	 * fixed first column.
	 */
	public float[] columnOffsets;

	/**
	 * Cell bounds one row high. Entry 0 starts at x 0, and entries from 1 on are measured from the
	 * end of column 0, i.e. in the scrolled area's own coordinates.
	 */
	public RectF[] cellRects;

	public float firstColumnWidth;

	public float headerHeight;

	public float bodyHeight;

	public QueryTable data;

	public Paint headerPaint;

	public Paint bodyPaint;

	public Paint measurePaint;

	/**
	 * Besides drawing the border, measureTable uses this paint as scratch to load each bar's
	 * fonts.
	 */
	public Paint borderPaint;

	public GraphConfig style;

	public RectF headerRect;

	/**
	 * Scratch rectangles and path shared with the child views. Each user sets them before use, so
	 * their values mean nothing between draws.
	 */
	RectF boundsRect = new RectF();

	RectF arcRect = new RectF();

	Path clipPath = new Path();

	public boolean barMode = false;

	/**
	 * Cleared by RefreshAnimationListener when an animation ends.
	 */
	public boolean animating = false;

	HeaderScrollView headerView;

	BodyView bodyView;

	private HeaderCornerView cornerView;

	private BorderView borderView;

	public Context context;

	public int selectedColumn = 0;

	public int sortedColumn = 0;

	public TableView(Context context, GraphConfig style, QueryTable data) {
		super(context);
		this.context = context;
		this.data = data;
		this.style = style;

		// setLayerType exists only from Honeycomb on. The software layer lets the shape shadows
		// and clipPath used in drawing render where hardware acceleration lacks them.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		BarConfig barConfig;
		int flags;

		// Initialize paints that will be re-used.
		barConfig = this.style.scrollConfig;
		flags = Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG;
		this.bodyPaint = new Paint(flags);
		this.bodyPaint.setTypeface(barConfig.dataFont);
		this.bodyPaint.setTextSize(barConfig.dataFontSize);
		this.bodyPaint.setColor(barConfig.dataFontColor);
		GraphUtils.applyTextAlign(this.bodyPaint, barConfig, data);

		this.headerPaint = new Paint(flags);
		this.headerPaint.setTypeface(barConfig.headerFont);
		this.headerPaint.setTextSize(barConfig.headerFontSize);
		this.headerPaint.setColor(barConfig.headerFontColor);
		GraphUtils.applyTextAlign(this.headerPaint, barConfig, data);

		this.borderPaint = new Paint(flags);
		this.measurePaint = new Paint(flags);

		// measureTable reads the header and body paint metrics, so it must follow their setup; the
		// child views are built after it.
		this.measureTable();

		this.headerView = new HeaderScrollView(this.context, this);
		this.bodyView = new BodyView(this.context, this);
		this.cornerView = new HeaderCornerView(this, this.context);
		this.borderView = new BorderView(this, this.context);

		// Add the child views to this view group
		// and assign some IDs.
		this.cornerView.setId(10);
		this.headerView.setId(20);
		this.bodyView.setId(30);
		this.addView(this.cornerView);
		this.addView(this.headerView);
		this.addView(this.bodyView);
		this.addView(this.borderView);
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Requires at least one data row and at least columnCount − 1 entries in style.bars. Each
	 * width is the widest of the column's header title and all of its formatted values, plus left
	 * and right margins. headerHeight and bodyHeight become the tallest line plus margins across
	 * all columns.
	 */
	private void measureTable() {
		// Measure the size of every column
		// since each table columns will be
		// a different size based on the data.
		this.rowCount = this.data.rows.size();
		this.columnCount = this.data.rows.get(0).size();
		BarConfig barConfig;
		float[] widths = new float[this.columnCount];

		this.columnOffsets = new float[this.columnCount];
		this.cellRects = new RectF[this.columnCount];
		this.headerRect = new RectF();

		barConfig = this.style.scrollConfig;
		this.headerHeight = (this.headerPaint.descent() - this.headerPaint
				.ascent())
				+ barConfig.headerMargin.top + barConfig.headerMargin.bottom;
		this.bodyHeight = (this.bodyPaint.descent() - this.bodyPaint.ascent())
				+ barConfig.dataMargin.top + barConfig.dataMargin.bottom;
		widths[0] = this.headerPaint.measureText(barConfig.columnName);
		widths[0] += barConfig.headerMargin.left + barConfig.headerMargin.right;
		// Column 0's values come from scrollConfig's columnId, which need not be the first data
		// column.
		ColumnComparator firstColumn = this.data.columns.get(barConfig.columnId);
		float textWidth;
		float lineHeight;

		for (int i = 0; i < this.rowCount; i++) {
			textWidth = this.bodyPaint.measureText(ColumnComparator.format(
					barConfig.format, this.data.rows.get(i).get(firstColumn.index)))
					+ barConfig.dataMargin.left + barConfig.dataMargin.right;

			if (textWidth > widths[0]) {
				widths[0] = textWidth;
			}
		}

		this.firstColumnWidth = widths[0];
		this.cellRects[0] = new RectF();

		// k trails i by one because scrollConfig, not bars, describes column 0.
		for (int i = 1, k = 0; i < this.columnCount; i++, k++) {
			this.cellRects[i] = new RectF();
			barConfig = this.style.bars.get(k);

			ColumnComparator column = this.data.columns.get(barConfig.columnId);
			this.borderPaint.setTypeface(barConfig.headerFont);
			this.borderPaint.setTextSize(barConfig.headerFontSize);
			this.borderPaint.setColor(barConfig.headerFontColor);
			lineHeight = (this.borderPaint.descent() - this.borderPaint.ascent())
					+ barConfig.headerMargin.top + barConfig.headerMargin.bottom;

			if (lineHeight > this.headerHeight) {
				this.headerHeight = lineHeight;
			}

			widths[i] = this.borderPaint.measureText(barConfig.columnName)
					+ barConfig.headerMargin.left + barConfig.headerMargin.right;
			this.borderPaint.setTypeface(barConfig.dataFont);
			this.borderPaint.setTextSize(barConfig.dataFontSize);
			this.borderPaint.setColor(barConfig.dataFontColor);
			lineHeight = (this.borderPaint.descent() - this.borderPaint.ascent())
					+ barConfig.dataMargin.top + barConfig.dataMargin.bottom;

			if (lineHeight > this.bodyHeight) {
				this.bodyHeight = lineHeight;
			}

			for (int j = 0; j < this.rowCount; j++) {
				String text = ColumnComparator.format(barConfig.format,
						this.data.rows.get(j).get(column.index));
				textWidth = this.borderPaint.measureText(text) + barConfig.dataMargin.left
						+ barConfig.dataMargin.right;

				if (textWidth > widths[i]) {
					widths[i] = textWidth;
				}
			}
		}

		// Example: widths 60, 40 and 50 give offsets 60, 100 and 150, and cell x-ranges 0–60, 0–40
		// and 40–90.
		this.columnOffsets[0] = widths[0];
		this.cellRects[0].set(0, 0, this.columnOffsets[0], this.bodyHeight);

		for (int i = 1; i < this.columnCount; i++) {
			this.columnOffsets[i] = this.columnOffsets[i - 1] + widths[i];
			this.cellRects[i].set(this.columnOffsets[i - 1]
					- this.columnOffsets[0], 0, this.columnOffsets[i]
					- this.columnOffsets[0], this.bodyHeight);
		}

		for (int i = 0; i < this.columnCount; i++) {
			Log.e("TableView", "parseData  i == " + i + "    w == " + widths[i]);
		}

		for (int i = 0; i < this.columnCount; i++) {
			Log.e("TableView", "parseData  i == " + i + "    xs == "
					+ this.columnOffsets[i]);
		}

		for (int i = 0; i < this.columnCount; i++) {
			Log.e("TableView", "parseData  i == " + i + "    rect == "
					+ this.cellRects[i]);
		}

		Log.e("TableView", "parseData    mFirstWidth == " + this.firstColumnWidth);
		Log.e("TableView", "parseData    mBodyHeight == " + this.bodyHeight);
		Log.e("TableView", "parseData    mHeaderHeight == " + this.headerHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int w = this.getWidth();
		int h = this.getHeight();
		// Same radius rule as BorderView, so the clip matches the drawn frame.
		float r = java.lang.Math.min(w, h) / 40.f;

		this.boundsRect.set(0.f, 0.f, w, h);

		this.clipPath.reset();
		this.clipPath.addRoundRect(this.boundsRect, r, r, Path.Direction.CW);
		// There is no save/restore around the clip, so it stays in force while the children draw
		// afterward in the same pass.
		canvas.clipPath(this.clipPath);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		Log.e("TableView", "onLayout  l == " + l + "    t == " + t
				+ "    r == " + r + "    b == " + b);

		// Sizes are cut down to whole pixels. The 1-pixel offsets leave a one-pixel frame around
		// the corner, header and body views.
		int mHeaderHeight = (int) this.headerHeight;
		int mSplitColumnWidth = (int) this.columnOffsets[0];

		this.headerRect.set(mSplitColumnWidth + 1, 0, r - l, mHeaderHeight);

		this.cornerView.layout(1, 1, mSplitColumnWidth, mHeaderHeight);
		this.headerView.layout(mSplitColumnWidth + 1, 1, r - l - 1,
				mHeaderHeight);
		Log.e("TableView", "onLayout  mHeaderScr  l == "
				+ (mSplitColumnWidth + 1) + "    t == 1" + "    r == "
				+ (r - l - 1) + "    b == " + (mHeaderHeight));

		// Child coordinates are relative to this view, hence r − l and b − t.
		this.bodyView.layout(1, mHeaderHeight + 1, r - l - 1, b - t - 1);

		// The border view was added last, so it draws above the other children.
		this.borderView.layout(0, 0, (r - l), b - t);
		Log.e("TableView", "onLayout  mBody  l == " + 1 + "    t == "
				+ (mHeaderHeight + 1) + "    r == " + (r - l - 1)
				+ "    b == " + (b - t - 1));
	}
}
