/*
 * Describes one data series of a graph: which result column feeds it, and how it is named, styled,
 * animated, spaced and colored. GraphConfig.addChild appends each instance to its bars list.
 * GraphGroupView adds every non-null columnId to the columns it requests from the query. The
 * constructor supplies defaults, and parseAttributes replaces them from the element's attributes.
 */
package net.soltarel.androidgraph.config;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import org.xml.sax.Attributes;

import net.soltarel.androidgraph.Scale;
import net.soltarel.androidgraph.style.BarStyle;
import net.soltarel.androidgraph.xml.AttributeParser;
import net.soltarel.androidgraph.xml.GraphUtils;
import net.soltarel.androidgraph.xml.Padding;

public class BarConfig implements ConfigElement {
    /**
     * Result column for this series; a null value leaves the bar out of the query's field list.
     */
    public String columnId;
    public String columnName;
    public BarStyle barStyle;
    public int color;
    public String format;
    public float animationDuration;
    public float backgroundAlpha;
    public float selectLineWidth;
    public int selectLineColor;
    public float selectLineShadowOffset;
    public float selectCircleRadius;
    public float foregroundLineWidth;
    public float backgroundLineWidth;
    public Padding dataMargin;
    public Typeface dataFont;
    public float dataFontSize;
    public int dataFontColor;
    public Padding headerMargin;
    public Typeface headerFont;
    public float headerFontSize;
    public int headerFontColor;
    public int barColor;
    public Padding barMargin;
    public Paint.Align alignment;

    public BarConfig() {
        columnId = null;
        columnName = null;
        barStyle = BarStyle.BarStyle1;
        // The default is whatever GraphUtils.nextColor() returns when this bar is built;
        // GraphConfig's constructor calls GraphUtils.resetColors().
        color = GraphUtils.nextColor();
        format = null;
        // animationDuration and backgroundAlpha are plain numbers, not multiplied by
        // Scale.density. They are read with parseFloat rather than parseScaledFloat.
        animationDuration = 0.1f;
        backgroundAlpha = 0.7f;
        selectLineWidth = 1.5f * Scale.density;
        selectLineColor = Color.RED;
        selectLineShadowOffset = 2 * Scale.density;
        selectCircleRadius = 3.5f * Scale.density;
        foregroundLineWidth = 1.5f * Scale.density;
        backgroundLineWidth = 1 * Scale.density;
        // Sizes are fixed at construction; with density 2, dataFontSize becomes 30 and
        // headerFontSize becomes 34.
        dataMargin = new Padding(30, 8, 30, 8, Scale.density);
        dataFont = Typeface.DEFAULT;
        dataFontSize = 15 * Scale.density;
        dataFontColor = Color.LTGRAY;
        headerMargin = new Padding(30, 10, 30, 10, Scale.density);
        headerFont = Typeface.DEFAULT_BOLD;
        headerFontSize = 17 * Scale.density;
        headerFontColor = Color.LTGRAY;
        // Alpha 255 makes the default bar color fully opaque.
        barColor = Color.argb(255, 26, 128, 204);
        barMargin = new Padding(4, 8, 4, 8, Scale.density);
        // No alignment by default, and null is what parseAlign receives as the current value.
        alignment = null;
    }

    @Override
    public final void parseAttributes(Attributes attributes) {
        columnId = AttributeParser.parseString(attributes.getValue("columnId"), columnId);
        columnName = AttributeParser.parseString(attributes.getValue("columnName"), columnName);
        // The series style is read from the attribute named type, not barStyle. In a graph
        // element, the same attribute name selects the graph type instead.
        barStyle = AttributeParser.parseBarStyle(attributes.getValue("type"), barStyle);
        color = AttributeParser.parseColor(attributes.getValue("color"), color);

        format = AttributeParser.parseString(attributes.getValue("format"), format);
        animationDuration = AttributeParser.parseFloat(attributes.getValue("animationDuration"), animationDuration);

        backgroundAlpha = AttributeParser.parseFloat(attributes.getValue("backgroundAlpha"), backgroundAlpha);
        selectLineWidth = AttributeParser.parseScaledFloat(attributes.getValue("selectLineWidth"), selectLineWidth);
        selectLineColor = AttributeParser.parseColor(attributes.getValue("selectLineColor"), selectLineColor);
        selectLineShadowOffset = AttributeParser.parseScaledFloat(attributes.getValue("selectLineShadowOffset"), selectLineShadowOffset);
        selectCircleRadius = AttributeParser.parseScaledFloat(attributes.getValue("selectCircleRadius"), selectCircleRadius);
        foregroundLineWidth = AttributeParser.parseScaledFloat(attributes.getValue("foregroundLineWidth"), foregroundLineWidth);
        backgroundLineWidth = AttributeParser.parseScaledFloat(attributes.getValue("backgroundLineWidth"), backgroundLineWidth);
        dataMargin = AttributeParser.parsePadding(attributes.getValue("dataMargin"), dataMargin);
        dataFont = AttributeParser.parseTypeface(attributes.getValue("dataFont"), dataFont);
        dataFontSize = AttributeParser.parseScaledFloat(attributes.getValue("dataFontSize"), dataFontSize);
        dataFontColor = AttributeParser.parseColor(attributes.getValue("dataFontColor"), dataFontColor);
        headerMargin = AttributeParser.parsePadding(attributes.getValue("headerMargin"), headerMargin);
        headerFont = AttributeParser.parseTypeface(attributes.getValue("headerFont"), headerFont);
        headerFontSize = AttributeParser.parseScaledFloat(attributes.getValue("headerFontSize"), headerFontSize);
        headerFontColor = AttributeParser.parseColor(attributes.getValue("headerFontColor"), headerFontColor);
        barColor = AttributeParser.parseColor(attributes.getValue("barColor"), barColor);
        barMargin = AttributeParser.parsePadding(attributes.getValue("barMargin"), barMargin);
        alignment = AttributeParser.parseAlign(attributes.getValue("alignment"), alignment);
    }

    /**
     * Bar elements take no nested configuration; children are dropped.
     */
    @Override
    public final void addChild(ConfigElement config) {

    }
}
