package com.ralvarex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlatformHandlerTest {

    @Before
    public void startGame() throws Exception {
        Cocos2dxLuaJavaBridge.calls.clear();
        // The game activity, which the launcher (MHPerActivity) starts after its consent.
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** Waits for the next Lua callback, as "id value". */
    static String nextLuaCall() throws InterruptedException {
        String call = Cocos2dxLuaJavaBridge.calls.poll(5, TimeUnit.SECONDS);
        assertTrue("no Lua callback", call != null);
        return call;
    }

    @Test
    public void getDeviceIdAnswersTheMd5OfTheDevice() throws Exception {
        PlatformHandler.getDeviceID(7);
        String call = nextLuaCall();
        assertEquals("7 " + PlatformHandler.getUniqueId(AppActivity.mInstance), call);
        assertTrue(call.matches("7 [0-9a-f]{32}"));
    }
}
