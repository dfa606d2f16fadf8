/*
 * Runs an Alipay payment: onCreate asks the backend through PayApi.payForThird for the order
 * string, then a worker thread passes it to Alipay's PayTask, whose pay call blocks until it
 * returns a result string. That string is posted to a Handler on the main thread, which parses it
 * with PayResult and maps the status onto the base class's success, cancel or error result. The
 * listener set by launch is told to hide its loading indicator as soon as the backend replies,
 * whether the reply succeeds or fails.
 */
package com.baijiahulian.pay.sdk.third.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.baijiahulian.pay.sdk.api.PayApi;
import com.baijiahulian.pay.sdk.api.model.ThirdPayModel;
import com.baijiahulian.pay.sdk.api.utils.AbsHttpResponse;
import com.baijiahulian.pay.sdk.api.utils.HttpResponseError;
import com.baijiahulian.pay.sdk.third.GetPayInfoListener;
import com.baijiahulian.pay.sdk.third.ThirdPayActivity;
import com.baijiahulian.pay.sdk.utils.Logger;

public class AlipayActivity extends ThirdPayActivity {

    private static final String TAG = AlipayActivity.class.getSimpleName();
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Sets the shared static listener before starting the activity, so the new instance's getTheme
     * and onCreate already see it; the outcome reaches the caller's onActivityResult under
     * requestCode.
     */
    public static void launch(Activity from, long purchaseId, float price, int requestCode, GetPayInfoListener listener) {
        Intent intent = new Intent(from, AlipayActivity.class);
        intent.putExtra("purchase_id", purchaseId);
        intent.putExtra("price", price);
        mGetPayInfoListener = listener;
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.d(TAG, "handleMessage: msg.what=" + msg.what);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        setSuccessResult();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // Pending confirmation is reported to the caller exactly like 9000, so
                            // the two cannot be told apart from the activity result.
                            setSuccessResult();
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            if (TextUtils.equals(resultStatus, "6001")) {
                                setCancelResult();
                            } else {
                                // Any other status ends as error -1 with Alipay's result text; if
                                // that text is empty, setErrorResult substitutes the generic
                                // failure message.
                                setErrorResult(-1, resultInfo);
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both values default to 0 when the activity is started without the extras that launch
        // adds.
        final long purchaseId = getIntent().getLongExtra("purchase_id", 0L);
        final float price = getIntent().getFloatExtra("price", 0);

        PayApi.payForThird(this, purchaseId, price, "alipay", null, -1, new AbsHttpResponse<ThirdPayModel>() {
            @Override
            public void onFailed(HttpResponseError error, int requestCode) {
                Logger.e(TAG, "payForThird onFailed");
                if (mGetPayInfoListener != null)
                    mGetPayInfoListener.hideLoading();
                setErrorResult(error.getCode(), error.getReason());
            }

            @Override
            public void onSuccess(final ThirdPayModel model, int requestCode) {
                Logger.d(TAG, "payForThird success");
                if (mGetPayInfoListener != null)
                    mGetPayInfoListener.hideLoading();
                // Checked before the thread starts, so an empty reply finishes with an error
                // instead of leaving the activity open with no result.
                if (model == null || model.data == null || model.data.query == null) {
                    setErrorResult(-1, "pay info empty");
                    return;
                }
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // PayTask needs the activity to show Alipay's screens, and its pay call
                        // blocks, which is why it runs on its own thread rather than the main
                        // thread.
                        PayTask alipay = new PayTask(AlipayActivity.this);
                        if (model != null) {
                            if (model.data != null) {
                                if (model.data.query != null) {
                                    String result = alipay.pay(model.data.query, true);
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    // Hands the raw result string to mHandler; the activity
                                    // finishes only once that message has been handled.
                                    mHandler.sendMessage(msg);
                                    Logger.d(TAG, "payForThird sendMessage");
                                }
                            }
                        }
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        });
    }
}
