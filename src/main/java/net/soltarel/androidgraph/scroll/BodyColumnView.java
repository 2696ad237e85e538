/*
 * Draws the fixed first column of the scrolling table body: two separator lines between rows and
 * one text cell per row. It reads all geometry, paints, style and data from the TableView held by
 * its BodyView parent, so it must be redrawn whenever that shared state changes.
 */
package net.soltarel.androidgraph.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.soltarel.androidgraph.config.BarConfig;
import net.soltarel.androidgraph.data.ColumnComparator;
import net.soltarel.androidgraph.xml.GraphUtils;

final class BodyColumnView
        extends View
{
    final BodyView parent;

    /**
     * 可滚动的表格区的首列显示，显示在 parent 中的最左侧
     */
    public BodyColumnView(BodyView bodyView, Context context)
    {
        super(context);
        parent = bodyView;
        setBackgroundColor(parent.state.style.barGraphColor);
    }

    @Override
    protected final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float lineYOffset = parent.state.bodyHeight;
        int rowCount = parent.state.data.rows.size();
        Paint borderPaint = parent.state.borderPaint;

        // Only rowCount - 1 boundaries get lines, so none is drawn under the last row; with 3 rows
        // of height 40, lines sit at y 39/40 and 79/80, spanning the first column width
        // columnOffsets[0].
        for (int i = 0; i < rowCount - 1; i++)
        {
            // borderPaint is shared state, so its color is set before each line rather than
            // assumed.
            borderPaint.setColor(Color.BLACK);
            canvas.drawLine(0, lineYOffset - 1, parent.state.columnOffsets[0], lineYOffset - 1, borderPaint);
            borderPaint.setColor(Color.GRAY);
            canvas.drawLine(0, lineYOffset, parent.state.columnOffsets[0], lineYOffset, borderPaint);
            lineYOffset += parent.state.bodyHeight;
        }

        float cellHeight = parent.state.bodyHeight;
        int rows = parent.state.data.rows.size();
        Paint paint = parent.state.bodyPaint;
        RectF cellRect = new RectF(parent.state.cellRects[0]);
        BarConfig barConfig = parent.state.style.scrollConfig;
        // scrollConfig's columnId selects which data column appears here.
        ColumnComparator column = parent.state.data.columns.get(barConfig.columnId);
        for (int row = 0; row < rows; row++) {
            String stringValue = ColumnComparator.format(barConfig.format, parent.state.data.getValue(row, column.index));
            GraphUtils.drawTextInRect(canvas, paint, stringValue, cellRect);
            cellRect.top += cellHeight;
            cellRect.bottom += cellHeight;
        }
    }
}
