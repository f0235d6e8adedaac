// Stand-in for the Alipay SDK's PayTask (the Alipay app is not here): every order comes back unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Answers resultStatus "4000" (order not paid): there is no Alipay to pay with. Call it off the
     * main thread, as the real one blocks until the user is done.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "未安装支付宝，订单未支付");
        return result;
    }
}
