package org.cocos2dx.lib;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's Lua side, one line at a time: a PlatformHandler call with its arguments
 * ("pay {...}"; int parameters left over get fresh Lua function ids), or a player's action on the
 * window on top ("type id text", "click id" or "click text", "back", "screen").
 */
public class LuaConsole {

    private static final String HANDLER = "com.ralvarex.game.PlatformHandler";
    private final List<Activity> activities;
    private int nextFunctionId = 1;

    /** activities: the ones alive, in the order they started. */
    public LuaConsole(List<Activity> activities) {
        this.activities = activities;
    }

    public void exec(String line) throws Exception {
        String[] words = line.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        View top = topWindow();
        switch (words[0]) {
            case "screen":
                System.out.println(describe(top));
                for (View floating : floatingWindows()) {
                    System.out.println(describe(floating));
                }
                return;
            case "back":
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return;
            case "click":
                View target = find(top, rest);
                for (View view = target; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
                    if (view.isClickable()) {
                        view.performClick();
                        return;
                    }
                    if (view.getParent() instanceof AdapterView) { // a row of a list
                        AdapterView<?> list = (AdapterView<?>) view.getParent();
                        int position = list.getPositionForView(view);
                        list.performItemClick(view, position, list.getItemIdAtPosition(position));
                        return;
                    }
                }
                target.performClick();
                return;
            case "type":
                String[] idText = rest.split("\\s+", 2);
                ((TextView) find(top, idText[0])).setText(idText.length > 1 ? idText[1] : "");
                return;
            default:
                callLua(words[0], rest);
        }
    }

    private void callLua(String name, String rest) throws Exception {
        call(Class.forName(HANDLER), null, name, rest);
    }

    /** Calls target's public method name (a static one when target is null) with the line's arguments. */
    public void call(Class<?> type, Object target, String name, String rest) throws Exception {
        List<String> args = new ArrayList<>();
        if (rest.startsWith("{") || rest.startsWith("[")) {
            args.add(rest);
        } else if (!rest.isEmpty()) {
            for (String arg : rest.split("\\s+")) {
                args.add(arg);
            }
        }
        Method best = null;
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() >= args.size()
                    && (best == null || m.getParameterCount() < best.getParameterCount())) {
                best = m;
            }
        }
        if (best == null) {
            throw new NoSuchMethodException(name);
        }
        Class<?>[] types = best.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (i < args.size()) {
                values[i] = types[i] == int.class ? (Object) Integer.parseInt(args.get(i)) : args.get(i);
            } else {
                values[i] = nextFunctionId;
                System.out.println("lua function " + nextFunctionId++ + " for " + name);
            }
        }
        best.setAccessible(true); // a bridge object's class may be private
        best.invoke(target, values);
    }

    @SuppressWarnings("unchecked")
    private static List<View> roots() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        return new ArrayList<>((List<View>) views.get(instance));
    }

    private static WindowManager.LayoutParams params(View root) {
        return (WindowManager.LayoutParams) root.getLayoutParams();
    }

    private static boolean floating(View root) {
        return (params(root).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0;
    }

    /**
     * The root view of the window on top, not a floating one: the last activity's own window, or the last dialog
     * of that activity, which stays above it even when shown before that window was added (from onCreate). A
     * dialog of an activity further down stays behind the activities above it.
     */
    public static View topWindow() throws Exception {
        List<View> roots = roots();
        roots.removeIf(root -> floating(root) || root.getVisibility() != View.VISIBLE);
        View activity = null;
        for (View root : roots) {
            if (params(root).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                activity = root;
            }
        }
        View top = activity == null && !roots.isEmpty() ? roots.get(roots.size() - 1) : activity;
        for (View root : roots) {
            if (activity != null && root != activity && params(root).token == params(activity).token) {
                top = root;
            }
        }
        return top;
    }

    /** The visible floating windows (the SDKs' float balls), the last added first. */
    public static List<View> floatingWindows() throws Exception {
        List<View> roots = roots();
        roots.removeIf(root -> !floating(root) || root.getVisibility() != View.VISIBLE);
        java.util.Collections.reverse(roots);
        return roots;
    }

    public String name(View root) {
        if (root == null) {
            return "(no window)";
        }
        for (Activity activity : activities) {
            if (activity.getWindow().peekDecorView() == root) {
                return activity.getClass().getName();
            }
        }
        return floating(root) ? "floating " + root.getClass().getSimpleName()
                : "window " + (params(root).getTitle() == null ? "" : params(root).getTitle());
    }

    /** The window's name, then each visible view that has an id or a text. */
    public String describe(View root) {
        StringBuilder out = new StringBuilder("screen " + name(root));
        if (root != null) {
            describe(root, out);
        }
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : entryName(view);
        CharSequence text = view instanceof TextView ? ((TextView) view).getText()
                : view instanceof android.webkit.WebView ? ((android.webkit.WebView) view).getUrl() : null;
        if (!id.isEmpty() || (text != null && text.length() > 0)) {
            out.append("\n  ").append(view.getClass().getSimpleName()).append(' ').append(id);
            if (text != null && text.length() > 0) {
                out.append(" \"").append(text).append('"');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }

    private static String entryName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "#" + view.getId();
        }
    }

    /** The view in the window on top, else in a floating window (a floating window's root also by its class). */
    private static View find(View top, String idName) throws Exception {
        List<View> windows = floatingWindows();
        windows.add(0, top);
        for (View root : windows) {
            View view = find(root, idName, false);
            if (view != null) {
                return view;
            }
            if (floating(root) && root.getClass().getSimpleName().equals(idName)) {
                return root;
            }
        }
        return find(top, idName, true);
    }

    private static View find(View root, String idName, boolean needed) {
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        View view = id == 0 ? null : root.findViewById(id);
        ArrayList<View> withText = new ArrayList<>();
        if (view == null) {
            root.findViewsWithText(withText, idName, View.FIND_VIEWS_WITH_TEXT);
            view = withText.isEmpty() ? null : withText.get(0);
        }
        if (view == null && needed) {
            throw new IllegalArgumentException("no view " + idName + " on " + root);
        }
        return view;
    }
}
