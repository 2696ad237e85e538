/*
 * Fills the table's top-left header cell with the header colour and writes the configured
 * first-column title in it.
 */
package net.soltarel.androidgraph.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import net.soltarel.androidgraph.xml.GraphUtils;

/**
 * This class overrides <code>View</code> to draw the top-left
 * corner of the view.
 */
final class HeaderCornerView extends View {
	final TableView table;

	public HeaderCornerView(TableView table, Context context) {
		super(context);
		this.table = table;
		this.setBackgroundColor(this.table.style.headerColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		GraphUtils.applyPadding(this.table.boundsRect,
				this.table.cellRects[0], this.table.style.scrollConfig.headerMargin);
		// cellRects[0] is only bodyHeight tall, so its bottom moves down by the difference.
		// Example: a header of 40 and a body of 30 add 10.
		this.table.boundsRect.bottom += this.table.headerHeight
				- this.table.bodyHeight;
		GraphUtils.drawTextInRect(canvas, this.table.headerPaint,
				this.table.style.scrollConfig.columnName, this.table.boundsRect);
	}
}
