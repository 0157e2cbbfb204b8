/*
 * Portrait positioner: it takes the screen size as reported, defaults to the middle of the left
 * edge, and reads and saves its edge in the portrait slot of the preference store.
 */
package app.floatwindow;

import app.core.DeviceInfo;

import android.graphics.Point;

public class PortraitFloatPosition extends FloatWindowBase {

    @Override
    public int[] getDefaultPosition() {
        return new int[]{EDGE_LEFT, screenHeight / 2};
    }

    @Override
    public int[] getSavedPosition() {
        Point point = DeviceInfo.getScreenSize();
        screenWidth = point.x;
        screenHeight = point.y;
        return prefs.getPortraitPosition();
    }

    @Override
    public void onEdgeChanged(int edge, int offset) {
        prefs.savePortraitPosition(edge, offset);
    }
}
