/*
 * Small numeric helpers: converting a boxed number to float and swapping two entries of an int
 * array.
 */
package net.soltarel.androidgraph.data;

public final class MathUtil {
	public static float toFloat(Object value) {
		if (value instanceof Integer) {
			return (float) (Integer) value;
		}
		
		if (value instanceof Float) {
			return (Float) value;
		}
		
		if (value instanceof Double) {
			return (float) (double) (Double) value;
		}
		
		// Any other type, including null, converts to 0.
		return 0;
	}
	
	public static void swap(int[] array, int i, int j) {
		int temp = array[i];
		array[i] = array[j];
		array[j] = temp;
	}
}
