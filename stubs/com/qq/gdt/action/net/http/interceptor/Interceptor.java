package com.qq.gdt.action.net.http.interceptor;

import com.qq.gdt.action.net.http.HttpResponse;

import java.io.IOException;

/**
 * Stand-in for the GDT Action SDK's interceptor: sees the chain's request, passes it (or another)
 * on with {@link RealInterceptorChain#proceed} and returns the response.
 */
public interface Interceptor {

    HttpResponse intercept(RealInterceptorChain chain) throws IOException;
}
