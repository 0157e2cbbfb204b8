/*
 * Looks up resource ids by name in the package of the context from DeviceInfo, one method per
 * resource type; each call passes getIdentifier the name, a type string and that package name.
 */
package app.core;

public class ResourceUtil {
    public static int getLayoutId(String name) {
        // getIdentifier returns 0 when no resource with that name and type exists.
        return DeviceInfo.getContext().getResources().getIdentifier(name, "layout", DeviceInfo.getContext().getPackageName());
    }

    public static int getViewId(String name) {
        return DeviceInfo.getContext().getResources().getIdentifier(name, "id", DeviceInfo.getContext().getPackageName());
    }

    public static int getDrawableId(String name) {
        return DeviceInfo.getContext().getResources().getIdentifier(name, "drawable", DeviceInfo.getContext().getPackageName());
    }

    public static int getStyleId(String name) {
        return DeviceInfo.getContext().getResources().getIdentifier(name, "style", DeviceInfo.getContext().getPackageName());
    }

    public static int getStringId(String name) {
        return DeviceInfo.getContext().getResources().getIdentifier(name, "string", DeviceInfo.getContext().getPackageName());
    }
}
