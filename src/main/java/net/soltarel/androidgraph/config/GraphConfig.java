/*
 * Collects everything needed to build one graph: its id and type, where its rows come from, which
 * columns act as axes, its bar series and its nested style objects. The constructor gives every
 * field a default, including fresh style objects, and then calls GraphUtils.resetColors(). While
 * the XML is read, parseAttributes fills the scalar fields from the graph element, and addChild
 * routes each nested config to its slot by class. GraphGroupView.loadGraphs later reads the type,
 * data source, column ids, bars and params to run a query and build the view.
 */
package net.soltarel.androidgraph.config;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

import net.soltarel.androidgraph.style.GraphType;
import net.soltarel.androidgraph.style.Orientation;
import net.soltarel.androidgraph.xml.AttributeParser;
import net.soltarel.androidgraph.xml.GraphUtils;

public class GraphConfig implements ConfigElement {
    public String graphId;
    public GraphType graphType;
    public TitleConfig titleConfig;
    public BorderConfig borderConfig;
    public String dataRef;
    /**
     * When both sql and dataRef are set, loadGraphs runs sql. dataRef alone becomes a select of
     * the whole named table.
     */
    public String sql;
    /**
     * Not read from any attribute. loadGraphs copies it from the caller's map by graphId;
     * otherwise it stays null.
     */
    public String[] params;
    public DoubleLineConfig labelConfig;
    public String xAxis;
    public String xAxisId;
    public String xAxisFormat;
    public List<BarConfig> bars;
    /**
     * Its columnId is the first column a List graph asks the query for.
     */
    public DefaultStyle scrollConfig;
    public int headerColor;
    public int oddLineColor;
    public int evenLineColor;
    public int barGraphColor;
    public float animationDuration;
    public Orientation barOrientation;
    public int barSize;
    public AxisConfig axisConfig;

    public String yAxis;
    public String yAxisId;
    public String yAxisFormat;
    public SpinnerStyle xAxisConfig;
    public PieStyle yAxisConfig;
    public TitleStyle legendConfig;

    public GraphConfig() {
        graphId = "";
        graphType = GraphType.Axis;
        titleConfig = new TitleConfig();
        borderConfig = new BorderConfig();
        dataRef = null;
        sql = null;
        params = null;
        labelConfig = new DoubleLineConfig();

        xAxis = "";
        xAxisId = null;
        xAxisFormat = null;
        bars = new ArrayList<BarConfig>();
        scrollConfig = new DefaultStyle();
        headerColor = Color.argb(255, 38, 38, 46);
        oddLineColor = Color.argb(255, 26, 26, 26);
        evenLineColor = Color.BLACK;
        barGraphColor = Color.BLACK;
        animationDuration = 0.3f;
        barOrientation = Orientation.Vertical;
        barSize = 0;
        axisConfig = new AxisConfig();

        yAxis = "";
        yAxisId = null;
        yAxisFormat = null;
        xAxisConfig = new SpinnerStyle();
        yAxisConfig = new PieStyle();
        legendConfig = new TitleStyle();

        // Runs after the nested objects above are built. BarConfig takes its default color from
        // GraphUtils.nextColor().
        GraphUtils.resetColors();
    }

    @Override
    public final void addChild(ConfigElement config) {
        // The first matching class wins. Bars accumulate in document order, while each other kind
        // replaces any earlier one, so a second title element overrides the first. A config of any
        // other class is ignored.
        if (config instanceof TitleConfig) {
            titleConfig = (TitleConfig)config;
        } else if (config instanceof BorderConfig) {
            borderConfig = (BorderConfig)config;
        } else if (config instanceof DoubleLineConfig) {
            labelConfig = (DoubleLineConfig)config;
        } else if (config instanceof DefaultStyle) {
            scrollConfig = (DefaultStyle)config;
        } else if (config instanceof AxisConfig) {
            axisConfig = (AxisConfig)config;
        } else if (config instanceof BarConfig) {
            bars.add((BarConfig)config);
        } else if (config instanceof SpinnerStyle) {
            xAxisConfig = (SpinnerStyle)config;
        } else if (config instanceof PieStyle) {
            yAxisConfig = (PieStyle)config;
        } else if (config instanceof TitleStyle) {
            legendConfig = (TitleStyle)config;
        }
    }

    @Override
    public final void parseAttributes(Attributes attributes) {
        // Some attribute names differ from their fields: id sets graphId, type sets graphType,
        // barType sets barOrientation and ref sets dataRef.
        graphId = AttributeParser.parseString(attributes.getValue("id"), graphId);
        graphType = AttributeParser.parseGraphType(attributes.getValue("type"), graphType);
        xAxis = AttributeParser.parseString(attributes.getValue("xAxis"), xAxis);
        xAxisId = AttributeParser.parseString(attributes.getValue("xAxisId"), xAxisId);
        xAxisFormat = AttributeParser.parseString(attributes.getValue("xAxisFormat"), xAxisFormat);
        barOrientation = AttributeParser.parseOrientation(attributes.getValue("barType"), barOrientation);
        barSize = AttributeParser.parseInt(attributes.getValue("barSize"), barSize);

        dataRef = AttributeParser.parseString(attributes.getValue("ref"), dataRef);
        sql = AttributeParser.parseString(attributes.getValue("sql"), sql);

        yAxis = AttributeParser.parseString(attributes.getValue("yAxis"), yAxis);
        yAxisId = AttributeParser.parseString(attributes.getValue("yAxisId"), yAxisId);
        yAxisFormat = AttributeParser.parseString(attributes.getValue("yAxisFormat"), yAxisFormat);
        headerColor = AttributeParser.parseColor(attributes.getValue("headerColor"), headerColor);
        oddLineColor = AttributeParser.parseColor(attributes.getValue("oddLineColor"), oddLineColor);
        evenLineColor = AttributeParser.parseColor(attributes.getValue("evenLineColor"), evenLineColor);
        barGraphColor = AttributeParser.parseColor(attributes.getValue("barGraphColor"), barGraphColor);
        animationDuration = AttributeParser.parseFloat(attributes.getValue("animationDuration"), animationDuration);
    }
}
