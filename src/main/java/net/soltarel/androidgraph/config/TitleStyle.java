/*
 * Holds title bar settings: font, density-scaled font size, title text, text color and background
 * color. The constructor sets defaults, and parseAttributes replaces each one from the XML
 * attribute of the same name.
 */
package net.soltarel.androidgraph.config;

import android.graphics.Color;
import android.graphics.Typeface;

import net.soltarel.androidgraph.Scale;
import net.soltarel.androidgraph.xml.AttributeParser;

import org.xml.sax.Attributes;

public class TitleStyle implements ConfigElement {
	public Typeface font;
	public float fontSize;
	public String title;
	public int textColor;
	public int backgroundColor;
	
	public TitleStyle() {
		font = Typeface.DEFAULT;
		fontSize  = 15 * Scale.density;
		title = "总数";
		textColor = Color.WHITE;
		// Alpha 77 of 255 makes the background black at roughly 30% opacity.
		backgroundColor = Color.argb(77, 0, 0, 0);
	}
	
	@Override
	public final void parseAttributes(Attributes attributes) {
		font = AttributeParser.parseTypeface(attributes.getValue("font"), font);
		fontSize = AttributeParser
				.parseScaledFloat(attributes.getValue("fontSize"), fontSize);
		title = AttributeParser.parseString(attributes.getValue("title"), title);
		textColor = AttributeParser.parseColor(attributes.getValue("textColor"), textColor);
		backgroundColor = AttributeParser.parseColor(attributes.getValue("backgroundColor"), backgroundColor);
	}
	
	/**
	 * A title style takes no child elements.
	 */
	@Override
	public final void addChild(ConfigElement element) {}
}
