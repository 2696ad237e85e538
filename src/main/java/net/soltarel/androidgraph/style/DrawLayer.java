/*
 * Three drawing layers, ordered from foreground back to background.
 */
package net.soltarel.androidgraph.style;

public enum DrawLayer {
    Foreground, BeforeForeground, Background;
}
