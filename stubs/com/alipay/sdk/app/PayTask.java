// Stand-in for the Alipay SDK's PayTask (billing; that SDK is not served). It answers unpaid: pay
// returns Alipay's result string with resultStatus 6001 (the user left without paying). Only a test
// may make the next answer another status, through answerNextPayForTest; nothing in the app sets it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String NOT_PAID = "6001";

    private static volatile String nextStatus;

    public PayTask(Activity activity) {
    }

    /**
     * TEST ONLY: the next pay() answers with this resultStatus ("9000" paid, "8000" being checked)
     * instead of 6001; later calls answer unpaid again.
     */
    public static void answerNextPayForTest(String resultStatus) {
        nextStatus = resultStatus;
    }

    /** Answers in the form resultStatus={..};memo={..};result={..}; result echoes a paid order. */
    public String pay(String orderInfo) {
        // Unlike the Alipay SDK's pay, this never reaches Alipay or shows a payment screen. It
        // answers at once, with 6001 by default.
        String status = nextStatus == null ? NOT_PAID : nextStatus;
        nextStatus = null;
        boolean paid = "9000".equals(status);
        String memo = NOT_PAID.equals(status) ? "用户中途取消" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + (paid ? orderInfo : "") + "}";
    }

    public String getVersion() {
        return "stand-in 1.0";
    }
}
