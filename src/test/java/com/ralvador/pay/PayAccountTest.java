/*
 * Drives the pay SDK's account screens against the stub PayServer: real-name verification in its
 * mandatory and optional forms, binding a phone with an SMS code, recovering an account and then
 * setting a new password, and changing the password from the user centre that the float icon
 * opens. Each test first prepares accounts or settings on the stub, then logs in through the
 * PayTestSupport helpers. It then opens the started activities in turn, types into views looked up
 * by resource name and clicks them. Finally it checks toasts, the login result the game heard, and
 * the state the stub or UserManager holds.
 */
package com.ralvador.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import app.core.ResourceUtil;
import app.floatwindow.FloatManager;
import app.user.UserManager;

import com.ralvador.pay.manager.XiYouPay;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.PayServer;

public class PayAccountTest extends PayTestSupport {

    /**
     * The text is looked up from the named string resource rather than written out here. The check
     * therefore follows whatever text that resource holds.
     */
    private void toast(String name) {
        String text = app.getString(ResourceUtil.getStringId(name));
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void mandatoryRealNameCheckHoldsTheLoginUntilVerified() {
        // sdkType is set on the stub before reinit so that the re-initialised SDK gets it. With 2,
        // the verify screen hides its close icon and stays open on back.
        PayServer.sdkType = 2;
        reinit();
        PayServer.addAccount("player01", "secret123", null);
        logIn("player01", "secret123");
        waitFor(() -> UserManager.getInstance().getIdentityRequest() != null); // made on the SDK's worker thread
        IdentityVerifyActivity verify = opens(IdentityVerifyActivity.class);
        String token = UserManager.getInstance().getToken();
        assertEquals(View.INVISIBLE, verify.findViewById(ResourceUtil.getViewId("ic_close")).getVisibility());
        verify.onBackPressed();
        assertFalse(verify.isFinishing());
        type(verify, "et_account", "张三");
        // The first number, checked just below, must raise the identity_fail toast and leave heard
        // empty. The second differs from it only in its last character.
        type(verify, "et_password", "110105194912310021");
        click(verify, "btn_submit");
        toast("xiyoupay_tip_identity_fail");
        assertTrue(heard.isEmpty());
        type(verify, "et_password", "11010519491231002X");
        click(verify, "btn_submit");
        assertEquals("success player01", result());
        assertTrue(verify.isFinishing());
        // Verification must not replace the session: the token read before it is still current
        // afterwards.
        assertEquals("the session goes on with its token", token, UserManager.getInstance().getToken());
    }

    @Test
    public void optionalRealNameCheckCanBeSkipped() {
        // With sdkType 1, the close icon ends verification and the game still hears a successful
        // login.
        PayServer.sdkType = 1;
        reinit();
        PayServer.addAccount("player01", "secret123", null);
        logIn("player01", "secret123");
        waitFor(() -> UserManager.getInstance().getIdentityRequest() != null); // made on the SDK's worker thread
        IdentityVerifyActivity verify = opens(IdentityVerifyActivity.class);
        assertTrue(heard.isEmpty());
        click(verify, "ic_close");
        assertEquals("success player01", result());
    }

    @Test
    public void bindPhoneWithSmsCodeOnceWithinTheQuota() {
        PayServer.addAccount("player01", "secret123", null);
        logIn("player01", "secret123");
        BindPhoneActivity bind = opens(BindPhoneActivity.class);
        type(bind, "et_phone_number", "13800000001");
        click(bind, "btn_verify_code");
        waitFor(() -> PayServer.lastCode("13800000001") != null);
        waitFor(() -> !bind.findViewById(ResourceUtil.getViewId("btn_verify_code")).isEnabled());
        // The code typed always differs from the one the stub sent: "000000", unless that was the
        // sent code, in which case "111111".
        type(bind, "et_verify_code", "000000".equals(PayServer.lastCode("13800000001")) ? "111111" : "000000");
        // The toast queue is cleared so that the following wait ends only on a toast raised by
        // this wrong-code submit.
        ShadowToast.reset();
        click(bind, "btn_submit");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(UserManager.getInstance().getBoundPhone());
        type(bind, "et_verify_code", PayServer.lastCode("13800000001"));
        click(bind, "btn_submit");
        waitFor(bind::isFinishing);
        assertEquals("13800000001", UserManager.getInstance().getBoundPhone());
        assertEquals("success player01", result());
        waitFor(() -> UserManager.getInstance().findCurrentUser() != null); // saved on the SDK's worker thread

        XiYouPay.getInstance().logout();
        // The loop body is empty because getNextStartedActivity removes an intent itself. This
        // drains every queued screen, so the final assertNull sees only what the second login
        // starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        logIn("player01", "secret123");
        assertEquals("success player01", result());
        // Once a phone is bound, logging in again must start no further screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void recoverAccountByPhoneThenSetANewPassword() {
        PayServer.addAccount("player02", "oldpass1", "13800000002");
        XiYouPay.getInstance().login(game, callback);
        click(opens(LoginActivity.class), "tv_recover_account");
        RecoverAccountActivity recover = opens(RecoverAccountActivity.class);
        type(recover, "et_phone_number", "13800000002");
        click(recover, "btn_verify_code");
        waitFor(() -> PayServer.lastCode("13800000002") != null);
        type(recover, "et_verify_code", PayServer.lastCode("13800000002"));
        click(recover, "btn_submit");
        View more = recover.findViewById(ResourceUtil.getViewId("ll_more"));
        // The ll_more section appears once the first code is accepted, and it shows the recovered
        // account name.
        waitFor(() -> more.getVisibility() == View.VISIBLE);
        assertEquals("player02", text(recover, "et_account"));
        String used = PayServer.lastCode("13800000002");
        click(recover, "btn_verify_code");
        // This != compares references, so the wait ends when the stub holds a different String
        // object for that phone, whatever its digits.
        waitFor(() -> PayServer.lastCode("13800000002") != used);
        type(recover, "et_verify_code", PayServer.lastCode("13800000002"));
        type(recover, "et_password", "newpass2");
        click(recover, "btn_submit");
        opens(LoginActivity.class);
        assertEquals("newpass2", PayServer.passwordOf("player02"));
    }

    @Test
    public void floatIconOpensUserCentreWhereThePasswordIsChanged() {
        PayServer.addAccount("player01", "secret123", null);
        logIn("player01", "secret123");
        // The login result is consumed here so that it cannot be mistaken for a later callback.
        result();
        // The bind-phone prompt that follows this login is finished unanswered.
        opens(BindPhoneActivity.class).finish();
        waitFor(() -> !FloatManager.getInstance().views.isEmpty());
        waitFor(() -> UserManager.getInstance().findCurrentUser() != null); // saved on the SDK's worker thread
        // performClick returns true only if the float view has a click listener, and that click
        // must start UserCenterActivity.
        assertTrue(FloatManager.getInstance().views.get(0).getView().performClick());
        UserCenterActivity centre = opens(UserCenterActivity.class);
        assertEquals("player01", text(centre, "tv_username"));
        click(centre, "btn_reset_password");
        ResetPasswordActivity reset = opens(ResetPasswordActivity.class);
        type(reset, "et_password", "secret123");
        // The new password is the same as the current one, which is refused with the
        // password_repeat toast before a different one succeeds.
        type(reset, "et_new_password", "secret123");
        click(reset, "btn_submit");
        toast("xiyoupay_tip_password_repeat");
        type(reset, "et_new_password", "better456");
        click(reset, "btn_submit");
        waitFor(reset::isFinishing);
        assertEquals("better456", PayServer.passwordOf("player01"));
    }
}
