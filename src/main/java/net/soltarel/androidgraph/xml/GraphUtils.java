/*
 * Shared drawing helpers: a rotating four-colour palette, colour darkening, text placement in a
 * rect, rect rounding, squaring and padding. The palette cursor is a static field shared by every
 * caller, so a caller that wants colours to start from the first entry calls resetColors before
 * drawing, as PieGraphView does.
 */
package net.soltarel.androidgraph.xml;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import net.soltarel.androidgraph.config.BarConfig;
import net.soltarel.androidgraph.data.ColumnType;
import net.soltarel.androidgraph.data.QueryTable;
import net.soltarel.androidgraph.style.BarStyle;

public final class GraphUtils {
	private static int[] palette = new int[] { 0xffff7f27, 0xffff0000, Color.argb(255, 26, 128, 204), 0xff00ff00 };
	/**
	 * Index of the next palette entry; nextColor wraps it back to 0 after the last.
	 */
	private static int nextColorIndex = 0;

	private static int[] alignOrdinalCache;

	/**
	 * For example, 90 degrees gives about 1.5708.
	 */
	public static float toRadians(float degrees) {
		return (float) (degrees / 180f * Math.PI);
	}

	public static float textHeight(Paint.FontMetrics fontMetrics) {
		// top is negative above the baseline, so descent minus top is the full line height,
		// rounded up and padded by 2 px; top -20.3 with descent 5.1 gives 28.
		return (float) (2 + Math.ceil(fontMetrics.descent - fontMetrics.top));
	}

	public static int nextColor() {
		int color = palette[nextColorIndex];

		nextColorIndex++;

		if (nextColorIndex >= palette.length) {
			nextColorIndex = 0;
		}

		return color;
	}

	/**
	 * Alpha is kept, and each colour channel is divided by 1.1 and truncated, so 255 becomes 231.
	 */
	public static int darken(int color) {
		return Color.argb((color & 0xff000000) >>> 24, (int) (((color & 0xff0000) >>> 16) / 1.1),
				(int) (((color & 0xff00) >>> 8) / 1.1),
				(int) ((color & 0xff) / 1.1));
	}

	public static void drawTextInRect(Canvas canvas, Paint paint, String text,
			RectF rect) {
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float centerY = rect.top + ((rect.bottom - rect.top) / 2.0f);
		float descent = fontMetrics.descent;
		// Shifts the baseline so that the text's vertical middle sits on the rect's centre: with
		// centreY 50, ascent -12 and descent 4, the baseline is 54.
		float baseline = centerY
				- ((descent + fontMetrics.ascent) / 2.0f);
		
		float centerX;
		
		// The paint's text alignment picks the x anchor: the middle, the left edge or the right
		// edge of the rect.
		switch (AlignOrdinalsSetup()[paint.getTextAlign().ordinal()]) {
			case 1:
				centerX = rect.left + ((rect.right - rect.left) / 2.0f);
				canvas.drawText(text, centerX, baseline, paint);
				
				break;
			case 2:
				canvas.drawText(text, rect.left, baseline, paint);
				
				break;
			case 3:
				canvas.drawText(text, rect.right, baseline, paint);
				
				break;
		}

	}

	// Maps each Paint.Align ordinal to its case in drawTextInRect
	private static int[] AlignOrdinalsSetup() {
		// Built on first use and cached in a static field; ordinals left unmapped stay 0, which
		// matches no case.
		int[] cases = alignOrdinalCache;

		if (cases == null) {
			cases = new int[Paint.Align.values().length];
			
			try {
				cases[Paint.Align.CENTER.ordinal()] = 1;
			} catch (NoSuchFieldError e) {
			}

			try {
				cases[Paint.Align.LEFT.ordinal()] = 2;
			} catch (NoSuchFieldError e2) {
			}

			try {
				cases[Paint.Align.RIGHT.ordinal()] = 3;
			} catch (NoSuchFieldError e3) {
			}

			alignOrdinalCache = cases;
		}

		return cases;
	}

	public static void applyTextAlign(Paint paint, BarConfig barConfig,
			QueryTable queryTable) {
		// An explicit alignment wins; otherwise String columns are centred and any other type is
		// right-aligned.
		if (barConfig.alignment != null) {
			paint.setTextAlign(barConfig.alignment);
		} else if (queryTable.columns.get(barConfig.columnId).type == ColumnType.String) {
			paint.setTextAlign(Paint.Align.CENTER);
		} else {
			paint.setTextAlign(Paint.Align.RIGHT);
		}
	}

	public static void toRect(Rect rect, RectF rectF) {
		rect.left = Math.round(rectF.left);
		rect.top = Math.round(rectF.top);
		rect.bottom = Math.round(rectF.bottom);
		rect.right = Math.round(rectF.right);
	}

	public static void makeSquare(RectF rectF) {
		// Shrinks the longer side equally from both ends, keeping the centre, so a 200x100 rect
		// becomes 100x100 at the same centre; a square is left as it is.
		if (rectF.width() > rectF.height()) {
			float mar = (rectF.width() - rectF.height()) / 2f;
			
			rectF.left = rectF.left + mar;
			rectF.right = rectF.right - mar;
		} else {
			float mar = (rectF.height() - rectF.width()) / 2f;
			
			rectF.top = rectF.top + mar;
			rectF.bottom = rectF.bottom - mar;
		}
	}

	/**
	 * Sets dest to src inset by padding. All arguments are computed before set, so dest and
	 * src may be the same object.
	 */
	public static void applyPadding(RectF dest, RectF src, Padding padding) {
		dest.set(src.left + padding.left, src.top + padding.top, src.right
				- padding.right, src.bottom - padding.bottom);
	}

	public static boolean isBarStyle(BarStyle style) {
		return (style == BarStyle.BarStyle1 || style == BarStyle.BarStyle2);
	}

	public static void resetColors() {
		nextColorIndex = 0;
	}
}
