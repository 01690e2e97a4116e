package com.alsania.message;

public interface ResourceStateListener {
    /**
     * Reports whether a resource operation succeeded or failed, with no further detail.
     */
    void onSuccess();
    void onFailure();
}
