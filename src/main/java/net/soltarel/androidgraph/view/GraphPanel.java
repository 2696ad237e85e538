package net.soltarel.androidgraph.view;

import android.content.Context;
import android.view.ViewGroup;

import net.soltarel.androidgraph.config.GraphConfig;
import net.soltarel.androidgraph.widget.BoxBackground;
import net.soltarel.androidgraph.widget.FramedLabel;

/**
 * Base panel: a framed title label that fills the whole panel, and a border view laid out inside
 * the bounds the label reports.
 */
public class GraphPanel extends ViewGroup {
	protected FramedLabel axisView;
	protected GraphConfig graph;
	protected BoxBackground scaleView;
	
	public GraphPanel(Context context, GraphConfig graphConfig) {
		super(context);
		graph = graphConfig;
		
		this.axisView = new FramedLabel(context, graph.titleConfig);
		this.scaleView = new BoxBackground(context, graphConfig.borderConfig);

		addView(this.axisView);
		addView(this.scaleView);
	}
	
    protected @Override void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	this.axisView.setBounds(0, 0, right - left, bottom - top);
    	// Must follow axisView.setBounds, because the border is placed by the rect axisView
    	// reports for its new size.
    	this.scaleView.setBoundsRect(this.axisView.getStateOrdinals());
    }

}
