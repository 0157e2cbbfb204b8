/*
 * Tests the pay SDK's ways to create an account as a player uses them: the register screen reached
 * from the login screen, quick register on the login screen, refusal of a name already taken, and
 * the server switches that hide both ways. Each test starts a login through XiYouPay and drives
 * the screens with the PayTestSupport helpers. It then checks what the game's callback heard, what
 * PayServer stored and what UserManager saved on the device. The cap test changes PayServer's
 * switches and calls reinit, so the SDK reads them again before the next login.
 */
package com.ralvador.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.core.ResourceUtil;
import app.user.UserManager;

import com.ralvador.pay.dao.data.User;
import com.ralvador.pay.manager.XiYouPay;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.PayServer;

public class PayRegisterTest extends PayTestSupport {

    /**
     * Starts a login, clicks the login screen's register link and returns the register screen;
     * opens fails if another activity starts first.
     */
    private RegisterActivity registerScreen() {
        XiYouPay.getInstance().login(game, callback);
        click(opens(LoginActivity.class), "tv_to_register");
        return opens(RegisterActivity.class);
    }

    @Test
    public void registerCreatesTheAccountAndLogsIn() {
        RegisterActivity register = registerScreen();
        type(register, "et_account", "newplayer");
        type(register, "et_password", "mypass99");
        click(register, "btn_submit");
        // The first thing the callback hears is a login success for the new name, so registering
        // also logs the player in; the next line checks that the server kept the typed password.
        assertEquals("success newplayer", result());
        assertEquals("mypass99", PayServer.passwordOf("newplayer"));
        assertTrue(register.isFinishing());
    }

    @Test
    public void quickRegisterMakesARandomAccountAndSavesIt() {
        XiYouPay.getInstance().login(game, callback);
        click(opens(LoginActivity.class), "btn_quick_register");
        // The callback text is "success " plus the user name, so cutting off that 8-character
        // prefix leaves the generated account name.
        String name = result().substring("success ".length());
        // The device's user record is saved after the callback fires, so the lookup waits for it
        // instead of reading it at once.
        waitFor(() -> UserManager.getInstance().findUserByName(name) != null);
        User user = UserManager.getInstance().findUserByName(name);
        assertEquals(0, user.getFlags());
        assertEquals(PayServer.passwordOf(name), user.getPassword());
    }

    @Test
    public void takenNameIsRefused() {
        // The name is taken on the server before the screen opens, with another password, so the
        // last assertion can show it was left as it was.
        PayServer.addAccount("newplayer", "other999", null);
        RegisterActivity register = registerScreen();
        type(register, "et_account", "newplayer");
        type(register, "et_password", "mypass99");
        click(register, "btn_submit");
        String exists = app.getString(ResourceUtil.getStringId("xiyoupay_tip_username_exist"));
        // The refusal appears only as a toast; waitFor idles the main looper until the latest
        // toast equals the resource string.
        waitFor(() -> exists.equals(ShadowToast.getTextOfLatestToast()));
        // Nothing reached the callback, neither success nor fail, so the screen stays open for
        // another try.
        assertTrue(heard.isEmpty());
        assertEquals("other999", PayServer.passwordOf("newplayer"));
    }

    @Test
    public void accountCapAndRegisterLimitHideRegistering() {
        // With room for one account, the quick register below fills it, and the login screen
        // opened afterwards must hide both register controls.
        PayServer.accountCap = 1;
        reinit();
        XiYouPay.getInstance().login(game, callback);
        click(opens(LoginActivity.class), "btn_quick_register");
        String name = result().substring("success ".length());
        waitFor(() -> UserManager.getInstance().findUserByName(name) != null);
        assertRegisterHidden();

        // Second case: the account cap is raised again but the register limit is 1, so one
        // automatic registration is enough to make canAddUser false.
        PayServer.accountCap = 5;
        PayServer.registerLimit = 1;
        reinit();
        // autoRegister is called directly with no callback, so the test waits on canAddUser
        // instead of on a result.
        UserManager.getInstance().getRegisterTask().autoRegister(game, null);
        waitFor(() -> !UserManager.getInstance().canAddUser());
        assertRegisterHidden();
    }

    /**
     * Logs out and opens the login screen again, then checks that both register controls are GONE.
     */
    private void assertRegisterHidden() {
        XiYouPay.getInstance().logout();
        // getNextStartedActivity removes each queued intent, so this empty loop clears earlier
        // starts; opens then finds the login screen of the next login.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        XiYouPay.getInstance().login(game, callback);
        LoginActivity login = opens(LoginActivity.class);
        assertEquals(View.GONE, login.findViewById(ResourceUtil.getViewId("btn_quick_register")).getVisibility());
        assertEquals(View.GONE, login.findViewById(ResourceUtil.getViewId("tv_to_register")).getVisibility());
    }
}
