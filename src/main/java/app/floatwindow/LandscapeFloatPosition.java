/*
 * Landscape positioner: it takes the longer screen side as width and the shorter as height however
 * the size is reported, defaults to the middle of the left edge, and uses the landscape slot of
 * the preference store.
 */
package app.floatwindow;

import app.core.DeviceInfo;

import android.graphics.Point;

public class LandscapeFloatPosition extends FloatWindowBase {

    @Override
    public int[] getDefaultPosition() {
        return new int[]{EDGE_LEFT, screenHeight / 2};
    }

    @Override
    public int[] getSavedPosition() {
        Point point = DeviceInfo.getScreenSize();
        screenWidth = Math.max(point.x, point.y);
        screenHeight = Math.min(point.x, point.y);
        return prefs.getLandscapePosition();
    }

    @Override
    public void onEdgeChanged(int edge, int offset) {
        prefs.saveLandscapePosition(edge, offset);
    }
}
