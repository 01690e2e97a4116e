/*
 * Stand-in for the Aliyun number-authentication SDK (com.mobile.auth.gatewayauth), a vendor AAR
 * that Maven Central does not serve. Only the members the app calls.
 */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
