/*
 * Line modes, chosen from lessLine, moreLine or noLine by parseLineMode.
 */
package net.soltarel.androidgraph.style;

public enum LineMode {
	MoreLine, LessLine, NoLine;
}
