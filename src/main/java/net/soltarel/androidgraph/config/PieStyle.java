/*
 * Holds pie chart styling: shadow and border spacing and colors, slice spacing, an indicator
 * angle, border width and outer margin. The constructor sets density-scaled defaults.
 * parseAttributes then replaces each field from the XML attribute of the same name, handing the
 * parser helper the current value together with the attribute text. Because of this, the values
 * set here are the defaults for any attribute the helpers treat as absent.
 */
package net.soltarel.androidgraph.config;

import android.graphics.Color;

import net.soltarel.androidgraph.Scale;
import net.soltarel.androidgraph.xml.AttributeParser;
import net.soltarel.androidgraph.xml.Padding;

import org.xml.sax.Attributes;

public class PieStyle implements ConfigElement {
	public float shadowMargin;
	public int shadowColor;
	public float borderMargin;
	public int borderColor;

	public float sliceMargin;
	public float indicatorDegree;

	public float borderWidth;
	public Padding margin;
	
	public PieStyle() {
		shadowMargin = 1 * Scale.density;
		shadowColor = Color.argb(255, 51, 51, 51);
		
		borderMargin = 2 * Scale.density;
		borderColor = Color.argb(255, 39, 39, 39);
		
		sliceMargin = 10 * Scale.density;
		// The angle is a plain number of degrees and is not multiplied by density.
		indicatorDegree = 90.0f;
		borderWidth = 1 * Scale.density;
		margin = new Padding(15, 20, 15, 30, Scale.density);
	}

	@Override
	public final void parseAttributes(Attributes attributes) {
		margin = AttributeParser.parsePadding(attributes.getValue("margin"),
				margin);
		shadowMargin = AttributeParser.parseScaledFloat(attributes
				.getValue("shadowMargin"), shadowMargin);
		shadowColor = AttributeParser.parseColor(attributes
				.getValue("shadowColor"), shadowColor);
		borderWidth = AttributeParser.parseScaledFloat(attributes
				.getValue("borderWidth"), borderWidth);
		borderMargin = AttributeParser.parseScaledFloat(attributes
				.getValue("borderMargin"), borderMargin);
		borderColor = AttributeParser.parseColor(attributes
				.getValue("borderColor"), borderColor);

		sliceMargin = AttributeParser.parseScaledFloat(attributes
				.getValue("sliceMargin"), sliceMargin);
		// Unlike the lengths above, the angle is read with parseFloat rather than
		// parseScaledFloat, matching its unscaled default.
		indicatorDegree = AttributeParser.parseFloat(attributes
				.getValue("indicatorDegree"), indicatorDegree);
	}

	/**
	 * A pie style takes no child elements; anything passed here is ignored.
	 */
	@Override
	public final void addChild(ConfigElement element) {}
}
