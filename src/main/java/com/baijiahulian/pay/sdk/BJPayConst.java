package com.baijiahulian.pay.sdk;

/**
 * The pay SDK's settings: who the app is (APP_TOKEN, APP_TYPE, PAY_KEY for signing), who the user
 * is (USER_KEY), and the pay token of the signed-in user (PAY_TOKEN, from auth/login).
 */
public class BJPayConst {

    public enum EnvironmentType {
        TYPE_TEST, TYPE_BETA, TYPE_ONLINE
    }

    public static String APP_TOKEN = "";
    public static int APP_TYPE;
    public static String USER_KEY = "";
    public static String PAY_KEY = "";
    public static String PAY_TOKEN = "";
    public static String PAY_MOBILE = "";
    /** How the pay API routes third-party payments back to this app. */
    public static String ROUTER_TYPE = "app";
    public static boolean enableLog;
}
