/*
 * Base for the pay SDK tests, run under Robolectric with TestPayApp as the Application. A
 * StubServer is started once per test class. Each test takes the app, waits for its init result
 * and builds a plain Activity that plays the game. The helpers find each activity the SDK starts,
 * type into and click its views by resource name, and read the game's callback from the heard
 * list. waitFor is the shared wait: it idles the main looper between checks, so SDK work posted
 * there runs while the test polls. After each test the SDK's worker thread is stopped.
 */
package com.ralvador.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.core.ResourceUtil;
import app.user.PaySdk;

import com.ralvador.pay.manager.XiYouPay;
import com.ralvador.pay.manager.callback.LoginCallback;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.StubServer;

/** The pay SDK as the game uses it, against the stand-in pay server; a player's actions on its screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestPayApp.class)
public abstract class PayTestSupport {
    private static StubServer server;
    protected TestPayApp app;
    protected Activity game;
    /** What the game's LoginCallback heard, in order. */
    protected final List<String> heard = new ArrayList<>();
    /**
     * Each outcome is recorded as one string ("success <name>", "cancel" or "fail <code>"); the
     * user id, token and message are dropped.
     */
    protected final LoginCallback callback = new LoginCallback() {
        public void onLoginSuccess(String userId, String userName, String token) {
            heard.add("success " + userName);
        }

        public void onLoginCancel() {
            heard.add("cancel");
        }

        public void onLoginFail(int code, String msg) {
            heard.add("fail " + code);
        }
    };

    /** Before the Application, whose onCreate already calls the pay server. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startGame() {
        // The cast holds because @Config names TestPayApp as the Application.
        app = (TestPayApp) RuntimeEnvironment.getApplication();
        // initResult is set by TestPayApp's onInitSuccess or onInitFail, so a non-null value means
        // the Application's init has answered.
        waitFor(() -> app.initResult != null);
        // setup() takes the activity through create, start and resume, so it can act as the
        // running game when passed to login.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopWorker() throws InterruptedException {
        TestPayApp.stopWorker();
    }

    protected void waitFor(BooleanSupplier condition) {
        // Ten-second deadline; each round idles the main looper and then sleeps 10 ms, so the
        // SDK's worker thread keeps running in real time between checks.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure.
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more after the loop, so a condition met in the last round
        // passes and a timeout fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The screen the SDK opens next, created and resumed. */
    protected <T extends Activity> T opens(Class<T> type) {
        ShadowApplication shadow = shadowOf(app);
        // peek leaves the intent queued; getNextStartedActivity then removes it, so the next call
        // to opens sees the start after this one.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built with the SDK's own intent, so every extra the SDK put on it
        // reaches the screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected void type(Activity screen, String id, String text) {
        TextView view = screen.findViewById(ResourceUtil.getViewId(id));
        assertNotNull(id, view);
        view.setText(text);
    }

    protected void click(Activity screen, String id) {
        // performClick returns true only when the view has a click listener, so a control with no
        // handler fails with its id as the message.
        assertTrue(id, screen.findViewById(ResourceUtil.getViewId(id)).performClick());
    }

    protected String text(Activity screen, String id) {
        // The view must be a TextView, or the cast fails.
        return ((TextView) screen.findViewById(ResourceUtil.getViewId(id))).getText().toString();
    }

    /** The login screen, as the game opens it, submitted with these credentials. */
    protected LoginActivity logIn(String name, String password) {
        XiYouPay.getInstance().login(game, callback);
        LoginActivity login = opens(LoginActivity.class);
        type(login, "et_account", name);
        type(login, "et_password", password);
        click(login, "btn_submit");
        return login;
    }

    /** Init again, after a test changed the product's switches on the stand-in. */
    protected String reinit() {
        // Cleared first, so the wait below ends on this init's answer and not on the one from
        // startup.
        app.initResult = null;
        // The app is the only argument given; its onInit overrides then set initResult, just as at
        // startup.
        PaySdk.getInstance().init(null, null, null, app);
        waitFor(() -> app.initResult != null);
        return app.initResult;
    }

    /** Waits for the game's callback to hear its next result, and takes it. */
    protected String result() {
        waitFor(() -> heard.size() > 0);
        // The oldest entry is removed first, so calls return outcomes in the order the callback
        // heard them.
        return heard.remove(0);
    }
}
