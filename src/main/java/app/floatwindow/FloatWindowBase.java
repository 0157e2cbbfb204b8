/*
 * Holds the window layout params and the screen edge the floating view rests on, for one
 * orientation. The constructor builds wrap-content, non-focusable panel params, then
 * applyEdgeLayout places the window on the subclass's saved edge and offset, or on its default.
 * findNearestEdge picks the closest edge for a point. setEdge records that choice through the
 * subclass hook that persists it. Subclasses fill screenWidth and screenHeight inside
 * getSavedPosition.
 */
package app.floatwindow;

import app.core.DeviceInfo;
import app.core.PreferenceStore;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

public abstract class FloatWindowBase {
  public static final int EDGE_TOP = 0;
  public static final int EDGE_RIGHT = 1;
  public static final int EDGE_BOTTOM = 2;
  public static final int EDGE_LEFT = 3;

  public WindowManager.LayoutParams layoutParams;
  public int edge;
  public int screenWidth;
  public int screenHeight;

  public PreferenceStore prefs;

  public FloatWindowBase() {
    layoutParams = new WindowManager.LayoutParams();
    // Gravity LEFT|TOP makes x and y offsets from the screen's top-left corner.
    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
    layoutParams.format = PixelFormat.RGBA_8888;
    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
    // These flags let touches outside the view reach the windows below and keep the view from
    // taking key focus.
    layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

    prefs = new PreferenceStore(DeviceInfo.getContext());

    applyEdgeLayout();
  }

  private void applyEdgeLayout() {

    // falls back to the default position when none was saved
    int[] ps = getSavedPosition();
    // Order matters: getSavedPosition runs first and sets screenWidth and screenHeight, which
    // getDefaultPosition and the right and bottom cases below read.
    if (null == ps) {
      ps = getDefaultPosition();
    }

    // The array is {edge, offset along that edge}; an edge outside the four constants leaves x and
    // y unset by this switch.
    edge = ps[0];
    int edgeOffset = ps[1];

    switch (edge) {
      case EDGE_LEFT: {
        layoutParams.x = 0;
        layoutParams.y = edgeOffset;
        break;
      }
      case EDGE_TOP: {
        layoutParams.x = edgeOffset;
        layoutParams.y = 0;
        break;
      }
      case EDGE_RIGHT: {
        layoutParams.x = screenWidth;
        layoutParams.y = edgeOffset;
        break;
      }
      case EDGE_BOTTOM: {
        layoutParams.x = edgeOffset;
        layoutParams.y = screenHeight;
        break;
      }
    }
  }

  public void setEdge(int edge, int offset) {
    this.edge = edge;
    onEdgeChanged(edge, offset);
  }

  public abstract int[] getDefaultPosition();

  public abstract void onEdgeChanged(int edge, int offset);

  /**
   * Measures the distance from (x, y) to each edge and keeps the smallest; the strict comparison
   * sends ties to the earlier edge in top, right, bottom, left order. On a 1080 by 1920 screen,
   * (900, 800) gives distances 800, 180, 1120, 900, so the right edge wins with snap point (1080,
   * 800) and offset 800.
   */
  public SnapPosition findNearestEdge(int x, int y) {
    SnapPosition position = new SnapPosition();

    int edge = 0;
    int[] edges = {EDGE_TOP, EDGE_RIGHT, EDGE_BOTTOM, EDGE_LEFT};
    int[] dists = {y, screenWidth - x, screenHeight - y, x};
    int min = dists[0];
    for (int i = 1; i < 4; ++i) {
      if (dists[i] < min) {
        edge = i;
        min = dists[i];
      }
    }

    // edges[i] equals i, so this maps the index straight to the edge constant.
    edge = edges[edge];
    switch (edge) {
      case EDGE_LEFT: {
        position.edge = EDGE_LEFT;
        position.edgeOffset = y;
        position.snapX = 0;
        position.snapY = y;
        break;
      }
      case EDGE_TOP: {
        position.edge = EDGE_TOP;
        position.edgeOffset = x;
        position.snapX = x;
        position.snapY = 0;
        break;
      }
      case EDGE_RIGHT: {
        position.edge = EDGE_RIGHT;
        position.edgeOffset = y;
        position.snapX = screenWidth;
        position.snapY = y;
        break;
      }
      case EDGE_BOTTOM: {
        position.edge = EDGE_BOTTOM;
        position.edgeOffset = x;
        position.snapX = x;
        position.snapY = screenHeight;
        break;
      }
    }

    return position;
  }

  public abstract int[] getSavedPosition();

  public WindowManager.LayoutParams getLayoutParams() {
    return layoutParams;
  }

  /**
   * Only changes the params; callers must push them to the WindowManager themselves.
   */
  public void setPosition(int x, int y) {
    layoutParams.x = x;
    layoutParams.y = y;
  }

  public int getScreenHeight() {
    return screenHeight;
  }

  public int getScreenWidth() {
    return screenWidth;
  }
}
