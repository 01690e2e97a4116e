package com.galvavik.core.api.result.data;

/**
 * Reply of an operation: {"success": true|false}.
 */
public class BooleanResultData {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
