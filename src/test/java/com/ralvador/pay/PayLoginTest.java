/*
 * Covers login: login through the login screen and the result the game hears, auto-login of a
 * saved account, and updating the saved password on the next login. It also covers logout, the
 * captcha after wrong passwords, and a daily login limit. Another test checks that a save on one
 * thread leaves a database handle held by another thread usable. Much of the SDK's state is
 * written on its worker thread after the game hears a result, so the tests wait for that state
 * before the next step.
 */
package com.ralvador.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import app.core.DeviceInfo;
import app.core.ResourceUtil;
import app.floatwindow.FloatManager;
import app.pay.PasswordTask;
import app.pay.listener.LoginListener;
import app.user.UserManager;

import com.ralvador.pay.dao.SqlHelper;
import com.ralvador.pay.dao.UserDao;
import com.ralvador.pay.dao.data.User;
import com.ralvador.pay.manager.XiYouPay;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.PayServer;

public class PayLoginTest extends PayTestSupport {

    @Test
    public void loginScreenLogsInAndTellsTheGame() {
        PayServer.addAccount("player01", "secret123", null);
        LoginActivity login = logIn("player01", "secret123");
        assertEquals("success player01", result());
        // A successful login finishes the login screen and sets the current user name.
        assertTrue(login.isFinishing());
        assertEquals("player01", UserManager.getInstance().getUserName());
    }

    @Test
    public void savedAccountLogsInByItselfAfterThreeSeconds() {
        PayServer.addAccount("player01", "secret123", null);
        logIn("player01", "secret123");
        result();
        // The game hears the login before the SDK's worker thread has saved the account.
        waitFor(() -> UserManager.getInstance().findUserByName("player01") != null);
        XiYouPay.getInstance().login(game, callback);
        AutoLoginActivity auto = opens(AutoLoginActivity.class);
        assertEquals("player01", text(auto, "tv_username"));
        // The main looper's clock is advanced three seconds, so the delayed auto-login runs
        // without any real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("success player01", result());
        assertTrue(auto.isFinishing());
    }

    @Test
    public void passwordChangedElsewhereIsSavedByTheNextLoginForTheAutoLogin() {
        PayServer.addAccount("player01", "secret123", null);
        logIn("player01", "secret123");
        result();
        waitFor(() -> UserManager.getInstance().findUserByName("player01") != null);
        // changed away from this game's screens, which would have saved it
        new PasswordTask().changePassword(game, "secret123", "better456", null);
        waitFor(() -> "better456".equals(PayServer.passwordOf("player01")));
        XiYouPay.getInstance().logout();
        // The empty loop removes every queued intent, leaving the queue empty for the next logIn.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        logIn("player01", "better456");
        assertEquals("success player01", result());
        // Logging in with the new password updates the saved password that auto-login uses next.
        waitFor(() -> "better456".equals(UserManager.getInstance().findUserByName("player01").getPassword()));
        while (shadowOf(app).getNextStartedActivity() != null) { }
        XiYouPay.getInstance().login(game, callback);
        opens(AutoLoginActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("success player01", result());
    }

    @Test
    public void logoutEndsTheSessionAndTheFloatIcon() {
        PayServer.addAccount("player01", "secret123", null);
        logIn("player01", "secret123");
        result();
        waitFor(() -> !FloatManager.getInstance().views.isEmpty());
        waitFor(() -> UserManager.getInstance().findUserByName("player01") != null);
        XiYouPay.getInstance().logout();
        // Logout clears the logged-in state and removes every float view.
        assertFalse(XiYouPay.getInstance().isLoggedIn());
        assertTrue(FloatManager.getInstance().views.isEmpty());
        XiYouPay.getInstance().login(game, callback);
        // Other queued screens are discarded until the LoginActivity intent is next, which opens
        // then takes. The loop also stops if the queue empties.
        while (shadowOf(app).peekNextStartedActivity() != null
                && !shadowOf(app).peekNextStartedActivity().getComponent().getClassName().equals(LoginActivity.class.getName())) {
            shadowOf(app).getNextStartedActivity();
        }
        opens(LoginActivity.class);
    }

    @Test
    public void captchaIsAskedAfterWrongPasswordsAndAskedAgainAfterAWrongCode() {
        PayServer.addAccount("player01", "secret123", null);
        XiYouPay.getInstance().login(game, callback);
        LoginActivity login = opens(LoginActivity.class);
        List<Integer> codes = new ArrayList<>();
        // An extra listener records each outcome in order: 0 for success, otherwise the error
        // code.
        login.loginManager.addListener(new LoginListener() {
            public void onSuccess(boolean needIdentityVerify) {
                codes.add(0);
            }

            public void onError(int code, String message) {
                codes.add(code);
            }
        });
        type(login, "et_account", "player01");
        type(login, "et_password", "wrong123");
        // Each wrong-password submit is awaited before the next, so codes gets exactly one entry
        // per click.
        for (int i = 1; i <= 3; i++) {
            click(login, "btn_submit");
            int count = i;
            waitFor(() -> codes.size() == count);
        }
        assertEquals(List.of(2015, 2015, 2015), codes);
        type(login, "et_password", "secret123");
        // The correct password on the fourth try brings up a captcha instead of logging in.
        click(login, "btn_submit");
        Dialog first = captcha();
        answer(first, "x");
        Dialog second = captcha();
        // A wrong answer brings a new dialog instance rather than reusing the first.
        assertTrue(second != first);
        // The stub stores the captcha answer under the device id.
        answer(second, PayServer.lastCode(DeviceInfo.getDeviceId()));
        assertEquals("success player01", result());
        assertEquals(List.of(2015, 2015, 2015, 0), codes);
    }

    @Test
    public void aSaveOnOneThreadLeavesTheDatabaseOpenForAnother() throws Exception {
        // The database is opened on the test thread before another thread saves through UserDao.
        // The same handle must still run a query afterwards and find the row with uid 20001.
        SQLiteDatabase inUse = SqlHelper.getInstance().getReadableDatabase();
        User user = new User();
        user.setUserId("20001");
        user.setUserName("player02");
        Thread save = new Thread(() -> new UserDao().insert(user));
        save.start();
        save.join();
        Cursor cursor = inUse.query("user", null, "uid = ?", new String[]{"20001"}, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    private Dialog captcha() {
        // The dialog shown at this moment is remembered, so the wait ends only on a newer dialog
        // that is showing and has its captcha image loaded.
        Dialog shown = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView image = dialog.findViewById(ResourceUtil.getViewId("iv_verify_code"));
        waitFor(() -> image.getDrawable() != null);
        return dialog;
    }

    private void answer(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(ResourceUtil.getViewId("et_verify_code"))).setText(code);
        dialog.findViewById(ResourceUtil.getViewId("btn_submit")).performClick();
    }

    @Test
    public void dailyLoginLimitRefusesLoginForTheRestOfTheDay() {
        PayServer.addAccount("player01", "secret123", null);
        // With a limit of 1, the second login the same day fails with 2011 and closes the login
        // screen.
        PayServer.dayLoginLimit = 1;
        logIn("player01", "secret123");
        assertEquals("success player01", result());
        waitFor(() -> UserManager.getInstance().findUserByName("player01") != null);
        XiYouPay.getInstance().logout();
        while (shadowOf(app).getNextStartedActivity() != null) { }
        LoginActivity login = logIn("player01", "secret123");
        assertEquals("fail 2011", result());
        assertTrue(login.isFinishing());
        XiYouPay.getInstance().login(game, callback);
        // A later login call reports 2011 to the game at once, so heard holds exactly that one
        // failure and no screen is started.
        assertEquals(List.of("fail 2011"), heard);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
