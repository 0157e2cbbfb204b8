package com.qq.gdt.action.net.http;

import java.util.concurrent.Executor;

/**
 * Stand-in for the GDT Action SDK's source of the executor that runs asynchronous calls.
 */
public interface ExecutorProvider {

    Executor getExecutor();
}
