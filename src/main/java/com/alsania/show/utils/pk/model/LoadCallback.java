/*
 * Callbacks that PkRegalsModel uses to report loading progress and paging state.
 */
package com.alsania.show.utils.pk.model;

/**
 * 数据加载过程回调
 */
public interface LoadCallback {


    void onLoadStateChanged(int currentState);

    void onLoadStarted();

    void onLoadFinished();

}
