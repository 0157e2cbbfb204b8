/*
 * Result of findNearestEdge: the chosen edge, the offset along it, and the window coordinates to
 * snap to.
 */
package app.floatwindow;

public class SnapPosition {
  public int edge;
  public int edgeOffset;
  public int snapX;
  public int snapY;
}
