package com.alsania.message;

public interface ProgressCallback {
    /**
     * Reports that an operation has started, its progress, how it ended, and error codes.
     */
    void onStart();
    void onProgress(int i);
    void onFinish(boolean success, String message);
    void onError(int errorCode);
}
