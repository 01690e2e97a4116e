/*
 * Carries one payment's order id, channel (1 for WeChat and 2 for Alipay, as PayLauncher sets
 * them) and SDK memo text to a PayCallback.
 */
package com.alsania.pay;

public class PayResult {
    private String memo;
    private int channel;
    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getChannel() {
        return channel;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
