/*
 * Checks how the pay SDK initialises and two helpers around it. These are the values PaySdk
 * reports after application start, and the failure codes init returns for a wrong key, an
 * unreachable server and a missing manifest key. Crash records written by handleException must be
 * uploaded once by the next init and then deleted. Messages posted to MessageDispatcher
 * concurrently from several threads must each reach their own listener.
 */
package com.ralvador.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.core.FileUtil;
import app.core.MessageDispatcher;
import app.user.PaySdk;

import com.ralvador.pay.manager.XiYouPay;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stub.PayServer;

public class PayInitTest extends PayTestSupport {

    @Test
    public void applicationStartInitsThePaySdk() {
        assertEquals("success", app.initResult);
        PaySdk sdk = PaySdk.getInstance();
        assertEquals("1", sdk.getChannelId());
        assertEquals(5, sdk.getWxFlag());
        assertEquals(1, sdk.getAmountFlag());
        assertEquals(0, sdk.getSdkType());
    }

    @Test
    public void initIsRefusedWithoutCredentialsWithAWrongKeyAndWithoutNetwork() {
        assertEquals("fail 1001", initWith("wrong_key"));
        String server = System.getProperty("pay.server");
        // Port 1 on loopback gives a connection failure, and init reports -1. The finally block
        // restores the stub's address for the rest of the test.
        System.setProperty("pay.server", "http://127.0.0.1:1/");
        try {
            assertEquals("fail -1", initWith(null));
        } finally {
            System.setProperty("pay.server", server);
        }
        // The key is removed from the shadowed meta-data only after the network case has run. init
        // with a null key then fails with -110.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("com.ralvador.pay.key");
        assertEquals("fail -110", initWith(null));
    }

    private String initWith(String key) {
        // The result is cleared first, so the wait ends on this init's result and not on an
        // earlier one.
        app.initResult = null;
        PaySdk.getInstance().init(null, null, key, app);
        waitFor(() -> app.initResult != null);
        return app.initResult;
    }

    @Test
    public void crashRecordIsUploadedAfterTheNextInit() {
        XiYouPay.getInstance().handleException(new IllegalStateException("boom in the pay sdk"));
        // handleException must leave its record in log/msg under the cache directory.
        File log = new File(FileUtil.getCacheDir(), "log/msg");
        assertTrue(log.exists());
        assertEquals("success", reinit());
        waitFor(() -> !log.exists());
        assertEquals(1, PayServer.errorReports.size());
        assertTrue(PayServer.errorReports.get(0).contains("IllegalStateException: boom in the pay sdk"));
        // A second init finds no record, so nothing more is uploaded and the report count stays at
        // 1.
        reinit();
        assertFalse(log.exists());
        assertEquals(1, PayServer.errorReports.size());
    }

    @Test
    public void resultsPostedFromTwoThreadsAtOnceReachTheirOwnListeners() throws InterruptedException {
        AtomicInteger wrong = new AtomicInteger(), done = new AtomicInteger();
        List<Thread> threads = new ArrayList<>();
        // Four threads post 2000 messages each, 8000 in total. Even codes go through postMain with
        // i as an extra argument, and odd codes go through postWorker. Each listener counts any
        // message whose what is not its own code.
        for (int code = 1; code <= 4; code++) {
            int mine = code;
            MessageDispatcher.MessageListener listener = (what, arg1, arg2, obj) -> {
                if (what != mine) wrong.incrementAndGet();
                done.incrementAndGet();
            };
            threads.add(new Thread(() -> {
                for (int i = 0; i < 2000; i++) {
                    if (mine % 2 == 0) MessageDispatcher.postMain(listener, mine, i);
                    else MessageDispatcher.postWorker(listener, mine);
                }
            }));
        }
        threads.forEach(Thread::start);
        for (Thread thread : threads) thread.join();
        waitFor(() -> done.get() == 8000);
        assertEquals(0, wrong.get());
    }

    @Test
    public void crashRecordInChineseIsUploadedWhole() {
        // The 1200 Chinese characters take several bytes each in UTF-8. The whole message must
        // still appear in the upload.
        String message = "支付失败".repeat(300);
        XiYouPay.getInstance().handleException(new IllegalStateException(message));
        assertEquals("success", reinit());
        waitFor(() -> PayServer.errorReports.size() == 1);
        assertTrue(PayServer.errorReports.get(0).contains("IllegalStateException: " + message));
    }
}
