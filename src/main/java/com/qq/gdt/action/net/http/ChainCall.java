/*
 * Runs one HttpRequest through an interceptor chain. The chain holds the client config's
 * interceptors in order, then a CallServerInterceptor, and starts at index 0. execute runs the
 * chain synchronously on the calling thread. executeAsync runs the same work on the dispatcher's
 * executor and passes the response or any Throwable to a ResultCallback.
 */
package com.qq.gdt.action.net.http;

import com.qq.gdt.action.net.http.interceptor.CallServerInterceptor;
import com.qq.gdt.action.net.http.interceptor.Interceptor;
import com.qq.gdt.action.net.http.interceptor.RealInterceptorChain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChainCall {

  private final ExecutorProvider dispatcher;
  private final HttpRequest request;
  private ClientConfig config;

  ChainCall(ExecutorProvider dispatcher, HttpRequest request, ClientConfig config) {
    this.dispatcher = dispatcher;
    this.request = request;
    this.config = config;
  }


  private HttpResponse executeChain() throws IOException {

    // A fresh list is built for each call, so appending to it does not change the config's own
    // interceptor list.
    List<Interceptor> interceptors = new ArrayList<>();
    interceptors.addAll(config.getInterceptors());
    // Appended after every configured interceptor, so it is the last one the chain reaches.
    interceptors.add(new CallServerInterceptor());

    RealInterceptorChain chain = new RealInterceptorChain(dispatcher, interceptors, 0, request, this);
    return chain.proceed(request);
  }


  /**
   * 执行请求，返回响应
   */
  public HttpResponse execute() throws IOException {
    try {
      return executeChain();
    } catch (IOException e) {
      // The original exception is wrapped as the cause of a new IOException.
      throw new IOException(e);
    }
  }

  public void executeAsync(final ResultCallback callback) {
    dispatcher.getExecutor().execute(new Runnable() {
      @Override
      public void run() {
        try {
          
          HttpResponse response = execute();
          if (callback != null) {
            callback.onResponse(response);
          }
        } catch (Throwable e) {
          if (callback != null) {
            callback.onFailure(e);
          }
        }
      }
    });
  }
}
