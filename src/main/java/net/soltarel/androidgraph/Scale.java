/*
 * Shared density factor that config constructors multiply into their size defaults.
 */
package net.soltarel.androidgraph;

public final class Scale {
    public static float density = 2;
}
