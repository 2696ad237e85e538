/*
 * Holds how a chart's axis is drawn: unit label, margins, indicator, number text, axis line and
 * spacing between groups. The constructor fills in defaults, with sizes multiplied by
 * Scale.density at that moment. parseAttributes then overwrites each field from the XML attribute
 * of the same name. GraphConfig.addChild stores an instance as its axisConfig.
 */
package net.soltarel.androidgraph.config;

import android.graphics.Color;
import android.graphics.Typeface;

import org.xml.sax.Attributes;

import net.soltarel.androidgraph.Scale;
import net.soltarel.androidgraph.style.LineMode;
import net.soltarel.androidgraph.xml.AttributeParser;
import net.soltarel.androidgraph.xml.Padding;

public class AxisConfig implements ConfigElement {
    /**
     * Chart Axis
     */
    public String unitText;
    public int unitColor;
    public Typeface unitFont;
    public float unitFontSize;
    public Padding margin;
    public Padding graphMargin;
    public Padding axisLineMargin;
    public float indicatorHeight;
    public int indicatorColor;
    public String digitalFormat;
    public Typeface digitalFont;
    public float digitalFontSize;
    public int digitalColor;
    public boolean isShowNumber;
    public boolean isShowYAxis;
    public int axisLineColor;
    public float axisLineWidth;
    public LineMode axisType;

    public float groupMargin;

    public AxisConfig() {
        unitText = "";
        unitColor = Color.GRAY;
        unitFont = Typeface.DEFAULT;
        // At the default density of 2 this is 30. Because the product is taken here, a later
        // change to Scale.density leaves configs that already exist untouched.
        unitFontSize = 15 * Scale.density;
        margin = new Padding(8, 8, 8, 0, Scale.density);
        graphMargin = new Padding(8, 8, 8, 8, Scale.density);
        axisLineMargin = new Padding(3, 0, 3, 0, Scale.density);
        indicatorHeight = 36 * Scale.density;
        indicatorColor = Color.BLACK;
        // As a Java format pattern, "%.1f" keeps one decimal place, so 3.14159 would read "3.1".
        digitalFormat = "%.1f";
        digitalFont = Typeface.DEFAULT;
        digitalFontSize = 12 * Scale.density;
        digitalColor = Color.GRAY;
        isShowNumber = true;
        isShowYAxis = false;
        axisLineColor = Color.GRAY;
        // 0.7 at density 2 gives a width of 1.4.
        axisLineWidth = 0.7f * Scale.density;
        axisType = LineMode.LessLine;

        groupMargin = 4 * Scale.density;
    }

    @Override
    public final void parseAttributes(Attributes attributes) {
        // SAX getValue yields null for an absent attribute. Each parse call gets the field's
        // current value, set by the constructor, as its second argument.
        unitText = AttributeParser.parseString(attributes.getValue("unitText"), unitText);
        unitColor = AttributeParser.parseColor(attributes.getValue("unitColor"), unitColor);
        unitFont = AttributeParser.parseTypeface(attributes.getValue("unitFont"), unitFont);
        unitFontSize = AttributeParser.parseScaledFloat(attributes.getValue("unitFontSize"), unitFontSize);
        margin = AttributeParser.parsePadding(attributes.getValue("margin"), margin);
        graphMargin = AttributeParser.parsePadding(attributes.getValue("graphMargin"), graphMargin);
        axisLineMargin = AttributeParser.parsePadding(attributes.getValue("axisLineMargin"), axisLineMargin);
        indicatorHeight = AttributeParser.parseScaledFloat(attributes.getValue("indicatorHeight"), indicatorHeight);
        indicatorColor = AttributeParser.parseColor(attributes.getValue("indicatorColor"), indicatorColor);
        digitalFormat = AttributeParser.parseString(attributes.getValue("digitalFormat"), digitalFormat);
        digitalFont = AttributeParser.parseTypeface(attributes.getValue("digitalFont"), digitalFont);
        digitalFontSize = AttributeParser.parseScaledFloat(attributes.getValue("digitalFontSize"), digitalFontSize);
        digitalColor = AttributeParser.parseColor(attributes.getValue("digitalColor"), digitalColor);
        isShowNumber = AttributeParser.parseBoolean(attributes.getValue("isShowNumber"), isShowNumber);
        isShowYAxis = AttributeParser.parseBoolean(attributes.getValue("isShowYAxis"), isShowYAxis);
        axisLineColor = AttributeParser.parseColor(attributes.getValue("axisLineColor"), axisLineColor);
        axisLineWidth = AttributeParser.parseScaledFloat(attributes.getValue("axisLineWidth"), axisLineWidth);
        axisType = AttributeParser.parseLineMode(attributes.getValue("axisType"), axisType);
        // Each line reads and writes only its own field, so the order of these calls does not
        // change the result.
        groupMargin = AttributeParser.parseScaledFloat(attributes.getValue("groupMargin"), groupMargin);
    }

    /**
     * Axis elements take no nested configuration; anything passed here is dropped.
     */
    @Override
    public final void addChild(ConfigElement config) {

    }
}
