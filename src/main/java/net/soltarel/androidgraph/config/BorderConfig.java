/*
 * Holds the frame drawn around a graph: fill color, shape, outer margin, border width, border
 * color and shadow color. The constructor supplies defaults and parseAttributes overwrites them
 * from same-named attributes. GraphConfig keeps the instance as borderConfig.
 */
package net.soltarel.androidgraph.config;

import android.graphics.Color;

import org.xml.sax.Attributes;

import net.soltarel.androidgraph.Scale;
import net.soltarel.androidgraph.style.ShapeType;
import net.soltarel.androidgraph.xml.AttributeParser;
import net.soltarel.androidgraph.xml.Padding;

public class BorderConfig implements ConfigElement {
    public int color;
    public ShapeType borderType;
    public Padding margin;
    public float borderWidth;
    public int borderColor;
    public int borderShadowColor;

    public BorderConfig() {
        color = Color.BLACK;
        borderType = ShapeType.RoundRect;
        margin = new Padding(8, 0, 8, 8, Scale.density);
        // This is 1.5 times density, so 3 at the default density of 2.
        borderWidth = 1.5f * Scale.density;
        borderColor = Color.argb(255, 13, 13, 13);
        borderShadowColor = Color.BLACK;
    }

    /**
     * Border elements take no nested configuration.
     */
    @Override
    public final void addChild(ConfigElement config) {

    }

    @Override
    public final void parseAttributes(Attributes attributes) {
        // An absent attribute yields null from getValue, and the field's default is passed along
        // as the second argument.
        color = AttributeParser.parseColor(attributes.getValue("color"), color);
        borderType = AttributeParser.parseShape(attributes.getValue("borderType"), borderType);
        margin = AttributeParser.parsePadding(attributes.getValue("margin"), margin);
        borderWidth = AttributeParser.parseScaledFloat(attributes.getValue("borderWidth"), borderWidth);
        borderColor = AttributeParser.parseColor(attributes.getValue("borderColor"), borderColor);
        borderShadowColor = AttributeParser.parseColor(attributes.getValue("borderShadowColor"), borderShadowColor);
    }
}
