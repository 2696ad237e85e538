/*
 * Base panel for one chart: it builds a framed title and a border box from its GraphConfig and
 * adds both as child views. onLayout stretches the title frame over the whole panel and then fits
 * the border box to the content rect the frame reports. Subclasses call super.onLayout first and
 * place their own views inside borderBox's layout bounds.
 */
package net.soltarel.androidgraph.view;

import android.content.Context;
import android.view.ViewGroup;

import net.soltarel.androidgraph.config.GraphConfig;
import net.soltarel.androidgraph.widget.BoxBackground;
import net.soltarel.androidgraph.widget.FramedLabel;

public class GraphPanel extends ViewGroup {
	protected FramedLabel titleFrame;
	/**
	 * Config shared with subclasses, which read its margins, axis settings and formats.
	 */
	protected GraphConfig graph;
	protected BoxBackground borderBox;
	
	public GraphPanel(Context context, GraphConfig graphConfig) {
		super(context);
		graph = graphConfig;
		
		this.titleFrame = new FramedLabel(context, graph.titleConfig);
		this.borderBox = new BoxBackground(context, graphConfig.borderConfig);

		addView(this.titleFrame);
		addView(this.borderBox);
	}
	
    protected @Override void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	this.titleFrame.setBounds(0, 0, right - left, bottom - top);
    	// Must follow titleFrame.setBounds, because the border is placed by the rect titleFrame
    	// reports for its new size.
    	this.borderBox.setBoundsRect(this.titleFrame.getContentBounds());
    }

}
