// Stand-in for the Alipay SDK (not served): payment stand-in that always answers unpaid, written from this app's callers.
package com.alipay.sdk.app;

import android.app.Activity;

/** No payment is ever made: every call answers status 6001 (not paid, cancelled). */
public class PayTask {
    public PayTask(Activity activity) {}

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={payment unavailable in this build};result={}";
    }
}
