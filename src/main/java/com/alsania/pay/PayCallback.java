package com.alsania.pay;

/**
 * 接口回调
 * */
public interface PayCallback<T> {

    //成功
    void onSuccess(T data);
    //失败
    void onFailure(T t);
}
