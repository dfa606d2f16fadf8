/*
 * Five public string constants, each a FLAG_ tag whose value is the lowercase text after its
 * prefix.
 */
package com.ixtavan.ei.workbench.utils;

public class Constants {
    public static final String FLAG_HUIYI = "huiyi";
    public static final String FLAG_KEFU = "kefu";
    public static final String FLAG_MENJIN = "menjin";
    public static final String FLAG_REPORT = "report";
    public static final String FLAG_SHENPI = "shenpi";
}
