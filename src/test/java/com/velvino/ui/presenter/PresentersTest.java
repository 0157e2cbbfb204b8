/*
 * Runs the account presenters (register, phone login, bind phone, password reset, real name)
 * against a StubServer. They are observed only through one View that logs each callback as a
 * string in seen, and through the latest toast for errors that make no view call. start() opens a
 * session by posting init and storing its Sessid and Token in AppConstants, then clears seen, so
 * each test counts callbacks from zero. Tests wait with awaitSeen until seen reaches a size and
 * then check entries by index, so the order of callbacks matters. SMS codes come from
 * FusionServer.smsCode for the phone that asked.
 */
package com.velvino.ui.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velvino.Await;
import com.velvino.common.network.request.HttpRequestClient;
import com.velvino.constants.AppConstants;
import com.velvino.model.protocol.bean.InitMsg;
import com.velvino.model.protocol.bean.LoginMessage;
import com.velvino.model.protocol.bean.ResCertificate;
import com.velvino.model.protocol.params.NoDataParams;
import com.velvino.ui.contract.BindPhoneContract;
import com.velvino.ui.contract.ForgetPasswordContract;
import com.velvino.ui.contract.PhoneLoginContract;
import com.velvino.ui.contract.RealNameContract;
import com.velvino.ui.contract.RegisterContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import stub.FusionServer;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PresentersTest {
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callback log in arrival order. Assertions read it by index, and it is cleared after setup
     * and after each loginByPhone.
     */
    private final List<String> seen = new ArrayList<>();
    /**
     * One view shared by every presenter in a test, so all their callbacks land in the same log.
     */
    private final View view = new View();

    /** The screens the presenters drive, as one recorder. */
    class View implements RegisterContract.View, PhoneLoginContract.View, BindPhoneContract.View,
            ForgetPasswordContract.View, RealNameContract.View {
        /**
         * Logs the user name and password handed back, so a test can compare them with what it
         * registered.
         */
        public void registerSuccess(LoginMessage m) { seen.add("registered " + m.getUname() + " " + m.getPwd()); }
        public void loginSuccess(LoginMessage m) { seen.add("login " + m.getUid()); }
        public void showLoginFail() { seen.add("login failed"); }
        public void getCodeSuccess() { seen.add("code sent"); }
        public void showMsg(String msg) { seen.add("msg " + msg); }
        public void bindPhoneSuccess() { seen.add("bound"); }
        public void showCodeMsg(String msg) { seen.add("code msg " + msg); }
        public void resetSuccess(String msg) { seen.add("reset"); }
        public void certificateSuccess() { seen.add("certified"); }
        public void certificateFail() { seen.add("not certified"); }
    }

    @Before
    public void start() throws Exception {
        server = new StubServer();
        server.start();
        AppConstants.appId = 1001;
        // Opens the session the presenter calls need: the init answer's Sessid and Token go into
        // AppConstants for later requests.
        HttpRequestClient.sendPostRequest("/Api/Common/FusionInit", new NoDataParams(), InitMsg.class, new HttpRequestClient.ResultHandler<InitMsg>(app) {
            @Override
            public void onSuccess(InitMsg bean, boolean result, String msg) {
                AppConstants.Sessid = bean.getSessid();
                AppConstants.Token = bean.getToken();
                seen.add("session");
            }
        });
        // Waits for the init callback, then drops its entry so tests count only their own
        // callbacks.
        awaitSeen(1);
        seen.clear();
    }

    @After
    public void stop() {
        server.stop();
    }

    private void awaitSeen(int count) throws InterruptedException {
        Await.until(() -> seen.size() >= count);
    }

    /**
     * The prefix 139 plus eight zero-padded random digits. nextInt(100000000) gives 0 to 99999999,
     * and %08d turns 42 into 00000042, so the result always has 11 digits.
     */
    private static String newPhone() {
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /**
     * Logs in with the phone through the SMS path and returns the uid. It expects seen to be empty
     * on entry, because getCode's two entries and the login entry are read at indexes 0 to 2, and
     * it clears seen afterwards.
     */
    private String loginByPhone(String phone) throws InterruptedException {
        PhoneLoginPresenter presenter = new PhoneLoginPresenter();
        presenter.attachView(view);
        presenter.getCode(app, phone);
        awaitSeen(2);
        presenter.login(app, phone, FusionServer.smsCode(phone, 4));
        awaitSeen(3);
        // seen.get(2) is "login <uid>", so removing the "login " prefix leaves the uid.
        String uid = seen.get(2).substring("login ".length());
        seen.clear();
        return uid;
    }

    @Test
    public void phoneRegisterWithTheSmsCode() throws Exception {
        String phone = newPhone();
        RegisterPresenter presenter = new RegisterPresenter();
        presenter.attachView(view);
        presenter.getCode(app, phone);
        awaitSeen(2);
        assertEquals("code sent", seen.get(0));

        // A wrong code first. The error shows only as a toast, with no view callback, so the test
        // waits on the toast text.
        presenter.phoneRegister(app, "", phone, "12345");
        Await.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        presenter.phoneRegister(app, "", phone, FusionServer.smsCode(phone, 1));
        awaitSeen(3);
        // Phone registration hands back the user name p followed by the phone, and the password
        // held in AppConstants.pwd.
        assertEquals("registered p" + phone + " " + AppConstants.pwd, seen.get(2));
        assertEquals("phoneReg", AppConstants.regType);

        // Asking again for a code for the now-registered phone is refused through showMsg, the
        // fourth entry.
        presenter.getCode(app, phone);
        awaitSeen(4);
        assertEquals("a registered phone gets no register code", "msg 手机号已注册", seen.get(3));
    }

    @Test
    public void usernameRegisterFollowsTheServersRules() throws Exception {
        RegisterPresenter presenter = new RegisterPresenter();
        presenter.attachView(view);
        String name = "user" + new Random().nextInt(1000000);
        // Mismatched passwords, then a too-short name, are rejected with toasts only. seen stays
        // empty until the valid registration adds entry 0.
        presenter.register(app, name, "secret1", "secret2", 0);
        Await.until(() -> "两次密码不一致".equals(ShadowToast.getTextOfLatestToast()));
        presenter.register(app, "ab", "secret1", "secret1", 0);
        Await.until(() -> "账号须为6-20位字母、数字或下划线".equals(ShadowToast.getTextOfLatestToast()));
        presenter.register(app, name, "secret1", "secret1", 0);
        awaitSeen(1);
        assertEquals("registered " + name + " secret1", seen.get(0));
        // Registering the same name again fails with a toast and adds no entry, so seen keeps its
        // single entry.
        presenter.register(app, name, "secret1", "secret1", 0);
        Await.until(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, seen.size());
    }

    @Test
    public void phoneLoginNeedsTheCodeSentToThatPhone() throws Exception {
        String phone = newPhone();
        PhoneLoginPresenter presenter = new PhoneLoginPresenter();
        presenter.attachView(view);
        presenter.getCode(app, phone);
        awaitSeen(2);
        // The code was sent to a different phone than the one logging in, so login fails with
        // showLoginFail and a toast.
        presenter.login(app, newPhone(), FusionServer.smsCode(phone, 4));
        awaitSeen(3);
        assertEquals("login failed", seen.get(2));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        presenter.login(app, phone, FusionServer.smsCode(phone, 4));
        awaitSeen(4);
        assertTrue(seen.get(3).matches("login [0-9]+"));
    }

    @Test
    public void bindPhoneOnTheLoggedInAccountThenResetItsPassword() throws Exception {
        String own = newPhone();
        String taken = newPhone();
        // taken is logged in first so it has an account of its own; own is logged in last, and the
        // bind below acts on it.
        loginByPhone(taken);
        loginByPhone(own);
        String phone = newPhone();
        BindPhonePresenter bind = new BindPhonePresenter();
        bind.attachView(view);
        bind.getCode(app, taken);
        awaitSeen(1);
        assertEquals("msg 手机号已绑定其他账号", seen.get(0));
        // A free number gives two entries, with "code sent" at index 1; index 2 is getCode's other
        // entry.
        bind.getCode(app, phone);
        awaitSeen(3);
        assertEquals("code sent", seen.get(1));
        bind.bindPhone(app, phone, FusionServer.smsCode(phone, 2));
        awaitSeen(4);
        assertEquals("bound", seen.get(3));

        ForgetPasswordPresenter reset = new ForgetPasswordPresenter();
        reset.attachView(view);
        // The reset code request adds a single entry, at index 4.
        reset.getCode(app, phone);
        awaitSeen(5);
        // A five-character password is refused with a toast and no entry.
        reset.resetPwd(app, phone, FusionServer.smsCode(phone, 3), "short");
        Await.until(() -> "密码须为6-20位".equals(ShadowToast.getTextOfLatestToast()));
        reset.resetPwd(app, phone, FusionServer.smsCode(phone, 3), "newsecret");
        awaitSeen(6);
        assertEquals("reset", seen.get(5));
        // Using the same code a second time is refused, so a code serves only one reset.
        reset.resetPwd(app, phone, FusionServer.smsCode(phone, 3), "newsecret");
        Await.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void realNameMarksMinorsAndCanBeQueried() throws Exception {
        loginByPhone(newPhone());
        RealNamePresenter presenter = new RealNamePresenter();
        presenter.attachView(view);
        // Accepts an 18-character id ending in X and a 15-digit id; rejects one of 16 characters
        // and one ending in Y.
        assertTrue(presenter.checkIdValidation("11010119900307123X"));
        assertTrue(presenter.checkIdValidation("110101900307123"));
        assertFalse(presenter.checkIdValidation("1101011990030712"));
        assertFalse(presenter.checkIdValidation("11010119900307123Y"));

        // The birth year is ten years before the current year, followed by 0101 and 123X, so the
        // holder is a minor and isnonage becomes "1".
        presenter.certificate(app, "张三", "110101" + (java.time.Year.now().getValue() - 10) + "0101123X");
        awaitSeen(1);
        assertEquals("certified", seen.get(0));
        assertEquals("1", AppConstants.isnonage);
        // Month 13 makes the id invalid: certificateFail runs and the toast shows the id error.
        presenter.certificate(app, "张三", "110101199013011234");
        awaitSeen(2);
        assertEquals("not certified", seen.get(1));
        assertEquals("身份证号码错误", ShadowToast.getTextOfLatestToast());
        // An adult birth year sets isnonage back to "0", and isbanlogin is "0".
        presenter.certificate(app, "李四", "110101199001011234");
        awaitSeen(3);
        assertEquals("0", AppConstants.isnonage);
        assertEquals("0", AppConstants.isbanlogin);

        // Queries the certificate directly; the one-slot array carries the bean out of the
        // callback.
        ResCertificate[] query = new ResCertificate[1];
        HttpRequestClient.sendPostRequest("/Api/Member/getcertificate", new NoDataParams(), ResCertificate.class, new HttpRequestClient.ResultHandler<ResCertificate>(app) {
            @Override
            public void onSuccess(ResCertificate bean, boolean result, String msg) {
                query[0] = bean;
            }
        });
        Await.until(() -> query[0] != null);
        // The stored real name comes back masked, with only its first character kept, and the
        // minor flag matches the last certification.
        assertEquals("李*", query[0].getRealname());
        assertEquals("0", query[0].getIsnonage());
    }
}
