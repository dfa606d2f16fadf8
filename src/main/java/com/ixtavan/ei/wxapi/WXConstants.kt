/*
 * Holds constant WeChat SDK values: an app id, an authorization scope and a state string.
 */
package com.ixtavan.ei.wxapi

object WXConstants {
  const val APP_ID = "YOUR_WECHAT_APP_ID"
  const val scope = "snsapi_userinfo"
  const val state = "ei_android"
}
