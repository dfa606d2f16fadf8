/*
 * Receives WeChat's callback intents through an opensdk API object created with
 * WXConstants.APP_ID, forwards a pay response as a local broadcast, and then finishes.
 */
package com.baijiahulian.pay.sdk.third.wx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.baijiahulian.pay.sdk.third.wx.WXConstants;
import com.baijiahulian.pay.sdk.utils.Logger;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Opened by WeChat with the result of a pay (the app subclasses it as <package>.wxapi.WXPayEntryActivity):
 * hands the result to the waiting WeixinPayActivity as the local broadcast com.baijiahulian.pay.wxpay
 * (extras code = WeChat's errCode: 0 paid, -2 cancelled, -5 unsupported; msg) and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final String ACTION_WX_PAY = "com.baijiahulian.pay.wxpay";
    private static final String TAG = "WXPayEntryActivity";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id is read here, at creation, so whatever WXConstants holds at that moment is
        // used.
        api = WXAPIFactory.createWXAPI(this, WXConstants.APP_ID);
        // handleIntent returns false when the intent carries no WeChat message; the screen then
        // closes at once, since there is nothing to hand on.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent when an existing instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests coming from WeChat need no handling here.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.d(TAG, "onResp: type=" + resp.getType() + ", errCode=" + resp.errCode);
        // Only pay responses are broadcast; any other response just closes the screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(ACTION_WX_PAY);
            intent.putExtra("code", resp.errCode);
            intent.putExtra("msg", resp.errStr);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        // The screen closes after every response, whether it is a pay response or not.
        finish();
    }
}
