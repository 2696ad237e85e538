/*
 * Marks a malformed two-character hex byte; parseColor catches it and returns its default.
 */
package net.soltarel.androidgraph.xml;

@SuppressWarnings("serial")
final class HexFormatException extends Exception {
	HexFormatException() {
	}
}
