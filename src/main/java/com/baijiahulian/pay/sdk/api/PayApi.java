/*
 * Builds parameter sets for the pay backend's endpoints and sends each one through
 * ApiUtilsV2.doRequest with a typed response model. Parsing and callback delivery are left to that
 * helper. The endpoint URLs come from UrlConstants, so UrlConstants.refreshApi must have been
 * called first or those fields are null. Every method except payForThird passes -1 as the request
 * code, and payForThird takes its code from the caller.
 */
package com.baijiahulian.pay.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baijiahulian.pay.sdk.BJPayConst;
import com.baijiahulian.pay.sdk.api.model.BaseResultModel;
import com.baijiahulian.pay.sdk.api.model.CashierDeskModel;
import com.baijiahulian.pay.sdk.api.model.DaifuModel;
import com.baijiahulian.pay.sdk.api.model.PayOrderStatusModel;
import com.baijiahulian.pay.sdk.api.model.ThirdPayModel;
import com.baijiahulian.pay.sdk.api.utils.ApiUtilsV2;
import com.baijiahulian.pay.sdk.api.utils.IHttpParams;
import com.baijiahulian.pay.sdk.api.utils.IHttpResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 支付相关接口
 */
public class PayApi {

	/**
	 * commonApi
	 *
	 * @param url
	 * @param params
	 * @param responseListener
	 */
	public static <Result extends BaseResultModel> void commonApi(final Activity activity,
			String url, HashMap<String, String> params,
			Class<Result> clazz, final IHttpResponse<Result> responseListener) {
		// Copies every entry of the caller's map into the request parameters; a null or empty map
		// sends none.
		IHttpParams httpParams = ApiUtilsV2.createHttpParams();
		if (params != null && params.size() > 0) {
			Iterator iter = params.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				httpParams.put((String) entry.getKey(), (String) entry.getValue());
			}
		}

		ApiUtilsV2.doRequest(activity, url, httpParams,
				-1,
				clazz, responseListener);
	}

	/**
	 * 解析旧版PC的通用收银台信息
	 *
	 * @param context
	 * @param orderNumber
	 * @param payType
	 * @param listener
	 */
	public static void resolveCashierMessage(Context context, String orderNumber, String payType, IHttpResponse<CashierDeskModel> listener) {
		IHttpParams params = ApiUtilsV2.createHttpParams();
		params.put("order_number", orderNumber);
		params.put("pay_type", payType);
		ApiUtilsV2.doRequest(context, UrlConstants.API_NEW_CASHIER_DESK_COURSE_MESSAGE, params, -1,
				CashierDeskModel.class, listener);
	}

	/**
	 * 第三方支付
	 *
	 * @param purchaseId
	 * @param money
	 * @param payMethodId
	 * @param listener
	 */
	public static void payForThird(Context context, long purchaseId, float money, String payMethodId, String payPwd, int requestCode, IHttpResponse<ThirdPayModel> listener) {
		IHttpParams params = ApiUtilsV2.createHttpParams();
		params.put("purchase_id", purchaseId);
		// The amount is sent as a boxed Float.
		params.put("money", Float.valueOf(money));
		params.put("pay_method", payMethodId);
		// The password is left out entirely when it is null or empty, rather than sent blank.
		if (!TextUtils.isEmpty(payPwd)) {
			params.put("pay_password", payPwd);
		}
		// The routing value from BJPayConst is sent with every third-party pay call.
		params.put("thirdpay_router", BJPayConst.ROUTER_TYPE);

		ApiUtilsV2.doRequest(context, UrlConstants.API_THIRD_PAY, params, requestCode, ThirdPayModel.class, listener);
	}

	/**
	 * 代付获取url
	 *
	 * @param context
	 * @param orderNumber
	 * @param listener
	 */
	public static void getDaifuUrl(Context context, long orderNumber, IHttpResponse<DaifuModel> listener) {
		IHttpParams params = ApiUtilsV2.createHttpParams();
		params.put("order_number", orderNumber);

		ApiUtilsV2.doRequest(context, UrlConstants.API_GET_DAIFU_URL, params, -1, DaifuModel.class, listener);
	}

	/**
	 * 查询订单状态
	 *
	 * @param context
	 * @param purchaseId
	 * @param listener
	 */
	public static void getPayOrderStatus(Context context, String purchaseId, IHttpResponse<PayOrderStatusModel> listener) {
		IHttpParams params = ApiUtilsV2.createHttpParams();
		// The purchase id is a String here, unlike the long taken by payForThird.
		params.put("purchase_id", purchaseId);

		ApiUtilsV2.doRequest(context, UrlConstants.API_ORDER_GET_PURCHASE, params, -1, PayOrderStatusModel.class, listener);
	}
}
