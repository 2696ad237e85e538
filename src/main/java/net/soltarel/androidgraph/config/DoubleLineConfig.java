/*
 * Holds fonts, sizes and margins for a label of two text lines; GraphConfig keeps it as
 * labelConfig. The constructor sets density-scaled defaults, and parseAttributes overwrites each
 * one from a same-named attribute. Nested elements are ignored.
 */
package net.soltarel.androidgraph.config;

import android.graphics.Typeface;

import org.xml.sax.Attributes;

import net.soltarel.androidgraph.Scale;
import net.soltarel.androidgraph.xml.AttributeParser;
import net.soltarel.androidgraph.xml.Padding;

public class DoubleLineConfig implements ConfigElement{
    public Typeface line1Font;
    public float line1FontSize;
    public Typeface line2Font;
    public float line2FontSize;
    public Padding line1Margin;
    public Padding line2Margin;

    public DoubleLineConfig() {
        line1Font = Typeface.DEFAULT;
        line1FontSize = 16 * Scale.density;
        line2Font = Typeface.DEFAULT_BOLD;
        // At density 2 the second line is 34 against 32 for the first, and it is also bold.
        line2FontSize = 17 * Scale.density;
        line1Margin = new Padding(8, 3, 8, 3, Scale.density);
        // Both margins use the four-value Padding form, with the density passed in.
        line2Margin = new Padding(8, 0, 8, 3, Scale.density);
    }

    @Override
    public final void addChild(ConfigElement config) {

    }

    @Override
    public final void parseAttributes(Attributes attributes) {
        // Each call receives the field's current value as its second argument.
        line1Font = AttributeParser.parseTypeface(attributes.getValue("line1Font"), line1Font);
        line1FontSize = AttributeParser.parseScaledFloat(attributes.getValue("line1FontSize"), line1FontSize);
        line2Font = AttributeParser.parseTypeface(attributes.getValue("line2Font"), line2Font);
        line2FontSize = AttributeParser.parseScaledFloat(attributes.getValue("line2FontSize"), line2FontSize);
        line1Margin = AttributeParser.parsePadding(attributes.getValue("line1Margin"), line1Margin);
        line2Margin = AttributeParser.parsePadding(attributes.getValue("line2Margin"), line2Margin);
    }
}
