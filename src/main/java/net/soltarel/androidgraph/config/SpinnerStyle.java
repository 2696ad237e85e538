/*
 * Holds spinner settings: angular acceleration, bounce acceleration and distance, a cap on angular
 * speed, and fonts and sizes for normal and selected text. The constructor sets the defaults.
 * parseAttributes replaces each field from the same-named XML attribute, passing the current value
 * to the matching AttributeParser helper.
 */
package net.soltarel.androidgraph.config;

import android.graphics.Typeface;

import net.soltarel.androidgraph.Scale;
import net.soltarel.androidgraph.xml.AttributeParser;

import org.xml.sax.Attributes;

public class SpinnerStyle implements ConfigElement {
	public float angleAcceleration;
	public float bounceAngleAcceleration;
	public float bounceDistance;
	public float maxAngleSpeed;
	
	public Typeface textFont;
	public float textFontSize;
	
	public Typeface selectedTextFont;
	public float selectedTextFontSize;
	
	public SpinnerStyle() {
		// The motion values are unitless floats and are not scaled by density; only the two font
		// sizes are.
		angleAcceleration = 30f;
		bounceAngleAcceleration = 30f;
		bounceDistance = 0.4f;
		textFont = Typeface.DEFAULT;
		textFontSize = 15 * Scale.density;
		selectedTextFont = Typeface.DEFAULT_BOLD;
		selectedTextFontSize = 16 * Scale.density;
		maxAngleSpeed = 15f;
	}

	@Override
	public final void parseAttributes(Attributes attributes) {
		angleAcceleration = AttributeParser.parseFloat(attributes.getValue("angleAcceleration"), angleAcceleration);
		bounceAngleAcceleration = AttributeParser.parseFloat(attributes.getValue("bounceAngleAcceleration"), bounceAngleAcceleration);
				
		bounceDistance = AttributeParser.parseFloat(attributes.getValue("bounceDistance"), bounceDistance);
		maxAngleSpeed = AttributeParser.parseFloat(attributes.getValue("maxAngleSpeed"), maxAngleSpeed);
		textFont = AttributeParser.parseTypeface(attributes.getValue("textFont"), textFont);
		// Font sizes are read with parseScaledFloat, in line with their density-scaled defaults,
		// while the motion values above use parseFloat.
		textFontSize = AttributeParser
				.parseScaledFloat(attributes.getValue("textFontSize"),
						textFontSize);
		
		selectedTextFont = AttributeParser.parseTypeface(attributes.getValue("selectedTextFont"), selectedTextFont);
		selectedTextFontSize = AttributeParser
				.parseScaledFloat(attributes.getValue("selectedTextFontSize"),
						selectedTextFontSize);

	}
	
	/**
	 * No child elements are accepted.
	 */
	@Override
	public final void addChild(ConfigElement element) {}
}
