package com.galvavik.core.api;

/**
 * Netty Monitor API接口
 */
public interface NettyMonitorAPI {

    boolean checkStatus();
}
