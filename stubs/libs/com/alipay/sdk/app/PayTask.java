/*
 * Stand-in for the Alipay SDK's cashier, which can't be had here: it answers that the order was
 * not paid (resultStatus 6001). CASHIER is the cashier that answers; only a test replaces it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public interface Cashier {
        Map<String, String> pay(String orderInfo);
    }

    public static volatile Cashier CASHIER = new Cashier() {
        @Override
        public Map<String, String> pay(String orderInfo) {
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "未支付");
            return result;
        }
    };

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        return CASHIER.pay(orderInfo);
    }
}
