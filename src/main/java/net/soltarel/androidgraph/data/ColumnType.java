/*
 * Value kinds a result column can hold; Invalid means none was detected.
 */
package net.soltarel.androidgraph.data;

public enum ColumnType {
	Int,
	Float,
	String,
	Invalid
}
