package com.qq.gdt.action.net.http.interceptor;

import com.qq.gdt.action.net.http.ChainCall;
import com.qq.gdt.action.net.http.ExecutorProvider;
import com.qq.gdt.action.net.http.HttpRequest;
import com.qq.gdt.action.net.http.HttpResponse;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the GDT Action SDK's interceptor chain: one link per interceptor, from index on.
 */
public class RealInterceptorChain {

    private final ExecutorProvider dispatcher;
    private final List<Interceptor> interceptors;
    private final int index;
    private final HttpRequest request;
    private final ChainCall call;

    public RealInterceptorChain(ExecutorProvider dispatcher, List<Interceptor> interceptors, int index,
                                HttpRequest request, ChainCall call) {
        this.dispatcher = dispatcher;
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
        this.call = call;
    }

    public HttpRequest request() {
        return request;
    }

    /** Hands request to the interceptor at this link, with the rest of the chain after it. */
    public HttpResponse proceed(HttpRequest request) throws IOException {
        RealInterceptorChain next = new RealInterceptorChain(dispatcher, interceptors, index + 1, request, call);
        return interceptors.get(index).intercept(next);
    }
}
