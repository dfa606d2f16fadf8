/*
 * Drives the third-party payment code under Robolectric. ThirdPay.pay starts a pay activity for
 * result. PayApi calls a local backend, and the tests inspect the orders and sign-ins that backend
 * records. The WeChat entry activity passes a pay response on as a local broadcast. Tests that
 * reach the backend first start LocalBackend and register a user with BJPay. They then block in
 * waitFor, which idles the main looper so that callbacks posted from background work are
 * delivered. Callbacks hand their results back through atomic holders.
 */
package com.baijiahulian.pay.sdk.third;

import com.ixtavan.ei.Waits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.baijiahulian.pay.sdk.BJPay;
import com.baijiahulian.pay.sdk.api.PayApi;
import com.baijiahulian.pay.sdk.api.model.PayOrderStatusModel;
import com.baijiahulian.pay.sdk.api.model.ThirdPayModel;
import com.baijiahulian.pay.sdk.api.utils.AbsHttpResponse;
import com.baijiahulian.pay.sdk.api.utils.HttpResponseError;
import com.baijiahulian.pay.sdk.third.wx.WeixinPayActivity;
import com.baijiahulian.pay.sdk.third.wx.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import backend.LocalBackend;
import backend.SdkBackend;

@RunWith(RobolectricTestRunner.class)
public class ThirdPayTest {

    @Test
    public void weixinPayWithoutWeChatEndsWithItsErrorCode() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // No backend is started here, yet the pay activity is expected to finish during setup()
        // alone, so isFinishing can be asserted with no waiting.
        ThirdPay.pay(from, 4001L, 8.8f, ThirdPay.PayType.PAY_WEIXIN, 10010, null);

        // ThirdPay.pay must start the activity for result; getNextStartedActivityForResult also
        // consumes that recorded start.
        Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(WeixinPayActivity.class.getName(), started.getComponent().getClassName());
        WeixinPayActivity pay = Robolectric.buildActivity(WeixinPayActivity.class, started).setup().get();

        assertTrue(pay.isFinishing());
        // RESULT_FIRST_USER marks an error answer, unlike the RESULT_CANCELED of the Alipay test.
        // The code travels in the "code" extra, read with default 0, so a missing extra fails the
        // check.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(pay).getResultCode());
        assertEquals(1003023015, shadowOf(pay).getResultIntent().getIntExtra("code", 0));
    }

    @Test
    public void payApiSignsInFirstAndTheOrderStaysUnpaid() throws Exception {
        LocalBackend.start();
        Context app = RuntimeEnvironment.getApplication();
        BJPay.registerUserId("user-7", "third-token-7");
        AtomicReference<ThirdPayModel> paid = new AtomicReference<>();
        AtomicInteger paidCode = new AtomicInteger(-1);
        // Request code 3 is passed in and must come back unchanged as reqCode in onSuccess.
        PayApi.payForThird(app, 4002L, 1.5f, "weixinpay", null, 3, new AbsHttpResponse<ThirdPayModel>() {
            @Override
            public void onSuccess(ThirdPayModel result, int reqCode) {
                paidCode.set(reqCode);
                paid.set(result);
            }

            @Override
            public void onFailed(HttpResponseError error, int reqCode) {
            }
        });
        // onFailed records nothing, so a failed request shows up only as the waitFor timeout.
        waitFor(() -> paid.get() != null);

        assertEquals("prepay-4002", paid.get().data.query_weixin.prepayid);
        assertEquals(3, paidCode.get());
        SdkBackend.Order order = SdkBackend.ORDERS.get("4002");
        // The backend must have seen a sign-in for the registered user before the order.
        assertTrue(SdkBackend.PAY_LOGINS.contains("user-7"));
        // The order must carry the token issued by the pay sign-in, not the "third-token-7"
        // registered above.
        assertTrue(order.headers.get("gsxtoken").startsWith("pay-token-"));
        assertEquals(32, order.headers.get("gsxsign").length());

        AtomicReference<PayOrderStatusModel> status = new AtomicReference<>();
        PayApi.getPayOrderStatus(app, "4002", new AbsHttpResponse<PayOrderStatusModel>() {
            @Override
            public void onSuccess(PayOrderStatusModel result, int reqCode) {
                status.set(result);
            }

            @Override
            public void onFailed(HttpResponseError error, int reqCode) {
            }
        });
        waitFor(() -> status.get() != null);
        // An order that nothing has paid must report status 0.
        assertEquals(0, status.get().data.status);
    }

    @Test
    public void alipayAnswersCancelledThroughPayResultWhenNothingIsPaid() throws Exception {
        LocalBackend.start();
        BJPay.registerUserId("user-9", "third-token-9");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ThirdPay.pay(from, 4004L, 3f, ThirdPay.PayType.PAY_ALIPAY, 10011, null);
        Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
        com.baijiahulian.pay.sdk.third.alipay.AlipayActivity pay = Robolectric
                .buildActivity(com.baijiahulian.pay.sdk.third.alipay.AlipayActivity.class, started).setup().get();

        // The Alipay activity does not finish during setup, as the WeChat one does, so isFinishing
        // is polled.
        waitFor(pay::isFinishing);
        // With nothing paid, the answer is RESULT_CANCELED, not an error result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        // The order was placed with pay method "alipay" before the activity answered.
        assertEquals("alipay", SdkBackend.ORDERS.get("4004").payMethod);
    }

    @Test
    public void requestsQueuedBehindARefusedSignInFailWithItsCode() throws Exception {
        LocalBackend.start();
        Context app = RuntimeEnvironment.getApplication();
        // An empty token is registered, so the backend refuses the sign-in.
        BJPay.registerUserId("user-8", "");
        AtomicReference<HttpResponseError> first = new AtomicReference<>();
        AtomicReference<HttpResponseError> second = new AtomicReference<>();
        // Both requests are issued back to back before either finishes. Each must fail with the
        // refused sign-in's code, and the order must never reach the backend.
        PayApi.payForThird(app, 4003L, 2f, "weixinpay", null, 1, failureInto(first));
        PayApi.getPayOrderStatus(app, "4003", new AbsHttpResponse<PayOrderStatusModel>() {
            @Override
            public void onSuccess(PayOrderStatusModel result, int reqCode) {
            }

            @Override
            public void onFailed(HttpResponseError error, int reqCode) {
                second.set(error);
            }
        });
        waitFor(() -> first.get() != null && second.get() != null);

        assertEquals(2003000006, first.get().getCode());
        assertEquals(2003000006, second.get().getCode());
        assertTrue(!SdkBackend.ORDERS.containsKey("4003"));
    }

    /**
     * Returns a callback that keeps only a failure; success is ignored, so an unexpected success
     * surfaces as the waitFor timeout.
     */
    private static AbsHttpResponse<ThirdPayModel> failureInto(AtomicReference<HttpResponseError> into) {
        return new AbsHttpResponse<ThirdPayModel>() {
            @Override
            public void onSuccess(ThirdPayModel result, int reqCode) {
            }

            @Override
            public void onFailed(HttpResponseError error, int reqCode) {
                into.set(error);
            }
        };
    }

    @Test
    public void weChatResultIsHandedOnAsTheLocalBroadcast() {
        Context app = RuntimeEnvironment.getApplication();
        AtomicReference<Intent> received = new AtomicReference<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.set(intent);
            }
        }, new IntentFilter("com.baijiahulian.pay.wxpay"));

        // Only create() is run, which is enough to deliver a response to onResp directly.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        PayResp resp = new PayResp();
        resp.errCode = -2;
        // The response's errCode must be copied into the "code" extra of the
        // "com.baijiahulian.pay.wxpay" broadcast.
        entry.onResp(resp);
        // A queued local broadcast reaches the receiver only when the main looper runs.
        ShadowLooper.idleMainLooper();

        assertNotNull(received.get());
        assertEquals(-2, received.get().getIntExtra("code", 0));
        assertTrue(entry.isFinishing());
    }

    /**
     * Checks the condition before each 50 ms sleep, for at most BOUND_MS / 50 rounds (1200 for
     * 60000 ms). It idles the main looper after every sleep so that posted callbacks run. A
     * condition still false at the end fails with "timed out".
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < Waits.BOUND_MS / 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
