package org.cocos2dx.lib;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the Cocos2d-x Lua bridge (native in the engine): there is no Lua VM. Each Lua
 * callback is printed and queued as "id value" in {@link #calls}; retain/release keep a count per
 * function id, as the engine's registry does.
 */
public class Cocos2dxLuaJavaBridge {

    public static final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
    private static final Map<Integer, Integer> retained = new ConcurrentHashMap<>();

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        System.out.println("lua callback " + luaFunctionId + ": " + value);
        calls.add(luaFunctionId + " " + value);
        return 0;
    }

    public static int retainLuaFunction(int luaFunctionId) {
        return retained.merge(luaFunctionId, 1, Integer::sum);
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Integer left = retained.computeIfPresent(luaFunctionId, (id, n) -> n > 1 ? n - 1 : null);
        return left == null ? 0 : left;
    }
}
