/*
 * Kinds of graph panel, chosen from attribute text by parseGraphType.
 */
package net.soltarel.androidgraph.style;

public enum GraphType {
    Pie, PieGroup, Axis, List;
}
