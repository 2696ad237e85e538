/*
 * Paints the scrollable part of the table body inside BodyScrollView, in one of two modes chosen
 * by the shared state.barMode flag. In table mode it fills alternating row bands and then writes
 * every column after the first as text. In bar mode it draws one horizontal bar per row for the
 * selected column, scaled against that column's maximum. All geometry, paints and data come from
 * the TableView reached through bodyScroll, and the bars start at the shared lastScrollX so they
 * stay at the visible left edge while scrolled.
 */
package net.soltarel.androidgraph.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.soltarel.androidgraph.config.BarConfig;
import net.soltarel.androidgraph.data.ColumnComparator;
import net.soltarel.androidgraph.data.ColumnType;
import net.soltarel.androidgraph.data.MathUtil;
import net.soltarel.androidgraph.data.QueryTable;
import net.soltarel.androidgraph.xml.GraphUtils;

import java.util.List;

// 可以滚动的数据表格的 DrawView
final class BodyDrawView
        extends View
{

    final BodyScrollView bodyScroll;

    public BodyDrawView(BodyScrollView scrollView, Context context)
    {
        super(context);
        bodyScroll = scrollView;
        setBackgroundColor(bodyScroll.state.style.evenLineColor);
    }

    /**
     * Table mode only. Column 0 is drawn by BodyColumnView, so column i uses bars[i - 1].
     */
    private void drawCells(Canvas canvas)
    {
        if (!bodyScroll.state.barMode) {
            Paint paint = bodyScroll.state.measurePaint;
            float cellHeight = bodyScroll.state.bodyHeight;
            RectF cellRect = new RectF();
            // The number of columns follows the first row's size. Text styling is applied to the
            // shared measurePaint before each column, and the row loop moves the rect down one
            // bodyHeight per row.
            for (int i = 1; i < bodyScroll.columnCount; i++) {
                BarConfig barConfig = bodyScroll.state.style.bars.get(i - 1);
                ColumnComparator column = bodyScroll.state.data.columns.get(barConfig.columnId);
                bodyScroll.applyStyle(barConfig, paint);
                GraphUtils.applyPadding(cellRect, bodyScroll.state.cellRects[i], barConfig.dataMargin);
                for (int row = 0; row < bodyScroll.state.data.rows.size(); row++) {
                    String num = ColumnComparator.format(barConfig.format, bodyScroll.state.data.getValue(row, column.index));
                    GraphUtils.drawTextInRect(canvas, paint, num, cellRect);
                    cellRect.top += cellHeight;
                    cellRect.bottom += cellHeight;
                }
            }
        }
    }

    /**
     * Bar mode: selectedColumn holds the selected column's index.
     */
    private void drawBars(Canvas canvas) {
        QueryTable queryTable = this.bodyScroll.state.data;
        int columnId = this.bodyScroll.state.selectedColumn;
        ColumnComparator column = queryTable.getColumn(columnId);
        float maxValue = .0f;
        // The maximum is found with the column's own comparator. For string columns maxValue stays 0
        // and no bars are drawn.
        if (column != null && column.type != ColumnType.String) {
            // Starts from the first row, so at least one row is required; any later row that
            // compares greater replaces it.
            List<Object> maxRow  = queryTable.rows.get(0);
            for (List<Object> row : queryTable.rows) {
                if (column.compareRows(maxRow, row) < 0) {
                    maxRow = row;
                }
            }
            maxValue = MathUtil.toFloat(maxRow.get(columnId));
        }
        // Bars are drawn only in bar mode and only for a positive maximum, which also keeps the
        // rate below from dividing by zero.
        if (!(maxValue <= 0) && this.bodyScroll.state.barMode) {
            BarConfig barConfig = this.bodyScroll.state.style.bars.get(this.bodyScroll.state.selectedColumn - 1);
            // Usable bar length is the header width minus the bar margins. With a 300 px header
            // and 10 px margins on each side, width is 280; a maximum of 140 gives rate 2, so a
            // value of 35 draws a 70 px bar.
            float width = ((this.bodyScroll.state.headerRect.right - this.bodyScroll.state.headerRect.left)
                    - barConfig.barMargin.left) - barConfig.barMargin.right;
            float rate = width / maxValue;
            int rowCount = queryTable.rows.size();
            float cellHeight = this.bodyScroll.state.bodyHeight;
            Paint paint = this.bodyScroll.state.borderPaint;
            int darkColor = GraphUtils.darken(barConfig.barColor);

            // The left edge is the current horizontal scroll offset. The right edge is overwritten
            // for each row, and top and bottom start at the first row before the margin is
            // applied.
            RectF barRect = new RectF(this.bodyScroll.lastScrollX, 0.0f,0.0f, cellHeight );

            GraphUtils.applyPadding(barRect, barRect, barConfig.barMargin);

            for (int row = 0; row < rowCount; row++) {
                barRect.right = barRect.left + (rate * MathUtil.toFloat(queryTable.getValue(row, columnId)));
                RectF darkRect = new RectF(barRect);
                // The lower half of each bar is painted again in the darker shade.
                darkRect.top = barRect.top + ((barRect.bottom - barRect.top) / 2.0f);
                paint.setColor(barConfig.barColor);
                canvas.drawRect(barRect, paint);
                paint.setColor(darkColor);
                canvas.drawRect(darkRect, paint);
                barRect.top += cellHeight;
                barRect.bottom += cellHeight;
            }
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!this.bodyScroll.state.barMode) {
            Paint paint = this.bodyScroll.state.borderPaint;
            // Bands span from x 0 to the right edge of the last cell and start at that cell's top.
            RectF lineRect = new RectF(this.bodyScroll.state.cellRects[this.bodyScroll.columnCount - 1]);
            lineRect.left = 0.0f;
            float cellHeight = this.bodyScroll.state.bodyHeight;
            for (int row = 0; row < this.bodyScroll.state.data.rows.size(); row++) {
                // Even rows use evenLineColor, the same color as this view's background.
                if (row % 2 == 0) {
                    paint.setColor(this.bodyScroll.state.style.evenLineColor);
                } else {
                    paint.setColor(this.bodyScroll.state.style.oddLineColor);
                }
                canvas.drawRect(lineRect, paint);
                lineRect.top += cellHeight;
                lineRect.bottom += cellHeight;
            }
        }
        drawCells(canvas);
        drawBars(canvas);
    }
}
