package com.alsania.pay;

public class WxPayEvent {
    private int code;

    public WxPayEvent(int code) {
        setCode(code);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
