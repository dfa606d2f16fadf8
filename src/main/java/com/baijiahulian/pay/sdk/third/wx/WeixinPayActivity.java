/*
 * Runs a WeChat payment: onCreate fails fast if WeChat is not installed, registers a local
 * broadcast receiver, then asks the backend through PayApi.payForThird for prepay parameters and
 * sends them to WeChat as a PayReq. The outcome arrives in one of two ways: a broadcast on action
 * com.baijiahulian.pay.wxpay carrying a response code, or, when the user comes back to this
 * screen, an order-status query made in onResume. Either path ends the activity through the base
 * class's result methods. The receiver is unregistered on its first broadcast and again in
 * onDestroy, with a flag guarding against a double unregister, and WXConstants.APP_ID is static
 * state that the server reply can overwrite.
 */
package com.baijiahulian.pay.sdk.third.wx;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.api.PayApi;
import com.baijiahulian.pay.sdk.api.model.PayOrderStatusModel;
import com.baijiahulian.pay.sdk.api.model.ThirdPayModel;
import com.baijiahulian.pay.sdk.api.utils.AbsHttpResponse;
import com.baijiahulian.pay.sdk.api.utils.HttpResponseError;
import com.baijiahulian.pay.sdk.third.GetPayInfoListener;
import com.baijiahulian.pay.sdk.third.ThirdPayActivity;
import com.baijiahulian.pay.sdk.utils.Logger;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeixinPayActivity extends ThirdPayActivity {

    private static final String TAG = WeixinPayActivity.class.getSimpleName();

    private IWXAPI msgApi = null;

    private long mPurchaseId;
    /**
     * Starts at 1 and drops to 0 on the first onResume after creation, which is skipped; every
     * later resume, such as returning from WeChat, queries the order status.
     */
    private int onResumeLoadMaxCount = 1;
    //创建广播接收获取支付结果
    private LocalBroadcastManager mLocalBroadcastManager;
    private MyBroadcastReceiver mResultBroadcastReceiver;
    /**
     * True only between registerReceiver and unRegisterReceiver, so whichever of onReceive or
     * onDestroy runs second does nothing.
     */
    private boolean receiverTag;

    /**
     * 在必须取消window的情况下，可以防止focus在已finish的Activity上
     * API 17+ 增加Activity#isDestroyed
     * 其它(API low than 17)可以直接判断#isFinish
     *
     * @return hasDestroyed
     */
    private boolean hasDestroyed() {
        // isDestroyed exists only from API 17, hence the version check; isFinishing covers every
        // level. Network callbacks use this to do nothing once the user has left.
        if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
            Logger.d(TAG, "getPayOrderStatus success but activity is Destroyed!");
            return true;
        }
        return false;
    }


    /**
     * Sets the shared static listener before starting the activity, so the new instance sees it in
     * getTheme and onCreate.
     */
    public static void launch(Activity from, long purchaseId, float price, int requestCode, GetPayInfoListener listener) {
        Intent intent = new Intent(from, WeixinPayActivity.class);
        intent.putExtra("purchase_id", purchaseId);
        intent.putExtra("price", price);
        mGetPayInfoListener = listener;
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in a field because onResume later queries the order status by this id.
        mPurchaseId = getIntent().getLongExtra("purchase_id", 0L);
        final float price = getIntent().getFloatExtra("price", 0);

        // Checked before any network call; when WeChat is missing, the activity ends with its own
        // error code and message, and because no receiver was registered, onDestroy's unregister
        // finds a null manager and skips.
        boolean isWXAppInstalled = WXAPIFactory.createWXAPI(this, null).isWXAppInstalled();
        if (!isWXAppInstalled) {
            Logger.e(TAG, "未安装微信");
            setErrorResult(1003023015, getString(R.string.pay_sdk_pay_wx_not_installed));
            return;
        }

        // Registered before the pay request goes out, so a response broadcast can be received as
        // soon as the request is sent.
        registerReceiver();

        // Registers early only when an app id is already configured; otherwise msgApi stays null
        // until the server reply supplies one.
        if (!TextUtils.isEmpty(WXConstants.APP_ID)) {
            String appId = WXConstants.APP_ID;
            msgApi = WXAPIFactory.createWXAPI(this, appId);
            msgApi.registerApp(appId);
        }

        PayApi.payForThird(this, mPurchaseId, price, "weixinpay", null, -1, new AbsHttpResponse<ThirdPayModel>() {
            @Override
            public void onFailed(HttpResponseError error, int requestCode) {
                Logger.e(TAG, "payForThird onFailed");
                if (mGetPayInfoListener != null)
                    mGetPayInfoListener.hideLoading();
                setErrorResult(error.getCode(), error.getReason());
            }

            @Override
            public void onSuccess(ThirdPayModel model, int requestCode) {
                Logger.d(TAG, "payForThird success");

                // Returns without touching the listener or setting a result when the activity is
                // already finishing or destroyed.
                if (hasDestroyed()) {
                    Logger.d(TAG, "payForThird success but activity is Destroyed!");
                    return;
                }

                if (mGetPayInfoListener != null)
                    mGetPayInfoListener.hideLoading();
                // A missing model, data or query_weixin ends with the server-API error code and
                // message.
                ThirdPayModel.WeixinResult result = (model != null && model.data != null) ? model.data.query_weixin : null;
                if (result == null) {
                    Logger.e(TAG, "payForThird result == null");
                    setErrorResult(1003023008, getString(R.string.pay_sdk_server_api_error));
                    return;
                }
                // Recreates the API object when none exists or the server's appid differs, and
                // writes that appid into the static WXConstants.APP_ID. For example, with APP_ID
                // empty and a reply appid of X, msgApi is created and registered for X and APP_ID
                // becomes X, so the next launch registers X in onCreate.
                if (msgApi == null ||
                        !TextUtils.equals(result.appid, WXConstants.APP_ID)) {
                    String appId = WXConstants.APP_ID = result.appid;
                    msgApi = WXAPIFactory.createWXAPI(WeixinPayActivity.this, appId);
                    msgApi.registerApp(result.appid);
                }

                // Fields are copied one to one from the server reply; sendReq only hands off to
                // WeChat, and the result arrives later by broadcast or through onResume.
                PayReq req = new PayReq();
                req.appId = result.appid;
                req.partnerId = result.partnerid;
                req.prepayId = result.prepayid;
                req.packageValue = result.packageValue;
                req.nonceStr = result.noncestr;
                req.timeStamp = result.timestamp;
                req.sign = result.sign;
                msgApi.sendReq(req);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops broadcasts from reaching a destroyed activity;
        // receiverTag makes this a no-op if onReceive already unregistered.
        unRegisterReceiver();
        super.onDestroy();
    }

    private void registerReceiver() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mResultBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.baijiahulian.pay.wxpay");
        mLocalBroadcastManager.registerReceiver(mResultBroadcastReceiver, filter);
        receiverTag = true;
    }

    private void unRegisterReceiver() {
        if (mLocalBroadcastManager != null && receiverTag) {
            mLocalBroadcastManager.unregisterReceiver(mResultBroadcastReceiver);
            receiverTag = false;
        }
    }

    /**
     * 接受广播：获取支付结果
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            // A missing code extra defaults to -1, which falls into the generic error branch.
            int code = intent.getIntExtra("code", -1);
            String str = intent.getStringExtra("msg");
            // Unregistering on the first delivery means a repeated broadcast cannot set a second
            // result.
            unRegisterReceiver();
            Logger.d(TAG, "onReceive: code=" + code + ", str=" + str);
            // Codes follow WeChat's response codes: 0 success, -2 user cancel, -5 unsupported API;
            // any other code ends as error -1 with the broadcast's message, or the generic failure
            // text if that message is empty.
            switch (code) {
                case 0:
                    setSuccessResult();
                    break;
                case -2:
                    setCancelResult();
                    break;
                case -5:
                    setErrorResult(1003023016, getString(R.string.pay_sdk_pay_wx_api_not_support));
                    break;
                default:
                    setErrorResult(-1, str);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //xml初次加载，onResume回调一次
        if (onResumeLoadMaxCount == 1) {
            onResumeLoadMaxCount--;
        } else {
            // Loading is shown while the status is fetched; both callbacks hide it again, except
            // for a success that arrives after the activity is gone.
            if (mGetPayInfoListener != null)
                mGetPayInfoListener.showLoading();
            // The purchase id is sent as a decimal string, which is "0" when the extra was absent.
            String orderStatus = String.valueOf(mPurchaseId);
            PayApi.getPayOrderStatus(this, orderStatus, new AbsHttpResponse<PayOrderStatusModel>() {
                @Override
                public void onFailed(HttpResponseError error, int requestCode) {
                    Logger.e(TAG, "getPayOrderStatus onFailed");
                    if (mGetPayInfoListener != null)
                        mGetPayInfoListener.hideLoading();
                    // A null error yields an empty message, which setErrorResult turns into the
                    // generic failure text.
                    String msg = error != null ? error.getReason() : "";
                    setErrorResult(-1, msg);
                }

                @Override
                public void onSuccess(PayOrderStatusModel payOrderStatusModel, int requestCode) {
                    Logger.d(TAG, "getPayOrderStatus success");

                    if (hasDestroyed()) {
                        Logger.d(TAG, "getPayOrderStatus success but activity is Destroyed!");
                        return;
                    }

                    if (mGetPayInfoListener != null)
                        mGetPayInfoListener.hideLoading();
                    if (payOrderStatusModel != null && payOrderStatusModel.data != null) {
                        Logger.d(TAG, "getPayOrderStatus success payOrderStatusModel != null");
                        // Status 0 ends as cancel, 1 as success, and any other value as error -1
                        // with the generic failure message, because msg is empty.
                        switch (payOrderStatusModel.data.status) {
                            case 0:
                                setCancelResult();
                                break;
                            case 1: //支付成功
                                setSuccessResult();
                                break;
                            default:
                                setErrorResult(-1, "");
                                break;
                        }
                    } else {
                        Logger.d(TAG, "getPayOrderStatus success payOrderStatusModel = null");
                        setErrorResult(-1, "");
                    }
                }
            });
        }
    }
}
