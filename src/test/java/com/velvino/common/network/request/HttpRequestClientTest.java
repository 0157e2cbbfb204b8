/*
 * Exercises HttpRequestClient.sendPostRequest end to end against a StubServer started for each
 * test, through the static post helper, which records whichever callback fires into an Answer and
 * pumps the main looper until one has. Each test first resets AppConstants' appId, Sessid and
 * Token, because the requests depend on them: appId 0 gets init refused. The tests cover a
 * successful init delivered on the main thread, refusals reported through onSuccess with result
 * false, and a dead transport reported through onFailure.
 */
package com.velvino.common.network.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.velvino.Await;
import com.velvino.constants.AppConstants;
import com.velvino.model.protocol.bean.InitMsg;
import com.velvino.model.protocol.bean.ResCertificate;
import com.velvino.model.protocol.params.NoDataParams;
import com.velvino.model.protocol.params.SmsParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestClientTest {
    /**
     * A new StubServer for each test; stop() shuts it after the test, and one test stops it early
     * to cut the transport.
     */
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = new StubServer();
        server.start();
        AppConstants.appId = 1001;
        // Empty Sessid and Token, so each test begins without a session left by an earlier one.
        AppConstants.Sessid = "";
        AppConstants.Token = "";
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Holds one callback's outcome. result stays null until onSuccess runs, which tells a success
     * or refusal (result set) apart from a failure (failure set, result still null).
     */
    static class Answer<T> {
        T data;
        Boolean result;
        String msg;
        Throwable failure;
        /**
         * The thread onSuccess ran on, compared later with the main looper's thread.
         */
        Thread thread;
    }

    /**
     * Sends one request and blocks until a callback has filled the answer. It pumps the main
     * looper so callbacks posted there are delivered, and Await throws AssertionError after 10 s
     * if neither callback arrives.
     */
    static <T> Answer<T> post(String path, Object params, Class<T> cls) throws Exception {
        Answer<T> answer = new Answer<>();
        HttpRequestClient.sendPostRequest(path, params, cls, new HttpRequestClient.ResultHandler<T>(RuntimeEnvironment.getApplication()) {
            @Override
            public void onSuccess(T data, boolean result, String msg) {
                answer.thread = Thread.currentThread();
                answer.data = data;
                answer.msg = msg;
                answer.result = result;
            }

            @Override
            public void onFailure(Throwable error) {
                answer.failure = error;
            }
        });
        Await.until(() -> answer.result != null || answer.failure != null);
        return answer;
    }

    @Test
    public void initOpensASessionThatLaterRequestsCarry() throws Exception {
        Answer<InitMsg> init = post("/Api/Common/FusionInit", new NoDataParams(), InitMsg.class);
        assertTrue(init.result);
        // Callbacks must arrive on the main thread, not on the thread that did the network work.
        assertSame(Looper.getMainLooper().getThread(), init.thread);
        assertEquals(16, init.data.getSessid().length());

        // Init opens a session but logs no one in, so the server refuses the SMS request with
        // result false and its own message.
        Answer<Object> sms = post("/Api/Common/RequestSMS", new SmsParams("13800000001", 2), Object.class);
        assertFalse("bind code needs a logged-in session", sms.result);
        assertEquals("请先登录", sms.msg);
    }

    @Test
    public void aRefusalComesAsOnSuccessWithResultFalseAndTheServersMessage() throws Exception {
        // appId 0 makes the server refuse init. The refusal still comes through onSuccess, with
        // null data and the server's message.
        AppConstants.appId = 0;
        Answer<InitMsg> init = post("/Api/Common/FusionInit", new NoDataParams(), InitMsg.class);
        assertFalse(init.result);
        assertNull(init.data);
        assertEquals("appid missing", init.msg);

        // With init refused no session exists, so a member query is refused in the same way.
        Answer<ResCertificate> query = post("/Api/Member/getcertificate", new NoDataParams(), ResCertificate.class);
        assertFalse(query.result);
    }

    @Test
    public void aFailedTransportComesAsOnFailure() throws Exception {
        // Stopping the server before the request turns it into a transport error, reported only
        // through onFailure as an IOException, so result stays null.
        server.stop();
        Answer<InitMsg> init = post("/Api/Common/FusionInit", new NoDataParams(), InitMsg.class);
        assertNull(init.result);
        assertTrue(init.failure instanceof java.io.IOException);

    }
}
