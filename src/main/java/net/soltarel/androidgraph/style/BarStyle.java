/*
 * The four drawing styles a bar or line series can use.
 */
package net.soltarel.androidgraph.style;

public enum BarStyle {
    BarStyle1,
    BarStyle2,
    LineNoShadow,
    LineShadow
}
