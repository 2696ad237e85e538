/*
 * Supplies a BarConfig preset with fixed data and header text styling, margins, a white bar color
 * and centered alignment, with sizes multiplied by Scale.density.
 */
package net.soltarel.androidgraph.config;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import net.soltarel.androidgraph.Scale;
import net.soltarel.androidgraph.xml.Padding;

public class DefaultStyle extends BarConfig {
	public DefaultStyle() {
		dataMargin = new Padding(20, 8, 20, 8, Scale.density);
		dataFont = Typeface.DEFAULT_BOLD;
		// Font sizes are stored already scaled, so at density 2 this is 30.
		dataFontSize = 15 * Scale.density;
		dataFontColor = Color.LTGRAY;

		headerMargin = new Padding(20, 10, 20, 10, Scale.density);
		headerFont = Typeface.DEFAULT_BOLD;
		headerFontSize = 17 * Scale.density;
		headerFontColor = Color.LTGRAY;

		barColor = Color.WHITE;
		alignment = Paint.Align.CENTER;
		columnName = null;
	}
}
