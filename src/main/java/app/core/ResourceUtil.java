package app.core;

public class ResourceUtil {
    public static int getLayoutId(String name) {
        return DeviceInfo2.getContext().getResources().getIdentifier(name, "layout", DeviceInfo2.getContext().getPackageName());
    }

    public static int getViewId(String name) {
        return DeviceInfo2.getContext().getResources().getIdentifier(name, "id", DeviceInfo2.getContext().getPackageName());
    }

    public static int getDrawableId(String name) {
        return DeviceInfo2.getContext().getResources().getIdentifier(name, "drawable", DeviceInfo2.getContext().getPackageName());
    }

    public static int getStyleId(String name) {
        return DeviceInfo2.getContext().getResources().getIdentifier(name, "style", DeviceInfo2.getContext().getPackageName());
    }

    public static int getStringId(String name) {
        return DeviceInfo2.getContext().getResources().getIdentifier(name, "string", DeviceInfo2.getContext().getPackageName());
    }
}
