package com.qq.gdt.action.net.http;

import com.qq.gdt.action.net.http.interceptor.Interceptor;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the GDT Action SDK's client settings: the interceptors every call runs through, in order.
 */
public class ClientConfig {

    private final List<Interceptor> interceptors;

    public ClientConfig(Interceptor... interceptors) {
        this.interceptors = Arrays.asList(interceptors);
    }

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }
}
