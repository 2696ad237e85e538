/*
 * Shows a QueryTable as a TableView inside the panel's border. Layout runs the base layout first,
 * then insets the border box's bounds by the border margin and rounds the result to whole pixels
 * for the table view.
 */
package net.soltarel.androidgraph.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import net.soltarel.androidgraph.config.GraphConfig;
import net.soltarel.androidgraph.data.QueryTable;
import net.soltarel.androidgraph.scroll.TableView;
import net.soltarel.androidgraph.xml.GraphUtils;

public final class ListGraphView extends GraphPanel {
	private TableView listContent;
	/**
	 * Reused scratch rects, so that a layout pass creates no new objects.
	 */
	RectF rectF;
	Rect rect;
	
	public ListGraphView(Context context, GraphConfig graphConfig, QueryTable table) {
		super(context, graphConfig);
		this.rectF = new RectF();
		this.rect = new Rect();
		
		this.listContent = new TableView(context, graphConfig, table);
		
		addView(this.listContent);
	}

	protected final @Override void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// This runs first so that borderBox's bounds are current before the list is inset from
		// them.
		super.onLayout(changed, left, top, right, bottom);
		
		// Insets the border box's float bounds by the configured border margin into rectF.
		GraphUtils.applyPadding(this.rectF, this.borderBox.getLayoutBounds(), this.graph.borderConfig.margin);
		Log.e("ListGraphView", "onLayout  rectf == " + this.rectF);
		// Each edge is rounded on its own with Math.round, so 10.5 becomes 11.
		GraphUtils.toRect(this.rect, this.rectF);
		Log.e("ListGraphView", "onLayout  rect == " + this.rect);
		this.listContent.layout(this.rect.left, this.rect.top, this.rect.right, this.rect.bottom);
	}

}
