/*
 * Styles the title bar of a graph: background color and shape, then the title's font, size, text,
 * margin, color and alignment. The constructor sets defaults and parseAttributes overwrites them
 * from same-named attributes. GraphConfig keeps the instance as titleConfig.
 */
package net.soltarel.androidgraph.config;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import org.xml.sax.Attributes;

import net.soltarel.androidgraph.Scale;
import net.soltarel.androidgraph.style.ShapeType;
import net.soltarel.androidgraph.xml.AttributeParser;
import net.soltarel.androidgraph.xml.Padding;

public class TitleConfig implements ConfigElement {
    // Graph layout
    public int color;
    public ShapeType borderType;

    // Title
    public Typeface titleFont;
    public float titleFontSize;
    public String titleText;
    public Padding titleMargin;
    public int titleColor;
    public Paint.Align titleAlignment;

    public TitleConfig() {
        color = Color.argb(255, 26, 26, 26);
        borderType = ShapeType.Rect;
        titleFont = Typeface.DEFAULT_BOLD;
        // This is 16 times density, so 32 at the default density of 2.
        titleFontSize = 16 * Scale.density;
        titleText = "";
        // Uses the two-argument Padding constructor, a single value with the density, rather than
        // four values.
        titleMargin = new Padding(8, Scale.density);
        titleColor = Color.WHITE;
        titleAlignment =  Paint.Align.LEFT;
    }
    @Override
    public final void parseAttributes(Attributes attributes) {
        color = AttributeParser.parseColor(attributes.getValue("color"), color);
        borderType = AttributeParser.parseShape(attributes.getValue("borderType"), borderType);

        // Title
        titleFont = AttributeParser.parseTypeface(attributes.getValue("titleFont"), titleFont);
        titleFontSize = AttributeParser.parseScaledFloat(attributes.getValue("titleFontSize"), titleFontSize);
        // titleText starts empty; the titleText attribute supplies the text to show.
        titleText = AttributeParser.parseString(attributes.getValue("titleText"), titleText);
        titleMargin = AttributeParser.parsePadding(attributes.getValue("titleMargin"), titleMargin);
        titleColor = AttributeParser.parseColor(attributes.getValue("titleColor"), titleColor);
        titleAlignment = AttributeParser.parseAlign(attributes.getValue("titleAlignment"), titleAlignment);
    }

    /**
     * Nested elements under a title are ignored.
     */
    @Override
    public final void addChild(ConfigElement config) {

    }
}
