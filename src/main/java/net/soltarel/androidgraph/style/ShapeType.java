/*
 * Rounded or plain rectangle shape, parsed by parseShape from RoundRect or Rect.
 */
package net.soltarel.androidgraph.style;

public enum ShapeType {
    RoundRect, Rect;
}
