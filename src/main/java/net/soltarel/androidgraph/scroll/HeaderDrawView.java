/*
 * Draws the column titles inside HeaderScrollView. In table mode each column after the first gets
 * its own title; in bar mode only the selected column's title is shown, centered over the visible
 * header width. It reuses the parent's cellRect and the shared measurePaint as scratch.
 */
package net.soltarel.androidgraph.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.soltarel.androidgraph.config.BarConfig;
import net.soltarel.androidgraph.xml.GraphUtils;

final class HeaderDrawView
        extends View
{
    final HeaderScrollView parent;

    public HeaderDrawView(HeaderScrollView scrollView,Context context)
    {
        super(context);
        parent = scrollView;
    }

    @Override
    protected final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        Paint paint = parent.state.measurePaint;
        if (!parent.state.barMode) {
            for (int i = 1; i < parent.columnCount; i++) {
                BarConfig barConfig = parent.state.style.bars.get(i - 1);
                parent.applyStyle(barConfig, paint);
                GraphUtils.applyPadding(parent.cellRect, parent.state.cellRects[i], barConfig.headerMargin);
                // The cell is stretched downward by headerHeight minus bodyHeight; with 56 and 40
                // it grows by 16.
                parent.cellRect.bottom += parent.state.headerHeight - parent.state.bodyHeight;
                GraphUtils.drawTextInRect(canvas, paint, barConfig.columnName, parent.cellRect);
            }
            return;
        }
        BarConfig selectedBar = parent.state.style.bars.get(parent.state.selectedColumn - 1);
        parent.applyStyle(selectedBar, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        float maxWidth = parent.state.headerRect.right - parent.state.headerRect.left;
        // The rect starts at the shared scroll offset so the title stays over the visible part
        // while scrolled.
        parent.cellRect.set(parent.lastScrollX, 0.0f, parent.lastScrollX + maxWidth, parent.state.headerHeight);
        GraphUtils.applyPadding(parent.cellRect, parent.cellRect, selectedBar.headerMargin);
        GraphUtils.drawTextInRect(canvas, paint, selectedBar.columnName, parent.cellRect);
    }
}
