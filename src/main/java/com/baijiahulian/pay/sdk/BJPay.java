package com.baijiahulian.pay.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.baijiahulian.pay.sdk.api.UrlConstants;
import com.baijiahulian.pay.sdk.api.utils.ApiUtilsV2;
import com.baijiahulian.pay.sdk.cache.DiskCache;

/**
 * Entry of the pay SDK: init once with the app's identity, then registerUserId before each pay with
 * the user's key and token in the app. A new user drops the cached pay token, so the next request
 * signs in again (auth/login).
 */
public class BJPay {

    public static void init(Context context, int appType, String payKey, BJPayConst.EnvironmentType type, boolean enableLog) {
        BJPayConst.APP_TYPE = appType;
        BJPayConst.PAY_KEY = payKey == null ? "" : payKey;
        BJPayConst.enableLog = enableLog;
        DiskCache.init(context.getApplicationContext());
        ApiUtilsV2.init(context.getApplicationContext(), type);
    }

    public static void registerUserId(String userKey, String userToken) {
        boolean changed = !TextUtils.equals(BJPayConst.USER_KEY, userKey) || !TextUtils.equals(BJPayConst.APP_TOKEN, userToken);
        BJPayConst.USER_KEY = userKey == null ? "" : userKey;
        BJPayConst.APP_TOKEN = userToken == null ? "" : userToken;
        if (changed) {
            UrlConstants.deleteCacheAppToken();
        }
    }
}
