/*
 * Draws a pie chart of one numeric column, with slice names from a second column, a details label
 * for the selected slice, the column total at the centre and a needle. The constructor validates
 * the table, sums the values, assigns palette colours and creates the child views. PieChart
 * reports taps back through onSliceSelected, which rewrites the label. onLayout stacks the label
 * at the top and the pie below it. When the table is missing, empty or not numeric, only the base
 * title and border exist and layout stops after the base pass.
 */
package net.soltarel.androidgraph.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;

import net.soltarel.androidgraph.config.GraphConfig;
import net.soltarel.androidgraph.data.ColumnComparator;
import net.soltarel.androidgraph.data.ColumnType;
import net.soltarel.androidgraph.data.QueryTable;
import net.soltarel.androidgraph.gauge.NeedleView;
import net.soltarel.androidgraph.gauge.OnSliceSelectedListener;
import net.soltarel.androidgraph.gauge.PieCenterLabel;
import net.soltarel.androidgraph.gauge.PieChart;
import net.soltarel.androidgraph.gauge.PieView;
import net.soltarel.androidgraph.widget.DualTextLabel;
import net.soltarel.androidgraph.xml.GraphUtils;
import net.soltarel.androidgraph.xml.Padding;

public final class PieGraphView extends GraphPanel implements OnSliceSelectedListener {
    private int count;
    private QueryTable data;
    private RectF labelBounds;
    private int[] colors;
    private DualTextLabel titleLabel;
    private RectF pieBounds;
    private RectF pieChartBounds;
    private PieChart pieChart;
    private ColumnComparator labelColumn;
    private Padding padding;
    private NeedleView needle;
    private PieView pieBackground;
    private RectF summaryBounds;
    private RectF totalBounds;
    private PieCenterLabel totalView;
    /**
     * Sum of every row's value, shown in the centre and used as the percentage denominator.
     */
    public Float total;
    private ColumnComparator valueColumn;
    /**
     * Set once in the constructor, and gates both child creation and layout.
     */
    private boolean valid;

    public PieGraphView(Context context, GraphConfig graphConfig, QueryTable queryTable) {
        super(context, graphConfig);
        this.data = queryTable;
        
        if (this.data == null) {
        	this.valid = false;
        } else {
        	this.count = this.data.rows.size();
        	// yAxisId selects the value column; its type decides whether a pie can be drawn.
        	ColumnComparator col = this.data.columns.get(this.graph.yAxisId);
        	// Only Float or Int value columns with rows can be summed into slices. An empty table or
        	// any other type leaves the panel with just its base views.
        	this.valid = this.count > 0 && (col.type == ColumnType.Float || col.type == ColumnType.Int);
        }
        
        if (!this.valid) {
        	return;
        }
        
        this.colors = new int[this.count];
        this.valueColumn = this.data.columns.get(this.graph.yAxisId);
        this.labelColumn = this.data.columns.get(this.graph.xAxisId);
        this.total = 0F;
        
        // Restarts the shared palette so that each pie's first slice gets the first palette
        // colour; with four colours, five rows get orange, red, blue, green, orange.
        GraphUtils.resetColors();
        
        for (int i = 0; i < this.count; i++) {
        	this.colors[i] = GraphUtils.nextColor();
        	// Int and Float cells are both read through Number, and the total is accumulated as
        	// float.
        	Number value = (Number) this.data.rows.get(i).get(this.valueColumn.index);
        	this.total = this.total + value.floatValue();
        }
        
        // Keeps the first and last slice colours distinct. With five rows the last slice gets red
        // in place of a repeated orange, and with a single row the one slice also gets red.
        if (this.colors[0] == this.colors[this.colors.length - 1]) {
        	this.colors[this.colors.length - 1] = GraphUtils.nextColor();
        }
        
        this.labelBounds = new RectF();
        this.titleLabel = new DualTextLabel(context, this.graph.labelConfig);
        addView(this.titleLabel);
        
        // Must come after the loop, since showSlice reads colors and total; it starts with the
        // first row shown.
        showSlice(0);
        
        this.summaryBounds = new RectF();
        this.pieBounds = new RectF();
        this.pieBackground = new PieView(context, this.graph.yAxisConfig);
        addView(this.pieBackground);

        this.pieChartBounds = new RectF();
        
        // A scale of 1 uses sliceMargin unchanged on all four sides.
        this.padding = new Padding(this.graph.yAxisConfig.sliceMargin, 1.0F);
        
        // PieChart receives the same colors array, so each slice matches its label colour, and the
        // same indicatorDegree as the needle.
        this.pieChart = new PieChart(context, this.graph.xAxisConfig, queryTable, this.colors, this.valueColumn, this.graph.yAxisConfig.indicatorDegree);
        this.pieChart.setOnSliceSelectedListener(this);
        addView(this.pieChart);

        this.totalBounds = new RectF();
        // Float.toString is used here, so a total of 10 shows as 10.0.
        this.totalView = new PieCenterLabel(context, this.graph.legendConfig, this.total.toString());
        addView(this.totalView);
        this.needle = new NeedleView(context, this.graph.yAxisConfig.indicatorDegree);
        addView(this.needle);
    }

    /**
     * Fills the label's top line with the slice colour and its formatted name, and its bottom line
     * with the share of the total and the formatted value.
     */
    private void showSlice(int slice) {
        this.titleLabel.setTopColor(this.colors[slice]);
        
        this.titleLabel.setTopLeftText(ColumnComparator.format(this.graph.xAxisFormat, this.data.rows.get(slice).get(this.labelColumn.index)));
        this.titleLabel.setTopRightText("");
        
        Number num = (Number) this.data.rows.get(slice).get(this.valueColumn.index);
        
        this.titleLabel.setBottomColor(Color.WHITE);

        // The share is rounded to a whole percent, so 25 of 80 shows as 31%; a zero total gives a
        // float NaN or infinity instead of an exception.
        String percentValue = String.format("%.0f%%", (num.floatValue() / this.total.floatValue()) * 100f);
        this.titleLabel.setBottomLeftText(percentValue);

        this.titleLabel.setBottomRightText(ColumnComparator.format(this.graph.yAxisFormat, num));
        this.titleLabel.invalidate();
    }

    public final @Override void onSliceSelected(int slice) {
        showSlice(slice);
    }

    protected final @Override void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	super.onLayout(changed, left, top, right, bottom);

        // Without a numeric value column no pie views were created
        if (!this.valid) {
        	return;
        }
        
        // The label is first given the whole inner border area; its reported bounds then decide
        // where the summary starts.
        GraphUtils.applyPadding(labelBounds, this.borderBox.getLayoutBounds(), this.graph.borderConfig.margin);
        this.titleLabel.setBoundsRect(labelBounds);
        
        GraphUtils.applyPadding(summaryBounds, this.borderBox.getLayoutBounds(), this.graph.borderConfig.margin);
        // The summary area begins where the label actually ended.
        summaryBounds.top = this.titleLabel.getLayoutBounds().bottom;

        // Nesting runs summary, then the pie background inset by the y-axis margin, then the chart
        // inset by the slice margin.
        GraphUtils.applyPadding(pieBounds, summaryBounds, this.graph.yAxisConfig.margin);
        this.pieBackground.setBoundsRect(pieBounds);

        GraphUtils.applyPadding(pieChartBounds, pieBounds, this.padding);
        this.pieChart.setBoundsRect(pieChartBounds);

        // The centre label is a square of side 0.66 × radius around the pie background's centre.
        // pieBackground.center is relative to pieBounds, hence the offset. For example, radius 100
        // gives a 66 px square.
        totalBounds.left = pieBounds.left + this.pieBackground.center.x - this.pieBackground.radius * 0.33F;
        totalBounds.top = pieBounds.top + this.pieBackground.center.y - this.pieBackground.radius * 0.33F;
        totalBounds.right = totalBounds.left + this.pieBackground.radius * 0.33F * 2f;
        totalBounds.bottom = totalBounds.top + this.pieBackground.radius * 0.33F * 2f;

        this.totalView.setBoundsRect(totalBounds);
        // The needle overlays the whole summary area below the label.
        this.needle.setBoundsRect(summaryBounds);
    }
}
