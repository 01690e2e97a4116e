package com.alsania.pay;

import java.util.Map;

/**
 * Alipay's payV2 answer as PayLauncher reads it: the same map as com.alsania.domain.PayResult.
 */
public class AlipayResult extends com.alsania.domain.PayResult {

    public AlipayResult(Map<String, String> rawResult) {
        super(rawResult);
    }

    public String getResultInfo() {
        return getResult();
    }
}
