/*
 * Builds a combined axis chart from a QueryTable. It creates one bar or line view per configured
 * series over a shared value axis, plus a two-line title and a slider for choosing the row. The
 * constructor computes a ChartRange from the data, adds the views and calls refresh. onLayout then
 * places the title, axis, series and slider, and brings the selected series to the front.
 * selectedIndex (the series) and selectedRow (the row) are package-visible state:
 * SelectionListener and SeriesSliderListener change them and then call refresh.
 */
package net.soltarel.androidgraph.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.soltarel.androidgraph.config.BarConfig;
import net.soltarel.androidgraph.config.GraphConfig;
import net.soltarel.androidgraph.data.ColumnComparator;
import net.soltarel.androidgraph.data.ColumnType;
import net.soltarel.androidgraph.data.QueryTable;
import net.soltarel.androidgraph.chart.AbstractChart;
import net.soltarel.androidgraph.chart.AxisView;
import net.soltarel.androidgraph.chart.BarChartView;
import net.soltarel.androidgraph.chart.ChartRange;
import net.soltarel.androidgraph.chart.LineGraphView;
import net.soltarel.androidgraph.chart.SliderBounds;
import net.soltarel.androidgraph.chart.SliderView;
import net.soltarel.androidgraph.style.DrawLayer;
import net.soltarel.androidgraph.style.Orientation;
import net.soltarel.androidgraph.widget.DualTextLabel;
import net.soltarel.androidgraph.xml.GraphUtils;

public final class ChartView extends GraphPanel {
	/**
	 * When false, every view field below stays null and onLayout returns right after the base
	 * layout.
	 */
	private boolean hasAxis;

	private QueryTable dataTable;

	/**
	 * Index of the highlighted series in both graph.bars and seriesViews.
	 */
	int selectedIndex;
	/**
	 * Storage index into dataTable.rows shown in the title; it is used directly, not mapped
	 * through order.
	 */
	int selectedRow;
	private int rowCount;
	int seriesCount;

	List<AbstractChart> seriesViews;
	/**
	 * The same list object is passed to each BarChartView before that bar is appended to it.
	 */
	private List<BarConfig> axisColumns;
	/**
	 * Per-row total of the bar-style series, filled only for vertical orientation.
	 */
	private List<Number> sums;
	private RectF titleRect, axisRect;
	private DualTextLabel titleView;
	SliderView selectorView;
	private AxisView axisView;
	private SliderBounds selectionInfo;

	public ChartView(Context context, GraphConfig config, QueryTable table) {
		super(context, config);

		dataTable = table;

		// Axis charts are built only when the table has rows and every series maps to an Int or
		// Float column. Otherwise no chart views are created and onLayout adds nothing.
		if (graph.bars == null || graph.bars.size() == 0 || dataTable.rows.size() == 0) {
			hasAxis = false;
		} else {
			hasAxis = true;

			for (BarConfig bar : graph.bars) {
				ColumnComparator comparator = dataTable.columns
						.get(bar.columnId);
				if (comparator.type != ColumnType.Float
						&& comparator.type != ColumnType.Int) {
					Log.e(this.getClass().getName(), String.format(
							"Axis View Column must be a number type:%s",
							bar.columnId));
					hasAxis = false;
					break;
				}
			}
		}

		if (hasAxis) {
			rowCount = dataTable.rows.size();

			selectedIndex = 0;
			selectedRow = 0;
			seriesCount = graph.bars.size();

			seriesViews = new ArrayList<AbstractChart>();
			axisColumns = new ArrayList<BarConfig>();
			titleRect = new RectF();
			titleView = new DualTextLabel(context, graph.labelConfig);
			// Views are added as title, axis, series and then slider, which sets their starting
			// drawing order.
			addView(titleView);

			axisRect = new RectF();

			ChartRange range = computeRange();

			axisView = new AxisView(context, graph.axisConfig, range);
			addView(axisView);

			// Counted in advance so that each BarChartView receives the total number of bar
			// series.
			int barCount = 0;
			for (BarConfig bar : graph.bars) {
				if (GraphUtils.isBarStyle(bar.barStyle)) {
					barCount++;
				}
			}

			for (BarConfig bar : graph.bars) {
				AbstractChart chartView;
				if (GraphUtils.isBarStyle(bar.barStyle)) {
					chartView = new BarChartView(context, bar, range,
							axisColumns, graph.barOrientation, barCount,
							dataTable);
					axisColumns.add(bar);
				} else {
					chartView = new LineGraphView(context, bar, range,
							dataTable);
				}
				// All series start in the background; onLayout moves the selected one to the
				// foreground.
				chartView.setState(DrawLayer.Background);
				chartView.setListener(new SelectionListener(this));

				seriesViews.add(chartView);
				addView(chartView);
			}

			selectionInfo = new SliderBounds();
			selectorView = new SliderView(context);
			selectorView.setListener(new SeriesSliderListener(this));
			addView(selectorView);

			refresh();
		}
	}

	/**
	 * Writes the selected row's x value, and the selected series' name and value, into the title.
	 * The top right shows the row's bar total only for vertical bars when barSize is at least 2,
	 * and is blank otherwise.
	 */
	final void refresh() {
		if (dataTable == null) {
			titleView.setTopColor(Color.RED);
			titleView.setTopLeftText("没有数据");
		} else {
			BarConfig bar = graph.bars.get(selectedIndex);
			// Values are fetched through each comparator's index into the stored row.
			ColumnComparator xComparator = dataTable.columns.get(graph.xAxisId);
			ColumnComparator barComparator = dataTable.columns
					.get(bar.columnId);

			titleView.setTopColor(Color.WHITE);
			titleView.setBottomColor(bar.color);

			titleView.setTopLeftText(ColumnComparator.format(graph.xAxisFormat,
					dataTable.rows.get(selectedRow).get(xComparator.index)));
			titleView.setBottomLeftText(bar.columnName);
			
			if (GraphUtils.isBarStyle(bar.barStyle)
					&& graph.barOrientation == Orientation.Vertical
					&& graph.barSize >= 2) {
				// sums is filled here because this branch requires vertical orientation, the only
				// case in which computeRange builds it.
				titleView
						.setTopRightText(ColumnComparator.format(bar.format,
								sums.get(selectedRow)));
			} else {
				titleView.setTopRightText("");
			}
			
			
			titleView.setBottomRightText(ColumnComparator.format(bar.format,
					dataTable.rows.get(selectedRow).get(barComparator.index)));
			

			titleView.invalidate();
		}
	}

	/**
	 * Widens range to include an Integer or Float value; anything else, including null, is
	 * skipped.
	 */
	private static void updateRange(Object value, ChartRange range) {
		if (value instanceof Integer) {
			float data = (Integer) value;
			if (range.min > data)
				range.min = data;
			if (range.max < data)
				range.max = data;
		} else if (value instanceof Float) {
			float data = (Float) value;
			if (range.min > data)
				range.min = data;
			if (range.max < data)
				range.max = data;
		}
	}

	private ChartRange computeRange() {
		// With vertical orientation, bar series are stacked, so the range uses each row's total
		// over the bar series. For example, bars of 3 and 4 in one row give 7. Line series still
		// use their own values.
		if (graph.barOrientation == Orientation.Vertical) {
			sums = new ArrayList<Number>();
			for (int row = 0; row < rowCount; row++) {
				float sum = 0;
				for (int col = 0; col < seriesCount; col++) {
					BarConfig bar = graph.bars.get(col);
					ColumnComparator comparator = dataTable.columns
							.get(bar.columnId);
					if (GraphUtils.isBarStyle(bar.barStyle)) {
						Object data = dataTable.rows.get(row).get(
								comparator.index);

						if (data instanceof Integer) {
							sum += (Integer) data;
						} else if (data instanceof Float) {
							sum += (Float) data;
						} else if (data instanceof Double) {
							sum = (float) ((Double) data + sum);
						}
					}
				}
				sums.add(sum);
			}
		}

		ChartRange range = new ChartRange();
		range.gap = graph.axisConfig.groupMargin;
		range.min = Float.MAX_VALUE;
		range.max = -Float.MAX_VALUE;
		range.count = 0;

		// Without rows, the range keeps its MAX_VALUE/-MAX_VALUE starting values and zero ticks.
		if (rowCount == 0) {
			return range;
		}

		for (int row = 0; row < rowCount; row++) {
			for (int col = 0; col < seriesCount; col++) {
				BarConfig bar = graph.bars.get(col);
				ColumnComparator comparator = dataTable.columns
						.get(bar.columnId);

				if (graph.barOrientation == Orientation.Vertical
						&& GraphUtils.isBarStyle(bar.barStyle)) {
					updateRange(sums.get(row), range);
				} else {
					updateRange(dataTable.rows.get(row).get(comparator.index),
							range);
				}
			}
		}

		boolean hasBar = false;
		for (BarConfig bar : graph.bars) {
			if (GraphUtils.isBarStyle(bar.barStyle)) {
				hasBar = true;
			}
		}

		// Bars need a zero baseline, so a positive minimum drops to 0. A zero-width range is
		// widened so that the log10 below has a positive argument.
		if (hasBar && range.min > 0) {
			range.min = 0;
			if (range.max - range.min < Float.MIN_NORMAL) {
				range.max += 2.5f;
			}
		} else {
			// A flat range, for example all values 4, becomes 1.5 to 6.5.
			if (range.max - range.min < Float.MIN_NORMAL) {
				range.min -= 2.5f;
				range.max += 2.5f;
			}
		}

		// tick step is 1, 2 or 5 times a power of ten, giving at most 10 steps
		float multipliers[] = { 1f, 2f, 5f };
		// unit starts at a tenth of the range's power of ten: a width of 37 gives log10 about
		// 1.57, floor 1, so unit 1.
		float unit = (float) Math.pow(10.0,
				Math.floor(Math.log10(range.max - range.min)) - 1);
		float delta;
		int i = 0;

		delta = multipliers[i] * unit;

		// For width 37, steps of 1 and 2 give 37 and 18.5 intervals, both over 10, so a step of 5
		// (7.4 intervals) is chosen.
		while ((range.max - range.min) / delta > 10) {
			if (++i > 2) {
				i = 0;
				unit *= 10;
			}
			delta = multipliers[i] * unit;
		}

		// start and end are the first and last multiples of delta inside min..max: for min 0, max
		// 37 and delta 5 this gives 0 to 35, so 8 ticks.
		range.start = (float) (Math.ceil(range.min / delta) * delta);
		range.end = (float) (Math.floor(range.max / delta) * delta);
		range.count = Math.round((range.end - range.start) / delta) + 1;
		// A lone tick gets a second one a step below it.
		if (range.count == 1) {
			range.start -= delta;
			range.count = 2;
		}

		// start can only fall below min after the single-tick shift above, so min is lowered to
		// keep that tick on the axis.
		if (range.min > range.start) {
			range.min = range.start;
		}
		return range;
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// The order below matters: the title first, then the axis below the title, then the series
		// inside the axis grid, then the slider, which needs the selected series' bar positions.
		super.onLayout(changed, left, top, right, bottom);

		if (!hasAxis) {
			return;
		}

		GraphUtils.applyPadding(titleRect, borderBox.getLayoutBounds(),
				graph.borderConfig.margin);
		titleView.setBoundsRect(titleRect);

		GraphUtils.applyPadding(axisRect, borderBox.getLayoutBounds(),
				graph.borderConfig.margin);
		// The axis begins where the title's laid-out box ends.
		axisRect.top = titleView.getLayoutBounds().bottom;
		axisView.setBoundsRect(axisRect);

		RectF bounds = axisView.getGridRect();

		for (int i = 0; i < seriesViews.size(); i++) {
			AbstractChart seriesView = seriesViews.get(i);
			seriesView.setBoundsRect(bounds);
		}

		AbstractChart seriesView = seriesViews.get(selectedIndex);

		if (seriesView != null) {
			// The slider travels between the centers of the first and last bars, offset by the
			// series' left edge.
			selectionInfo.min = seriesView.barCenterX(0);
			selectionInfo.max = seriesView.barCenterX(rowCount - 1);
			selectionInfo.offset = seriesView.getLayoutBounds().left;

			selectorView.setBounds(selectionInfo);
			selectorView.color = graph.bars.get(selectedIndex).color;
			selectorView.setBoundsRect(axisView.getMarkerRect());

			// The thumb is placed on the selected row, and the series then takes its position from
			// the slider's value so the two agree.
			selectorView.setThumbX(seriesView.barCenterX(selectedRow));

			seriesView.setState(DrawLayer.Foreground);
			seriesView.setPosition(selectorView.getValue());

			// Moving the view to the end of the child list draws the selected series above the
			// others, including the slider.
			bringChildToFront(seriesView);
		}
	}
}
