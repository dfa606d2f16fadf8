/*
 * Logs in to the pay backend with the configured app token, app type and user key. On success it
 * stores the returned mobile number and pay token, then relays each callback to the caller's
 * listener, which may be null.
 */
package com.baijiahulian.pay.sdk.api;

import android.content.Context;

import com.baijiahulian.pay.sdk.BJPayConst;
import com.baijiahulian.pay.sdk.api.model.LoginModel;
import com.baijiahulian.pay.sdk.api.utils.ApiUtilsV2;
import com.baijiahulian.pay.sdk.api.utils.HttpResponseError;
import com.baijiahulian.pay.sdk.api.utils.IHttpParams;
import com.baijiahulian.pay.sdk.api.utils.IHttpResponse;

/**
 * auth api
 */
public class AuthApi {

	public static void login(Context context, int reqCode, final IHttpResponse<LoginModel> listener) {
		IHttpParams params = ApiUtilsV2.createHttpParams();
		params.put("third_token", BJPayConst.APP_TOKEN);
		params.put("app_type", BJPayConst.APP_TYPE);
		params.put("user_key", BJPayConst.USER_KEY);

		ApiUtilsV2.doNetRequest(context, UrlConstants.API_LOGIN, params, reqCode,
				LoginModel.class, new IHttpResponse<LoginModel>() {
					@Override
					public void onSuccess(LoginModel obj, int reqCode) {
						LoginModel.Data data = obj.data;
						// Both values are stored before the listener runs, so the caller already
						// sees them in BJPayConst when onSuccess fires. With expire_time 7200 the
						// token is cached for (7200 - 30) * 1000 = 7,170,000 ms, and an
						// expire_time of 30 or less gives 0.
						BJPayConst.PAY_MOBILE = data.mobile;
						// refresh the token 30 seconds before it expires
						UrlConstants.savePayToken(data.token, Math.max(0L, data.expire_time - 30L) * 1000L);
						if (listener != null) {
							listener.onSuccess(obj, reqCode);
						}
					}

					@Override
					public void onFailed(HttpResponseError error, int reqCode) {
						if (listener != null) {
							listener.onFailed(error, reqCode);
						}
					}

					@Override
					public void onProgress(int progress, int total) {
						if (listener != null) {
							listener.onProgress(progress, total);
						}
					}
				});
	}
}
