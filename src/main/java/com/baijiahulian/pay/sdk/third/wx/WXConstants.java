package com.baijiahulian.pay.sdk.third.wx;

/**
 * The WeChat app id the pay screen registers with; the pay API's answer sets it.
 */
public class WXConstants {
    public static String APP_ID = "";
}
