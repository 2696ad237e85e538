/*
 * Turns XML attribute strings into typed values, and maps element tag names to config classes.
 * Most parse methods take the raw text and a default, and return the default for null, unknown or
 * malformed text instead of throwing. parseBoolean is the exception: it turns any unrecognised
 * non-null text into false. createElement reports failure as a ChartException. parsePadding and
 * parseScaledFloat multiply sizes by Scale.density, while parseFloat and parseInt do not.
 */
package net.soltarel.androidgraph.xml;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

import net.soltarel.androidgraph.Scale;
import net.soltarel.androidgraph.config.AxisConfig;
import net.soltarel.androidgraph.config.BarConfig;
import net.soltarel.androidgraph.config.BorderConfig;
import net.soltarel.androidgraph.config.ChildList;
import net.soltarel.androidgraph.config.ConfigElement;
import net.soltarel.androidgraph.config.DefaultStyle;
import net.soltarel.androidgraph.config.DoubleLineConfig;
import net.soltarel.androidgraph.config.GraphConfig;
import net.soltarel.androidgraph.config.PieStyle;
import net.soltarel.androidgraph.config.SpinnerStyle;
import net.soltarel.androidgraph.config.TitleConfig;
import net.soltarel.androidgraph.config.TitleStyle;
import net.soltarel.androidgraph.exception.ChartException;
import net.soltarel.androidgraph.style.BarStyle;
import net.soltarel.androidgraph.style.GraphType;
import net.soltarel.androidgraph.style.LineMode;
import net.soltarel.androidgraph.style.Orientation;
import net.soltarel.androidgraph.style.ShapeType;

public final class AttributeParser {
	/**
	 * Tag-to-class table, filled once in the static block and read only by createElement.
	 */
	private static Map<String, Class<? extends ConfigElement>> elementClasses;
	
	static {
        HashMap<String, Class<? extends ConfigElement>> map = new HashMap<String, Class<? extends ConfigElement>>();
        
        map.put("Background", TitleConfig.class);
        map.put("Axis", AxisConfig.class);
        map.put("Column", BarConfig.class);
        map.put("DetailData", DoubleLineConfig.class);
        map.put("GraphBackground", BorderConfig.class);
        map.put("Graph", GraphConfig.class);
        map.put("GraphGroup", ChildList.class);
        map.put("FirstColumn", DefaultStyle.class);
        map.put("PieBackground", PieStyle.class);
        map.put("Pie", SpinnerStyle.class);
        map.put("PieSum", TitleStyle.class);
        
        elementClasses = map;
	}

    /**
     * For example, "1.5" gives 1.5 and "abc" gives the default.
     */
    public static float parseFloat(String value, float defaultValue) {
        float result = defaultValue;
        if (value != null) {
            try {
                result = Float.valueOf(value).floatValue();
            } catch (Exception ex) {
            	result = defaultValue;
            }
        }
        return result;
    }

    /**
     * Returns 0 to 15 for a hex character, e.g. 'c' gives 2 + 10 = 12, or -1 for anything else.
     */
    private static int hexDigit(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        } else if (c >= 'a' && c <= 'f') {
            return (c + 10) - 'a';
        } else if (c >= 'A' && c <= 'F') {
            return (c + 10) - 'A';
        }
        return -1;
    }

    /**
     * Takes exactly eight hex digits in RRGGBBAA order, with alpha last, so "FF000080" is red at
     * alpha 128. Text with a leading '#' or any other length gets the default, and so does a
     * non-hex digit, through HexFormatException.
     */
    public static int parseColor(String value, int defaultColor) {
        try {
            if (value == null) return defaultColor;
            if (value.length() != 8) return defaultColor;
            
            int r = parseHexByte(value.substring(0, 2));
            int g = parseHexByte(value.substring(2, 4));
            int b =  parseHexByte(value.substring(4, 6));
            int a = parseHexByte(value.substring(6, 8));
            
            return Color.argb(a, r, g, b);
        } catch (HexFormatException ex) {
            return defaultColor;
        }
    }

    /**
     * Matching is exact and lowercase, so "Center" falls back to the default.
     */
    public static Paint.Align parseAlign(String value, Paint.Align defaultAlign) {
        if (value == null) return defaultAlign;
        
        if (value.equals("right")) {
            return Paint.Align.RIGHT;
        } else if (value.equals("left")) {
            return Paint.Align.LEFT;
        } else if (value.equals("center")) {
            return Paint.Align.CENTER;
        }
        
        return defaultAlign;
    }

    public static Typeface parseTypeface(String value, Typeface defaultTypeface) {
        if (value == null) return defaultTypeface;
        
        // Expects family-Style, so "serif-Bold" gives bold serif. Any other style word gives
        // NORMAL, and a family that itself contains a hyphen, like "sans-serif-Bold", splits into
        // three pieces and gets the default.
        String[] fontPieces = value.split("-");
        if (fontPieces.length != 2) return defaultTypeface;
        
        int typefaceStyle = Typeface.NORMAL;
        
        if (fontPieces[1].equals("Bold")) {
        	typefaceStyle =  Typeface.BOLD;
        } else if (fontPieces[1].equals("Italic")) {
        	typefaceStyle = Typeface.ITALIC;
        }
        
        return Typeface.create(fontPieces[0], typefaceStyle);
    }

    public static String parseString(String value, String defaultValue) {
        if (value != null) {
            return value;
        }
        return defaultValue;
    }

    /**
     * Each call builds a fresh instance. An unknown tag makes the map return null, and that
     * failure, like any failed instantiation, is wrapped in ChartException.
     */
    public static ConfigElement createElement(String tag) throws ChartException {
        try {
            return elementClasses.get(tag).newInstance();
        } catch (Exception ex) {
            throw new ChartException(ex);
        }
    }

    /**
     * Matching is case-sensitive and the attribute spelling starts lowercase, e.g. "barStyle1".
     */
    public static BarStyle parseBarStyle(String value, BarStyle defaultStyle) {
        if (value == null) return defaultStyle; 
    	
        if (value.equals("barStyle1")) {
            return BarStyle.BarStyle1;
        } else if (value.equals("barStyle2")) {
            return BarStyle.BarStyle2;
        } else if (value.equals("lineShadow")) {
            return BarStyle.LineShadow;
        } else if (value.equals("lineNoShadow")) {
            return BarStyle.LineNoShadow;
        }
        
        return defaultStyle;
    }

    public static Orientation parseOrientation(String value, Orientation defaultOrientation) {
        if (value == null) return defaultOrientation;
    	
    	if (value.equals("vertical")) {
            return Orientation.Vertical;
        } else if (value.equals("horizontal")) {
            return Orientation.Horizontal;
        }
        
        return defaultOrientation;
    }

    public static LineMode parseLineMode(String value, LineMode defaultLineMode) {
        if (value == null) return defaultLineMode;
    	
        if (value.equals("lessLine")) {
            return LineMode.LessLine;
        } else if (value.equals("moreLine")) {
            return LineMode.MoreLine;
        } else if (value.equals("noLine")) {
            return LineMode.NoLine;
        }
        
        return defaultLineMode;
    }

    /**
     * Unlike the other enum parsers, this one expects the enum names' own capitalisation.
     */
    public static ShapeType parseShape(String value, ShapeType defaultShape) {
        if (value == null) return defaultShape;
    	
    	if (value.equals("RoundRect")) {
            return ShapeType.RoundRect;
        } else if (value.equals("Rect")) {
            return ShapeType.Rect;
        }
        
        return defaultShape;
    }

    public static GraphType parseGraphType(String value, GraphType defaultGraphType) {
        if (value == null) return defaultGraphType;
    	
        // Only the exact lowercase words are recognised.
        if (value.equals("pie")) {
            return GraphType.Pie;
        } else if (value.equals("list")) {
            return GraphType.List;
        } else if (value.equals("axis")) {
            return GraphType.Axis;
        } else if (value.equals("piegroup")) {
            return GraphType.PieGroup;
        }
        
        return defaultGraphType;
    }

    /**
     * Takes one, two or four comma-separated numbers, each multiplied by Scale.density. "8" sets
     * all sides, "4,8" gives left/right 4 and top/bottom 8, and "1,2,3,4" gives left, top, right,
     * bottom. Any other token count returns the default.
     */
    public static Padding parsePadding(String value, Padding defaultPadding) {
        float first;
        float second;
        float third;
        float fourth;
        if (value == null) return defaultPadding;
        
        String[] tokens = value.split(",");
        int length = tokens.length;
        
        // A single value that fails to parse gives zero padding, not the default.
        if (length == 1) {
            first = 0f;
            try {
                first = Float.valueOf(tokens[0]).floatValue();
            } catch (Exception ex) {
            	first = 0f;
            }
            return new Padding(first, Scale.density);
        } else if (length == 2) {
            first = 0f;
            second = 0f;
            try {
                first = Float.valueOf(tokens[0]).floatValue();
                second = Float.valueOf(tokens[1]).floatValue();
            } catch (Exception ex) {
            	// values parsed before the failing token are kept
            }
            return new Padding(first, second, Scale.density);
        } else if (length == 4) {
            first = 0f;
            second = 0f;
            third = 0f;
            fourth = 0f;
            try {
                first = Float.valueOf(tokens[0]).floatValue();
                second = Float.valueOf(tokens[1]).floatValue();
                third = Float.valueOf(tokens[2]).floatValue();
                fourth = Float.valueOf(tokens[3]).floatValue();
            } catch (Exception ex) {
            	// values parsed before the failing token are kept
            }
            return new Padding(first, second, third, fourth, Scale.density);
        } else {
            return defaultPadding;
        }
    }

    public static boolean parseBoolean(String value, boolean defaultValue) {
        if (value != null) {
            // "t", "T", "y", "Y" or "true" in any case give true; "yes" and "false" both give
            // false.
            return value.equals("t") || value.equals("T") || value.equals("Y") || value.equals("y") || value.equalsIgnoreCase("true");
        }
        return defaultValue;
    }

    /**
     * With density 1.5, "10" gives 15; a default used on failure is returned unscaled.
     */
    public static float parseScaledFloat(String value, float defaultValue) {
        float result = defaultValue;
        if (value != null) {
            try {
                result = Float.valueOf(value).floatValue() * Scale.density;
            } catch (Exception ex) {
            	result = defaultValue;
            }
        }
        return result;
    }

    /**
     * Converts two hex characters to 0 to 255, e.g. "7f" gives 7 * 16 + 15 = 127.
     */
    private static int parseHexByte(String value) throws HexFormatException {
        if (value == null) {
            throw new HexFormatException();
        } else if (value.length() != 2) {
            throw new HexFormatException();
        } else {
            int high = hexDigit(value.charAt(0));
            int low = hexDigit(value.charAt(1));
            
            if (high == -1 || low == -1) {
            	throw new HexFormatException();
            } else {
            	return (high * 16) + low;
            }
        }
    }

    /**
     * Null or non-integer text such as "1.5" makes Integer.valueOf throw, so the default is
     * returned.
     */
    public static int parseInt(String value, int defaultValue) {
        int result = defaultValue;
        try {
            result = Integer.valueOf(value).intValue();
        } catch (Exception ex) {
        	result = defaultValue;
        }
        return result;
    }
}
