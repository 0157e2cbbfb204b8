package com.qq.gdt.action.net.http;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for the GDT Action SDK's HTTP client, the missing creator of {@link ChainCall}: it
 * makes calls with its config's interceptors and runs asynchronous ones on its own daemon threads.
 */
public class HttpClient implements ExecutorProvider {

    private final ClientConfig config;
    private final Executor executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "gdt-http");
        thread.setDaemon(true);
        return thread;
    });

    public HttpClient(ClientConfig config) {
        this.config = config;
    }

    public ChainCall newCall(HttpRequest request) {
        return new ChainCall(this, request, config);
    }

    @Override
    public Executor getExecutor() {
        return executor;
    }
}
