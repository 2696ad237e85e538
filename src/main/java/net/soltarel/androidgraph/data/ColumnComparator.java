/*
 * Describes one stored result column by name, position and detected value type, and compares or
 * formats its values. compare casts both values to the boxed type named by type, so both must be
 * of that type. It returns 0 for Invalid.
 */
package net.soltarel.androidgraph.data;

import java.util.List;

public final class ColumnComparator {
	public ColumnType type;
	public String name;
	public int index;
	
	public final int compare(Object leftValue, Object rightValue) {
		int result = 0;
		switch (type) {
		case Int:
			result = ((Integer) leftValue).compareTo((Integer) rightValue);
			break;

		case Float:
			result = ((Float) leftValue).compareTo((Float) rightValue);
			break;
		case String:
			result = ((String) leftValue).compareTo((String) rightValue);
			break;
		default:
			break;
		}
		return result;
	}
	
	public final int compareRows(List<Object> row, List<Object> row2) {
		int ret = 0;
		// A failed cast or out-of-range index is printed, and the two rows then count as equal.
		try {
			ret = compare(row.get(index), row2.get(index));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/*
	 * Formats a value for display; falls back to toString() when no format is given.
	 */
	public final static String format(String format, Object value) {
		return format == null ? value.toString() : String.format(format, value);
	}
}
