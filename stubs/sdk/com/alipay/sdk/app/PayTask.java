// Stand-in for Alipay's Android pay task, which is not served by the registry. It answers as the
// service does when it cannot take a payment: payV2(...) returns at once, on the caller's thread,
// the map {resultStatus: "4000", memo: "payment service unavailable", result: ""}. It never
// answers "9000", so no order is ever paid through it.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "4000");
        result.put("memo", "payment service unavailable");
        result.put("result", "");
        return result;
    }
}
