package com.baijiahulian.pay.sdk.third;

import android.app.Activity;

import com.baijiahulian.pay.sdk.third.alipay.AlipayActivity;
import com.baijiahulian.pay.sdk.third.wx.WeixinPayActivity;

/**
 * Pays a purchase through a third party: opens that party's pay screen for a result
 * (RESULT_OK paid, RESULT_CANCELED, or RESULT_FIRST_USER with extras code and msg).
 */
public class ThirdPay {

    public enum PayType {
        PAY_WEIXIN, PAY_ALIPAY
    }

    public static void pay(Activity activity, long purchaseId, float money, PayType type, int requestCode, GetPayInfoListener listener) {
        switch (type) {
            case PAY_ALIPAY:
                AlipayActivity.launch(activity, purchaseId, money, requestCode, listener);
                break;
            case PAY_WEIXIN:
            default:
                WeixinPayActivity.launch(activity, purchaseId, money, requestCode, listener);
                break;
        }
    }
}
