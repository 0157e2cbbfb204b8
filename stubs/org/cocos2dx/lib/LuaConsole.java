package org.cocos2dx.lib;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
                return;
            case "back":
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return;
            case "click":
                find(top, rest).performClick();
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
        List<String> args = new ArrayList<>();
        if (rest.startsWith("{") || rest.startsWith("[")) {
            args.add(rest);
        } else if (!rest.isEmpty()) {
            for (String arg : rest.split("\\s+")) {
                args.add(arg);
            }
        }
        Method best = null;
        for (Method m : Class.forName(HANDLER).getMethods()) {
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
        best.invoke(null, values);
    }

    /** The root view of the window on top: an activity's, a dialog's, a popup's or the fusion SDK's float ball. */
    @SuppressWarnings("unchecked")
    public static View topWindow() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(instance);
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (roots.get(i) instanceof ViewGroup) { // not a bare floating image (the pay SDK's ball)
                return roots.get(i);
            }
        }
        return null;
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
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
        return "window " + (params.getTitle() == null ? "" : params.getTitle());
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

    private static View find(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        View view = id == 0 ? null : root.findViewById(id);
        ArrayList<View> withText = new ArrayList<>();
        if (view == null) {
            root.findViewsWithText(withText, idName, View.FIND_VIEWS_WITH_TEXT);
            view = withText.isEmpty() ? null : withText.get(0);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + root);
        }
        return view;
    }
}
