package com.alsania.utils.pay;

/**
 * Posted on the EventBus when an Alipay payment started by PayManager comes back: a plain
 * PayEvent means paid.
 */
public class PayEvent {

    public enum PayEventType {
        PAY_SUCCESS, PAY_FAILED
    }

    private final PayEventType type;

    public PayEvent() {
        this(PayEventType.PAY_SUCCESS);
    }

    public PayEvent(PayEventType type) {
        this.type = type;
    }

    public PayEventType getType() {
        return type;
    }
}
