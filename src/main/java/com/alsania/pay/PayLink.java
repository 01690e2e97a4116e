/*
 * Holds a pay type and parameter string parsed from a WebView pay link; ShopPage routes type 0 to
 * WeChat and type 1 to Alipay.
 */
package com.alsania.pay;

public class PayLink {
    private int payType;      //(int)0:微信支付  1:支付宝支付
    private String payData;   //(string)支付参数

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPayData(String payData) {
        this.payData = payData;
    }

    public String getPayData() {
        return payData;
    }

}
