package com.galvavik.core.api.request;

/**
 * Body of an operation on the instance; op says which one.
 */
public class OpInstanceReq {

    public enum Operation {
        RefreshCache, StopConsumer
    }

    private Operation op;

    public Operation getOp() {
        return op;
    }

    public void setOp(Operation op) {
        this.op = op;
    }
}
