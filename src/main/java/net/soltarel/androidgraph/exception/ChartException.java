/*
 * Checked exception that carries another throwable as its cause.
 */
package net.soltarel.androidgraph.exception;

public final class ChartException extends Exception {
	public ChartException(Throwable exception) {
		super(exception);
	}
}
