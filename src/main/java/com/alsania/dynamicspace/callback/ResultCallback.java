/*
 * Carries each parsed request result back to its caller as a plain Object.
 */
package com.alsania.dynamicspace.callback;

/**
 * 将动态空间的网络请求回调用统一的callback包装
 *
 */
public interface ResultCallback {
    void onResult(Object result);
}
