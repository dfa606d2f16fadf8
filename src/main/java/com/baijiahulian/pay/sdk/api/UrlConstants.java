/*
 * Holds the pay backend's endpoint URLs and the pay-token cache. refreshApi picks a base URL for
 * the chosen environment and rebuilds every API_ field from it. Until refreshApi runs, those
 * fields are null and getCurrentPayHost returns an empty string. savePayToken and
 * deleteCacheAppToken update both BJPayConst.PAY_TOKEN and the disk cache entry, and ErrorCode
 * lists the backend's result codes.
 */
package com.baijiahulian.pay.sdk.api;

import com.baijiahulian.pay.sdk.BJPayConst;
import com.baijiahulian.pay.sdk.cache.DiskCache;

public class UrlConstants {

	/**
	 * Starts as the test environment; only refreshApi updates this value and the API_ fields
	 * together.
	 */
	public static BJPayConst.EnvironmentType ENVIRONMENT_TYPE = BJPayConst.EnvironmentType.TYPE_TEST;

	private static String BASE_CURRENT_URL = "";

	// The pay API host is a setting (ei.pay.host), this machine's backend by default.
	private static final String PAY_HOST = System.getProperty("ei.pay.host", "http://localhost:" + Integer.getInteger("ei.backend.port", 8360) + "/");
	/**
	 * All three bases share the host read once at class load, so changing the property later has
	 * no effect. With host H, the online base is H + "payapi/".
	 */
	public static final String BASE_URL_TEST = PAY_HOST + "test-payapi/";
	public static final String BASE_URL_BETA = PAY_HOST + "beta-payapi/";
	public static final String BASE_URL_ONLINE = PAY_HOST + "payapi/";

	public static final int BACK_CODE_PAY_OTHER = 999;


	public static String API_LOGIN;
	public static String API_THIRD_PAY;

	public static String API_NEW_CASHIER_DESK_COURSE_MESSAGE;
	public static String API_GET_DAIFU_URL;
	/**
	 * Package-private, so only classes in this package, such as PayApi, can read it.
	 */
	static String API_ORDER_GET_PURCHASE;


	/**
	 * Picks the agreement page for the current environment and appends the purchase id.
	 */
	public static String getContractUrl(String purchaseId){
		switch (ENVIRONMENT_TYPE){
			case TYPE_TEST:
				return "https://test-zijin.paysdk.example/fenqi/protocol?type=fenqi&purchase_id=" + purchaseId;
			case TYPE_BETA:
				return "https://beta-zijin.paysdk.example/fenqi/protocol?type=fenqi&purchase_id=" + purchaseId;
			case TYPE_ONLINE:
				return "https://zijin.paysdk.example/fenqi/protocol?type=fenqi&purchase_id=" + purchaseId;
			default:
				return "";
		}
	}

	public static String getCurrentPayHost() {
		return BASE_CURRENT_URL;
	}

	/**
	 * A type that matches no case yields an empty host, which makes every endpoint a bare path.
	 */
	public static String getPayHost(BJPayConst.EnvironmentType type) {
		String host = "";
		switch (type) {
			case TYPE_TEST:
				host = BASE_URL_TEST;
				break;
			case TYPE_BETA:
				host = BASE_URL_BETA;
				break;
			case TYPE_ONLINE:
				host = BASE_URL_ONLINE;
				break;
		}
		return host;
	}

	/**
	 * Must run before any request. For example, TYPE_BETA makes API_LOGIN the beta base followed
	 * by "auth/login".
	 */
	public static void refreshApi(BJPayConst.EnvironmentType type) {
		ENVIRONMENT_TYPE = type;
		BASE_CURRENT_URL = getPayHost(type);
		API_LOGIN = BASE_CURRENT_URL + "auth/login";
		API_GET_DAIFU_URL = BASE_CURRENT_URL + "order/getDaifuPayUrl";
		API_THIRD_PAY = BASE_CURRENT_URL + "pay/thirdPay";
		API_NEW_CASHIER_DESK_COURSE_MESSAGE = BASE_CURRENT_URL + "zhifu/cashier";
		API_ORDER_GET_PURCHASE = BASE_CURRENT_URL + "order/getPurchase";
	}

	public static class ErrorCode {
		/**
		 * 成功
		 */
		public static final int ERR_SUCCESS = 0;
		/**
		 * 未知错误
		 */
		public static final int ERR_UNKNOWN = 2003000001;
		/**
		 * 参数错误
		 */
		public static final int ERR_PARAMS = 2003000002;
		/**
		 * 签名认证失败
		 */
		public static final int ERR_SIGN = 2003000004;
		/**
		 * payToken失效
		 */
		public static final int ERR_PAY_TOKEN = 2003000005;
		/**
		 * 第三方token失效
		 */
		public static final int ERR_THIRD_TOKEN = 2003000006;
		/**
		 *资源不存在
		 */
		public static final int ERR_NOT_FOUND = 2003000007;
		/**
		 * 银行处理错误
		 */
		public static final int ERR_BANK_RETURN_ERROR = 2003000009;
	}

	/**
	 * ==========================================payToken相关========================================
	 */
	private static final String tokenKey = "com.baijiahulian.pay.paytoken";

	/**
	 * 保存payToken到缓存中
	 *
	 * @param token
	 */
	public static void savePayToken(String token, long exp) {
		// Updates the in-memory value and the cached copy together; exp is passed to DiskCache as
		// given, in milliseconds when it comes from AuthApi.
		BJPayConst.PAY_TOKEN = token;
		DiskCache.put(tokenKey, token, exp);
	}

	/**
	 * 获取本地缓存的payToken
	 *
	 * @return
	 */
	public static String getCachePayToken() {
		String token = DiskCache.getString(tokenKey);
		// A missing entry is returned as an empty string, so callers need not check for null.
		if (token == null) {
			return "";
		}
		return token;
	}

	/**
	 * 删除用户缓存的Token
	 */
	public static void deleteCacheAppToken() {
		// Clears the in-memory token as well as the cached copy.
		BJPayConst.PAY_TOKEN = "";
		DiskCache.delete(tokenKey);
	}
}
