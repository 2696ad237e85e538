/*
 * Lays out chart panels in a two-by-two grid on a dark grey background, below a header strip of
 * headerHeight pixels. addChart both records a panel and adds it as a child view, and onLayout
 * then places each panel in a quadrant picked by its index modulo 4, so a fifth chart lands on top
 * of the first. The margins and header height are static fields, shared by every grid instance.
 */
package net.soltarel.androidgraph.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class GraphGrid extends ViewGroup {   
	public static int headerHeight = 0;
	public static int leftMargin = 20;
	public static int topMargin = 20;
	public static int rightMargin = 20;
	public static int bottomMargin = 20;
	/**
	 * Kept in add order, since each chart's index decides its grid cell.
	 */
	List<GraphPanel> charts;

	public GraphGrid(Context context) {
    	super(context);
    	
        setBackgroundColor(Color.DKGRAY);
        this.charts = new ArrayList<GraphPanel>(4);
    }
    
    public final void addChart(GraphPanel chart) {
    	this.charts.add(chart);
    	addView(chart);
    }
    
	protected final @Override void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	for (int i = 0; i < this.charts.size(); i++) {
    		GraphPanel chart = this.charts.get(i);
    		Rect rect = new Rect();
    		// Quadrants run 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right.
    		int position = i % 4;
    		// Each cell is half the width left after subtracting both side margins for both
    		// columns; for a 1000 px grid with 20 px margins, (1000 - 80) / 2 gives 460.
    		double width = (getWidth() - (leftMargin + rightMargin) * 2) / 2.0;
    		double height = (getHeight() - headerHeight - (topMargin + bottomMargin) * 2) / 2.0;
    		switch (position) {
    			case 0:
    				rect.left = leftMargin;
    				rect.top = headerHeight + topMargin;
    				break;
    			case 1:
    				// The right column starts at half the grid width plus the left margin, e.g. 20
    				// + 500 = 520 for a 1000 px grid.
    				rect.left = leftMargin + getWidth() / 2;
    				rect.top = headerHeight + topMargin;
    				break;
    			case 2:
    				rect.left = leftMargin;
    				// Bottom-row cells start halfway down the area below the header; for an 800 px
    				// grid with no header, this gives 20 + 400 = 420.
    				rect.top = headerHeight + topMargin + (getHeight() - headerHeight) / 2;
    				break;
    			case 3:
    				rect.left = leftMargin + getWidth() / 2;
    				rect.top = headerHeight + topMargin + (getHeight() - headerHeight) / 2;
    		}
    		// The casts drop any fractional part of the cell size, so 460.5 gives a 460 px wide
    		// cell.
    		rect.right = (int) (rect.left + width);
    		rect.bottom = (int) (rect.top + height);
    		
    		chart.layout(rect.left, rect.top, rect.right, rect.bottom);
    	}
    }    
}
