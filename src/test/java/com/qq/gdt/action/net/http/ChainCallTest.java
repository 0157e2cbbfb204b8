/*
 * Runs HttpClient against the local StubServer. The interceptors given to ClientConfig wrap each
 * other in order, and the last one sends the request on to the server. One test follows a request
 * through both interceptors to GdtServer; the other makes an asynchronous call to a stopped server
 * and checks that the failure reaches the callback.
 */
package com.qq.gdt.action.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qq.gdt.action.net.http.interceptor.Interceptor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.GdtServer;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChainCallTest {

    @Test
    public void aRequestRunsThroughTheInterceptorsInOrderToTheServer() throws Exception {
        StubServer server = new StubServer();
        String base = server.start();
        List<String> seen = new ArrayList<>();
        // Records the method before proceeding and the code afterwards. Because it sees GET and
        // not POST, it runs before addRecords, which builds the POST.
        Interceptor logging = chain -> {
            seen.add("request " + chain.request().getMethod());
            HttpResponse response = chain.proceed(chain.request());
            seen.add("response " + response.getCode());
            return response;
        };
        // Replaces the request with a POST to the same URL. Its body is a form field holding a
        // URL-encoded JSON array of one record.
        Interceptor addRecords = chain -> chain.proceed(new HttpRequest("POST", chain.request().getUrl(),
                "records=" + URLEncoder.encode("[{\"eventId\":1001,\"name\":\"chain\"}]", StandardCharsets.UTF_8)));
        HttpClient client = new HttpClient(new ClientConfig(logging, addRecords));

        HttpResponse response = client.newCall(new HttpRequest("GET", base + "gdt/report", null)).execute();
        // The body has already been read into the response, so stopping the server here does not
        // affect the checks below.
        server.stop();
        assertEquals(0, new JSONObject(response.getBody()).getInt("code"));
        assertEquals(Arrays.asList("request GET", "response 200"), seen);
        // The last record GdtServer received has the name set in addRecords, so the rewritten body
        // reached the server.
        assertEquals("chain", GdtServer.received().get(GdtServer.received().size() - 1).getString("name"));
    }

    @Test
    public void anAsyncCallHandsItsFailureToTheCallback() throws Exception {
        StubServer server = new StubServer();
        String base = server.start();
        // The server is stopped before the call, so nothing is listening on that address and the
        // connection fails.
        server.stop();
        BlockingQueue<Throwable> failures = new ArrayBlockingQueue<>(1);
        new HttpClient(new ClientConfig()).newCall(new HttpRequest("GET", base + "gdt/report", null))
                .executeAsync(new ResultCallback() {
                    @Override
                    public void onResponse(HttpResponse response) {
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        failures.add(error);
                    }
                });
        // Waits up to five seconds for the callback. If it never fires, poll returns null and the
        // check below fails.
        Throwable failure = failures.poll(5, TimeUnit.SECONDS);
        assertTrue(failure instanceof IOException && failure.getCause() instanceof IOException);
    }
}
